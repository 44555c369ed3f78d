/*
 * Evaluates named traversal rule sets against the artifact model to decide which relationships of
 * an artifact are followed, and builds a graph of what is reachable from a starting artifact.
 * traverseModel runs a breadth-first walk and calls getTraversedRelationsWithList for each
 * dequeued artifact. That method tries each relation and each concrete other-side type through
 * isRelationshipTraversed. The decision passes through a checking worker into an inverse-aware
 * worker, which takes the most precise applicable simple rule found by getApplicableRules and the
 * comparator, and otherwise falls back to referenced rule sets. The registry resolver must be set
 * before the public methods run.
 */
package com.hp.systinet.repository.traversal.model.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.RegistryResolver;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.model.TraversalRuleSetToModelProjection;
import com.hp.systinet.repository.traversal.model.exception.AbstractArtifactTraverseNotAllowedException;
import com.hp.systinet.repository.traversal.model.graph.impl.ArtifactDescriptorGraphImpl;
import com.hp.systinet.repository.traversal.model.l10n.TraversalArtifactModelL10n;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;
import com.hp.systinet.repository.traversal.rule.CachingTraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.RelationshipDirection;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Implementation of projection of traversal rules to sdm model.
 */

public class TraversalRuleSetToModelProjectionImpl implements TraversalRuleSetToModelProjection {
    /**
     * Resolves the artifact registry for a model ID; every rule evaluation needs a comparator
     * built from that registry.
     */
    private RegistryResolver registryResolver;

    public void setRegistryResolver(RegistryResolver registryResolver) {
        this.registryResolver = registryResolver;
    }

    public List<PropertyDescriptor> getPossiblyTraversedRelations(NamedTraversalRuleSet rules,
            ArtifactDescriptor artifact, TraversalRuleSetStorage storage) {
        List<PropertyDescriptor> result = new LinkedList<PropertyDescriptor>();
        for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : getTraversedRelationsWithList(
                rules, artifact, storage)) {
            // Keeps only the property of each pair, so a property appears here exactly when at
            // least one concrete other side is traversed.
            result.add(pair.getFirst());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Reference rule sets are looked up through a CachingTraversalRuleSetStorage.
     */
    public List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getTraversedRelationsWithList(
            NamedTraversalRuleSet rules, ArtifactDescriptor artifact, TraversalRuleSetStorage storage) {
        Validate.notNull(rules, "See @NotNull annotation!");
        Validate.notNull(artifact, "See @NotNull annotation!");
        Validate.notNull(storage, "See @NotNull annotation!");
        // Wraps the storage unless it already caches, so repeated reference rule lookups within
        // this call reuse loaded rule sets; traverseModel passes its storage as given, so a
        // non-caching storage gets a new wrapper for each dequeued artifact.
        final TraversalRuleSetStorage cachingStorage = (storage instanceof CachingTraversalRuleSetStorage) ? storage
                : new CachingTraversalRuleSetStorage(storage);
        // The registry comes from the artifact's model ID; a null result fails here before any
        // rule is read.
        final ArtifactRegistry currRegistry = registryResolver.getArtifactRegistry(artifact.getModelId());
        Validate.notNull(currRegistry);


        if (artifact.isAbstract()) {
            throw new AbstractArtifactTraverseNotAllowedException(new TraversalArtifactModelL10n(
                    "ABSTRACT_ARTIFACT").arg(artifact.getSdmName()));
        }

        final List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> result = new LinkedList<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>();
        for (PropertyDescriptor pd : artifact.enumerateRelations()) {
            // For an incoming relationship the candidates are the source ends, otherwise the
            // target ends; e.g. an outgoing property targeting X and Y yields X and Y.
            final List<ArtifactDescriptor> otherSidesArtifact = pd.isIncomingRelationship() ? pd
                    .getSourceArtifactDescriptors()
                    : pd.getTargetArtifactDescriptors();
            final List<ArtifactDescriptor> allowed = new LinkedList<ArtifactDescriptor>();
            for (ArtifactDescriptor otherArt : otherSidesArtifact) {

                // Abstract candidates are skipped here because the worker throws for an abstract
                // other side.
                if (otherArt.isAbstract()) {
                    continue;
                }

                Boolean subresult = isRelationshipTraversed(rules, artifact, pd.getSdmName(),
                        otherArt, cachingStorage, new AtomicTraversalRuleComparator(currRegistry));
                // A null subresult means no rule decided, which counts as not traversed.
                if (subresult != null && subresult) {
                    allowed.add(otherArt);
                }
            }
            // Properties with no allowed other side are left out entirely.
            if (!allowed.isEmpty()) {
                result.add(new Pair<PropertyDescriptor, List<ArtifactDescriptor>>(pd, allowed));
            }
        }

        return Collections.unmodifiableList(result);
    }

    public DirectedGraph<ArtifactDescriptor> traverseModel(NamedTraversalRuleSet traversalRule,
            ArtifactDescriptor startingArtifact, int maxDepth, TraversalRuleSetStorage storage) {
        Validate.notNull(traversalRule, "See @NotNull annotation!");
        Validate.notNull(startingArtifact, "See @NotNull annotation!");
        // Any negative depth allowed by this check, that is -1, means unlimited; 0 keeps only the
        // starting artifact with no edges.
        Validate.isTrue(maxDepth > -2, "Invalid maximal depth (see documentation)!");

        if (startingArtifact.isAbstract()) {
            throw new AbstractArtifactTraverseNotAllowedException(new TraversalArtifactModelL10n(
                    "ABSTRACT_ARTIFACT").arg(startingArtifact.getSdmName()));
        }

        // Queue entries pair an artifact with its distance from the start.
        final LinkedList<Pair<ArtifactDescriptor, Integer>> queue = new LinkedList<Pair<ArtifactDescriptor, Integer>>();
        queue.addLast(new Pair<ArtifactDescriptor, Integer>(startingArtifact, 0));
        // A set, so an edge reached twice is kept once.
        final Set<Triplet<String, String, String>> edgeSet = new HashSet<Triplet<String, String, String>>();
        final List<ArtifactDescriptor> artList = new LinkedList<ArtifactDescriptor>();
        final Set<String> controlSet = new HashSet<String>();// names of artifacts already queued
        // Marking the start as queued stops edges that lead back to it from queueing it again.
        controlSet.add(startingArtifact.getSdmName());

        while (!queue.isEmpty()) {
            final int currDepth = queue.getFirst().getSecond();
            final ArtifactDescriptor currDes = queue.getFirst().getFirst();
            queue.removeFirst();
            // Every dequeued artifact becomes a node, including those at maxDepth, whose relations
            // are still evaluated but add no edges.
            artList.add(currDes);

            for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : getTraversedRelationsWithList(
                    traversalRule, currDes, storage)) {
                for (ArtifactDescriptor other : pair.getSecond()) {
                    // With maxDepth 1: A at depth 0 records (p, A, B) and queues B at depth 1; B
                    // becomes a node, but 1 < 1 is false, so none of B's edges are kept.
                    if (maxDepth < 0 || currDepth < maxDepth) {
                        Triplet<String, String, String> curEdge = new Triplet<String, String, String>(
                                pair.getFirst().getSdmName(), currDes.getSdmName(), other
                                        .getSdmName());

                        // An artifact already queued is not queued again, but the edge to it is
                        // still recorded, so cycles appear as edges without revisiting nodes.
                        if (!controlSet.contains(other.getSdmName())) {
                            queue.add(new Pair<ArtifactDescriptor, Integer>(other, currDepth + 1));
                            controlSet.add(other.getSdmName());
                        }
                        edgeSet.add(curEdge);
                    }
                }
            }
        }
        // artList begins with the starting artifact, so it becomes the root; every edge target was
        // queued and therefore dequeued into artList, so each triplet names listed artifacts as
        // the graph constructor requires.
        return new ArtifactDescriptorGraphImpl(artList, new ArrayList<Triplet<String, String, String>>(edgeSet));
    }

    /**
     * Retrieves rules applicable to (artifact, relationship, otherSide) triplet, sorted by the
     * comparator so that the most precise rule comes first.
     * 
     * Note that reference rules are not handled here.
     */
    private List<AtomicTraversalRule> getApplicableRules(List<AtomicTraversalRule> rules,
            ArtifactDescriptor artifact, String relationshipName, ArtifactDescriptor otherSide,
            AtomicTraversalRuleComparator ruleComparator) {

        final List<AtomicTraversalRule> applicableRules = new LinkedList<AtomicTraversalRule>();

        // check if relationship is defined on artifact
        if (!artifact.isPropertyDefined(relationshipName)) {
            // Rules about a property the artifact does not define never apply.
            return Collections.emptyList();
        }

        // A rule survives only if the other side is an instance of its other-side type and, unless
        // it is a property-property-group rule, the artifact is an instance of its artifact type;
        // its kind-specific condition must then hold too.
        for (AtomicTraversalRule atom : rules) {

            // check if `otherSide' is of proper class
            if (ruleComparator.matchArtifactType(atom.getOtherSideArtifactName(), otherSide)) {

                // condition #1: artifact is of proper class or rule kind is property-property
                // group (instance of atom might have no artifact name - see {@link
                // AtomicTraversalRule})
                if ((atom.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP || ruleComparator
                        .matchArtifactType(atom.getArtifactName(), artifact))) {
                    // artifact
                    if (atom.getRuleKind() == RuleKind.ARTIFACT) {
                        final PropertyDescriptor relDes = artifact
                                .getPropertyDescriptor(relationshipName);
                        // ARTIFACT rules are filtered by the relationship's direction as seen from
                        // this artifact; a rule with no direction matches both.
                        final RelationshipDirection direction = relDes.isIncomingRelationship() ? RelationshipDirection.INCOMING
                                : RelationshipDirection.OUTGOING;

                        // check for direction
                        if (atom.getRelationshipPropertyDirection() != null
                                && direction != atom.getRelationshipPropertyDirection()) {
                            continue;
                        }
                        applicableRules.add(atom);

                    }

                    // property-artifact
                    if (atom.getRuleKind() == RuleKind.PROPERTY_ARTIFACT
                            && atom.getRelationshipPropertyName().equals(relationshipName)) {
                        applicableRules.add(atom);
                    }

                    // property-propertygroup
                    if (atom.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP
                            && atom.getRelationshipPropertyName().equals(relationshipName)
                            && hasPropertyGroup(atom.getPropertyGroupName(), artifact)) {
                        // Property-property-group rules also require the artifact to include the
                        // named property group.
                        applicableRules.add(atom);
                    }
                }
            }

        }
        // The comparator puts the most precise rule first, and the caller reads only that one.
        Collections.sort(applicableRules, ruleComparator);
        return applicableRules;
    }

    /**
     * Checks whether token is a property-group in artifact definition.
     */
    private boolean hasPropertyGroup(String propertyGroup, ArtifactDescriptor testedArt) {
        return testedArt.includesPropertyGroup(propertyGroup);
    }

    /**
     * Worker method. Dangling relations are not allowed - i.e. if the other side does not define
     * the inverse property, this relation is considered not traversed.
     */
    private Boolean isRelationshipTraversed(final NamedTraversalRuleSet traversalRule,
            final ArtifactDescriptor artifact, final String relationshipName,
            final ArtifactDescriptor otherSideArtifact, final TraversalRuleSetStorage storage,
            final boolean inverse, AtomicTraversalRuleComparator ruleComparator) {

        // Reference rules are kept apart and consulted only when no simple rule applies.
        List<AtomicTraversalRule> simpleRules = traversalRule.getAtomicTraversalRules(new RuleKind[] {
                RuleKind.ARTIFACT, RuleKind.PROPERTY_ARTIFACT, RuleKind.PROPERTY_PROPERTYGROUP });

        List<AtomicTraversalRule> refRules = traversalRule
                .getAtomicTraversalRules(new RuleKind[] { RuleKind.RULE_REFERENCE });

        // The property is looked up on the original artifact even in an inverse pass; its inverse
        // descriptor supplies the name used from the other side.
        PropertyDescriptor relDes = artifact.getPropertyDescriptor(relationshipName);
        Validate.notNull(relDes, "Property '" + relationshipName + "' is not defined on '"
                + artifact.getSdmName() + "' artifact!");

        // check whether relationship is not dangling
        if (!otherSideArtifact.isPropertyDefined(relDes.getInversePropertyDescriptor()
                .getSdmName())) {
            // The other side must define the inverse property: if A's property p has inverse q and
            // B lacks q, A-p-B is not traversed.
            return false;
        }

        // artifacts have to be on the same model
        if (!artifact.getModelId().equals(otherSideArtifact.getModelId())) {
            return false;
        }

        // In an inverse pass the rules are matched from the other side: otherSideArtifact becomes
        // the artifact and the inverse property name the relationship.
        final List<AtomicTraversalRule> applRules = inverse ? getApplicableRules(simpleRules,
                otherSideArtifact, relDes.getInversePropertyDescriptor().getSdmName(), artifact,
                ruleComparator) : getApplicableRules(simpleRules, artifact, relationshipName,
                otherSideArtifact, ruleComparator);
        // Only the first, most precise rule decides; an empty list falls through to the reference
        // rules.
        for (AtomicTraversalRule simRule : applRules) {
            return simRule.isPositive();
        }

        // simple rules failed, use reference rules
        for (AtomicTraversalRule refRule : refRules) {

            // Referenced rule sets are tried in the order the reference rules were returned, and
            // each must exist in storage.
            final NamedTraversalRuleSet refRuleSet = storage.getTraversalRuleSet(refRule
                    .getReferencedRuleName());
            Validate.notNull(refRuleSet, "No such reference rule: "
                    + refRule.getReferencedRuleName());
            // Inverse flags combine by inequality, like exclusive or: an inverse reference reached
            // in a normal pass evaluates inversely, and one reached in an inverse pass evaluates
            // normally again.
            Boolean subresult = isRelationshipTraversed(refRuleSet, artifact, relationshipName,
                    otherSideArtifact, storage, refRule.doInverseEvaluation() != inverse,
                    ruleComparator);
            // The first referenced rule set that decides wins; an undecided one lets the next
            // reference be tried.
            if (subresult != null) {
                return subresult;
            }
        }

        // all the rules failed
        return null;
    }

    public Boolean isRelationshipTraversed(NamedTraversalRuleSet traversalRule,
            ArtifactDescriptor artifact, String relationshipName,
            ArtifactDescriptor otherSideArtifact, TraversalRuleSetStorage storage) {
        // Builds a comparator from the registry of the artifact's model and delegates to the
        // checking worker; null means no rule decided.
        ArtifactRegistry currRegistry = registryResolver.getArtifactRegistry(artifact.getModelId());
        Validate.notNull(currRegistry);
        return isRelationshipTraversed(traversalRule, artifact, relationshipName,
                otherSideArtifact, storage, new AtomicTraversalRuleComparator(currRegistry));
    }

    /**
     * Worker method.
     */
    private Boolean isRelationshipTraversed(final NamedTraversalRuleSet traversalRule,
            final ArtifactDescriptor artifact, final String relationshipName,
            final ArtifactDescriptor otherSideArtifact, final TraversalRuleSetStorage storage,
            AtomicTraversalRuleComparator ruleComparator) {

        Validate.notNull(traversalRule);
        Validate.notNull(artifact);
        Validate.notNull(otherSideArtifact);
        Validate.notNull(storage);

        // Both ends must be concrete; abstract types throw instead of returning false.
        if (artifact.isAbstract()) {
            throw new AbstractArtifactTraverseNotAllowedException(new TraversalArtifactModelL10n(
                    "ABSTRACT_ARTIFACT").arg(artifact.getSdmName()));
        }
        if (otherSideArtifact.isAbstract()) {
            throw new AbstractArtifactTraverseNotAllowedException(new TraversalArtifactModelL10n(
                    "ABSTRACT_ARTIFACT").arg(otherSideArtifact.getSdmName()));
        }

        // Every evaluation starts in the non-inverse direction.
        return isRelationshipTraversed(traversalRule, artifact, relationshipName,
                otherSideArtifact, storage, false, ruleComparator);
    }

}
