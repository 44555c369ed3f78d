/*
 * Checks the projection over the example model: graph walks with and without a depth limit, the
 * listing of traversed relations, and single decisions. Tests build rule sets with small factory
 * helpers. mainRules repeats the example's sets and also stores "docs" in the shared storage, so
 * it must run before any call that resolves that reference. Graphs are turned into sets of node
 * names and edge strings, so order does not matter. Precedence, direction, property groups,
 * cross-model relations, references and abstract types each have their own test.
 */
package com.hp.systinet.repository.traversal.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.stub.InMemoryRegistryResolver;
import com.hp.systinet.repository.stub.InMemoryTraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.example.TraversalExample;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.model.exception.AbstractArtifactTraverseNotAllowedException;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.RelationshipDirection;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class TraversalRuleSetToModelProjectionImplTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own model, storage and
     * projection.
     */
    private final InMemoryRegistryResolver resolver = TraversalExample.buildModel();
    private final ArtifactRegistry registry = resolver.getArtifactRegistry(TraversalExample.MODEL);
    private final ArtifactDescriptor businessService = registry.getArtifactDescriptor("businessService");
    private final ArtifactDescriptor webService = registry.getArtifactDescriptor("webService");
    private final ArtifactDescriptor document = registry.getArtifactDescriptor("document");
    private final ArtifactDescriptor contact = registry.getArtifactDescriptor("contact");
    private final InMemoryTraversalRuleSetStorage storage = new InMemoryTraversalRuleSetStorage();
    private final TraversalRuleSetToModelProjectionImpl projection = new TraversalRuleSetToModelProjectionImpl();
    {
        // Field initializers run before this block, so resolver already exists when the projection
        // receives it.
        projection.setRegistryResolver(resolver);
    }

    private static NamedTraversalRuleSet set(String name, AtomicTraversalRule... rules) {
        return new NamedTraversalRuleSet(name, Arrays.asList(rules));
    }

    /**
     * PROPERTY_ARTIFACT rule with no direction, no group and no reference.
     */
    private static AtomicTraversalRule propertyRule(String artifact, String property,
            String otherSide, boolean positive) {
        return new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT, artifact, otherSide, property,
                null, null, null, false, positive);
    }

    /**
     * ARTIFACT rule whose other side is always any artifact; a null direction covers both
     * directions.
     */
    private static AtomicTraversalRule artifactRule(String artifact,
            RelationshipDirection direction, boolean positive) {
        return new AtomicTraversalRule(RuleKind.ARTIFACT, artifact, "artifact", null, direction,
                null, null, false, positive);
    }

    /**
     * PROPERTY_PROPERTYGROUP rule with no artifact name; it is matched through the group instead.
     */
    private static AtomicTraversalRule groupRule(String group, String property, String otherSide,
            boolean positive) {
        return new AtomicTraversalRule(RuleKind.PROPERTY_PROPERTYGROUP, null, otherSide, property,
                null, group, null, false, positive);
    }

    /**
     * Reference rules built here are always positive; inverse selects evaluation from the other
     * side.
     */
    private static AtomicTraversalRule reference(String ruleSet, boolean inverse) {
        return new AtomicTraversalRule(RuleKind.RULE_REFERENCE, null, null, null, null, null,
                ruleSet, inverse, true);
    }

    /**
     * The example's rule sets: businessService uses webService, webService's outgoing relations,
     * no contacts of a contactable type, and documentation through the referenced set "docs".
     */
    private NamedTraversalRuleSet mainRules() {
        // Stores "docs" before returning main, whose last rule refers to it by name.
        storage.add(set("docs", propertyRule("artifact", "documentation", "document", true)));
        return set("main", propertyRule("businessService", "uses", "webService", true),
                artifactRule("webService", RelationshipDirection.OUTGOING, true),
                groupRule("contactable", "contacts", "contact", false), reference("docs", false));
    }

    private Boolean decide(NamedTraversalRuleSet rules, ArtifactDescriptor artifact,
            String relation, ArtifactDescriptor otherSide) {
        return projection.isRelationshipTraversed(rules, artifact, relation, otherSide, storage);
    }

    /**
     * A set of SDM names, so the order of getNodes is not tested.
     */
    private static Set<String> nodes(DirectedGraph<ArtifactDescriptor> graph) {
        final Set<String> names = new HashSet<String>();
        for (DirectedGraphNode<ArtifactDescriptor> node : graph.getNodes(null)) {
            names.add(node.getNodeContent().getSdmName());
        }
        return names;
    }

    private static Set<String> edges(DirectedGraph<ArtifactDescriptor> graph) {
        final Set<String> edges = new HashSet<String>();
        for (DirectedGraphNode<ArtifactDescriptor> node : graph.getNodes(null)) {
            // Outgoing edges only, so each edge counts once. The strings come from the edges'
            // toString, which the assertions expect as source-<name>-target.
            for (Object edge : node.getEdges(false)) {
                edges.add(edge.toString());
            }
        }
        return edges;
    }

    private static Set<String> names(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    @Test
    public void walksTheModelIntoAGraph() {
        // Unlimited walk. contact is left out by the negative group rule, and server is left out
        // because it lives in another model.
        final DirectedGraph<ArtifactDescriptor> graph = projection.traverseModel(mainRules(),
                businessService, -1, storage);
        assertEquals("businessService", graph.getRootNode().getNodeContent().getSdmName());
        assertEquals(names("businessService", "webService", "document"), nodes(graph));
        // documentation comes from the abstract root, so webService and document have it too.
        // document's edge to itself is kept as an edge, while document stays a single node.
        assertEquals(names("businessService-<uses>-webService",
                "businessService-<documentation>-document", "webService-<documentation>-document",
                "document-<documentation>-document"), edges(graph));
    }

    /**
     * document's documentation relation leads back to document, the start of the walk.
     */
    @Test
    public void eachArtifactIsExpandedOnce() {
        final List<String> expanded = new ArrayList<String>();
        // Subclass that records each type whose relations are listed; the walk does this for every
        // node it expands.
        final TraversalRuleSetToModelProjectionImpl counting = new TraversalRuleSetToModelProjectionImpl() {
            @Override
            public List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getTraversedRelationsWithList(
                    NamedTraversalRuleSet rules, ArtifactDescriptor artifact,
                    TraversalRuleSetStorage storage) {
                expanded.add(artifact.getSdmName());
                return super.getTraversedRelationsWithList(rules, artifact, storage);
            }
        };
        counting.setRegistryResolver(resolver);
        counting.traverseModel(mainRules(), document, -1, storage);
        // Starting at document, the only edge leads back to document. A single entry shows that
        // the node is not expanded again.
        assertEquals(Arrays.asList("document"), expanded);
    }

    @Test
    public void listsTheTraversedRelationsOfAType() {
        final NamedTraversalRuleSet rules = mainRules();
        final List<String> listed = new ArrayList<String>();
        for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : projection
                .getTraversedRelationsWithList(rules, businessService, storage)) {
            listed.add(pair.getFirst().getSdmName() + " " + pair.getSecond());
        }
        // documentation comes through the referenced set and uses through main. contacts is absent
        // because its rule is negative.
        assertEquals(Arrays.asList("documentation [document]", "uses [webService]"), listed);
        final List<String> possible = new ArrayList<String>();
        for (PropertyDescriptor property : projection.getPossiblyTraversedRelations(rules,
                businessService, storage)) {
            possible.add(property.getSdmName());
        }
        // getPossiblyTraversedRelations gives the same properties without their other sides.
        assertEquals(Arrays.asList("documentation", "uses"), possible);
    }

    @Test
    public void decidesOneRelation() {
        final NamedTraversalRuleSet rules = mainRules();
        assertEquals(Boolean.TRUE, decide(rules, businessService, "uses", webService));
        // FALSE comes from the negative group rule, which matches because businessService includes
        // contactable.
        assertEquals(Boolean.FALSE, decide(rules, businessService, "contacts", contact));
        // No rule matches documents, the incoming side of documentation, so the result is null.
        assertNull(decide(rules, document, "documents", businessService));
    }

    /**
     * Each set lists the less precise rule first, so the sort must move the deciding one ahead.
     */
    @Test
    public void theMorePreciseRuleDecides() {
        // businessService includes contactable, yet the artifact rule wins, because a group rule
        // ranks below the other kinds.
        assertEquals("property group loses to another kind", Boolean.TRUE, decide(set("r",
                groupRule("contactable", "contacts", "contact", false),
                artifactRule("businessService", null, true)), businessService, "contacts", contact));
        // Both are artifact rules. businessService is a subtype of artifact, so its rule decides.
        assertEquals("narrower artifact type", Boolean.TRUE, decide(set("r",
                artifactRule("artifact", null, false), artifactRule("businessService", null, true)),
                businessService, "uses", webService));
        // A rule on one property outranks a rule on all relations of the type.
        assertEquals("property-artifact over artifact", Boolean.FALSE, decide(set("r",
                artifactRule("businessService", null, true),
                propertyRule("businessService", "uses", "webService", false)), businessService,
                "uses", webService));
        // Same property on both rules; webService as the other side is narrower than artifact.
        assertEquals("narrower other side", Boolean.TRUE, decide(set("r",
                propertyRule("businessService", "uses", "artifact", false),
                propertyRule("businessService", "uses", "webService", true)), businessService,
                "uses", webService));
        // The two rules differ only in sign, and the negative one decides.
        assertEquals("negative over positive", Boolean.FALSE, decide(set("r",
                propertyRule("businessService", "uses", "webService", true),
                propertyRule("businessService", "uses", "webService", false)), businessService,
                "uses", webService));
    }

    @Test
    public void rulesApplyByDirectionAndPropertyGroup() {
        final NamedTraversalRuleSet incoming = set("r", artifactRule("webService",
                RelationshipDirection.INCOMING, true));
        // usedBy is the incoming side of uses on webService, so the incoming rule covers it.
        assertEquals(Boolean.TRUE, decide(incoming, webService, "usedBy", businessService));
        // documentation leaves webService, so the incoming-only rule does not apply and nothing
        // decides.
        assertNull(decide(incoming, webService, "documentation", document));
        final NamedTraversalRuleSet group = set("r", groupRule("contactable", "documentation",
                "document", true));
        assertEquals(Boolean.TRUE, decide(group, businessService, "documentation", document));
        // webService does not include contactable, so the group rule does not reach it.
        assertNull(decide(group, webService, "documentation", document));
    }

    @Test
    public void danglingAndCrossModelRelationsAreNotTraversed() {
        final NamedTraversalRuleSet all = set("r", artifactRule("artifact", null, true));
        // contact is not a target of uses, so even the catch-all positive rule gives FALSE rather
        // than null.
        assertEquals(Boolean.FALSE, decide(all, businessService, "uses", contact));
        // server belongs to the infrastructure model, and relations out of the model are FALSE as
        // well.
        assertEquals(Boolean.FALSE, decide(all, webService, "hostedOn", resolver
                .getArtifactRegistry("infrastructure").getArtifactDescriptor("server")));
    }

    @Test
    public void referenceRulesEvaluateTheReferencedSet() {
        // The set's only rule is written from webService's side, on usedBy.
        storage.add(set("inverse", propertyRule("webService", "usedBy", "businessService", true)));
        // With inverse evaluation, "businessService uses webService" is checked as "webService
        // usedBy businessService", which the set allows.
        assertEquals(Boolean.TRUE, decide(set("r", reference("inverse", true)), businessService,
                "uses", webService));
        // Evaluated from businessService's side, the set has no matching rule, so the result is
        // null.
        assertNull(decide(set("r", reference("inverse", false)), businessService, "uses",
                webService));
        try {
            // An unknown set name fails with an IllegalArgumentException whose message contains
            // that name.
            decide(set("r", reference("missing", false)), businessService, "uses", webService);
            fail("unknown referenced rule set");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("missing"));
        }
    }

    @Test
    public void abstractTypesAreRefused() {
        final ArtifactDescriptor artifact = registry.getArtifactDescriptor("artifact");
        try {
            projection.traverseModel(mainRules(), artifact, -1, storage);
            fail("abstract starting type");
        } catch (AbstractArtifactTraverseNotAllowedException e) {
            // The message is read from the bundle with the type name filled in.
            assertEquals("Artifact type artifact is abstract and cannot be traversed.", e
                    .getMessage());
        }
        try {
            // Giving the abstract root as the other side of a decision throws as well.
            decide(mainRules(), businessService, "documentation", artifact);
            fail("abstract other side");
        } catch (AbstractArtifactTraverseNotAllowedException expected) {
        }
    }

    @Test
    public void depthLimitsTheWalk() {
        final NamedTraversalRuleSet rules = mainRules();
        // Depth 0 gives only the root node and no edges.
        final DirectedGraph<ArtifactDescriptor> start = projection.traverseModel(rules,
                businessService, 0, storage);
        assertEquals(names("businessService"), nodes(start));
        assertEquals(names(), edges(start));
        // Depth 1 adds the nodes one edge away but leaves out the edges that leave them, such as
        // webService's documentation.
        final DirectedGraph<ArtifactDescriptor> first = projection.traverseModel(rules,
                businessService, 1, storage);
        assertEquals(names("businessService", "webService", "document"), nodes(first));
        assertEquals(names("businessService-<uses>-webService",
                "businessService-<documentation>-document"), edges(first));
        try {
            // -1 means no limit, while -2 is rejected with an IllegalArgumentException.
            projection.traverseModel(rules, businessService, -2, storage);
            fail("depth -2");
        } catch (IllegalArgumentException expected) {
        }
    }
}
