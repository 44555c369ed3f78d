/*
 * Builds a six-type in-memory model and runs the traversal projection over it, printing the
 * results to standard output. buildModel creates the artifact types and their relations, and the
 * tests use it as their fixture too. main takes the types from the "services" registry. It stores
 * the "main" rule set together with the "docs" set that main refers to, and gives the resolver to
 * the projection before the first call. It then prints two graphs from businessService, that
 * type's traversed relations, three single decisions, five sorted rules and the exception raised
 * when the walk starts from an abstract type.
 */
package com.hp.systinet.repository.traversal.example;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.stub.InMemoryArtifactDescriptor;
import com.hp.systinet.repository.stub.InMemoryRegistryResolver;
import com.hp.systinet.repository.stub.InMemoryTraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.model.exception.AbstractArtifactTraverseNotAllowedException;
import com.hp.systinet.repository.traversal.model.impl.AtomicTraversalRuleComparator;
import com.hp.systinet.repository.traversal.model.impl.TraversalRuleSetToModelProjectionImpl;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.RelationshipDirection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Example of the library's use: builds a small model and two rule sets, then prints what the
 * projection makes of them.
 */
public class TraversalExample {
    /**
     * Id of the model that holds every type here except server; the tests read their registry
     * through it as well.
     */
    public static final String MODEL = "services";

    /**
     * Model "services": abstract artifact with documentation to document; businessService (in the
     * property group contactable) uses webService and has contacts; webService is hostedOn a
     * server of the model "infrastructure".
     */
    public static InMemoryRegistryResolver buildModel() {
        // Abstract root type with no supertype. The projection refuses it both as a starting point
        // and as the other side of a decision.
        final InMemoryArtifactDescriptor artifact = new InMemoryArtifactDescriptor("artifact",
                MODEL, true, null);
        // Subtype of artifact that also includes the property group "contactable", so rules on
        // that group reach this type but not webService.
        final InMemoryArtifactDescriptor businessService = new InMemoryArtifactDescriptor(
                "businessService", MODEL, false, artifact, "contactable");
        final InMemoryArtifactDescriptor webService = new InMemoryArtifactDescriptor(
                "webService", MODEL, false, artifact);
        final InMemoryArtifactDescriptor document = new InMemoryArtifactDescriptor("document",
                MODEL, false, artifact);
        final InMemoryArtifactDescriptor contact = new InMemoryArtifactDescriptor("contact",
                MODEL, false, artifact);
        // Belongs to the model "infrastructure", so it is found only through that model's
        // registry.
        final InMemoryArtifactDescriptor server = new InMemoryArtifactDescriptor("server",
                "infrastructure", false, null);
        // Each relation gets a name on its source type and an inverse name on its target type.
        // documentation is defined on the abstract root, so every subtype has it, document
        // included; this is why a walk finds a documentation edge from document to itself.
        artifact.addRelationship("documentation", document, "documents");
        businessService.addRelationship("uses", webService, "usedBy");
        businessService.addRelationship("contacts", contact, "contactOf");
        // The only relation that crosses into another model; the projection decides it as not
        // traversed.
        webService.addRelationship("hostedOn", server, "hosts");
        final InMemoryRegistryResolver resolver = new InMemoryRegistryResolver();
        // All six types go into one resolver, which hands out one registry per model id; the later
        // lookup of "infrastructure" relies on this.
        resolver.add(artifact, businessService, webService, document, contact, server);
        return resolver;
    }

    public static void main(String[] args) {
        final InMemoryRegistryResolver resolver = buildModel();
        final ArtifactRegistry registry = resolver.getArtifactRegistry(MODEL);
        final ArtifactDescriptor businessService = registry.getArtifactDescriptor("businessService");
        final ArtifactDescriptor webService = registry.getArtifactDescriptor("webService");

        // Rule fields: kind, artifact, other side, property, direction, property group,
        // referenced set, inverse evaluation, positive.
        final NamedTraversalRuleSet docs = new NamedTraversalRuleSet("docs", Arrays.asList(
                new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT, "artifact", "document",
                        "documentation", null, null, null, false, true)));
        // The four rules say: businessService's uses is traversed to webService; every outgoing
        // relation of webService is traversed to any artifact; contacts of a contactable type is
        // not traversed to contact; and the set "docs" is evaluated from the relation's own side.
        // When several rules match, the more precise one decides, not the earlier one.
        final NamedTraversalRuleSet main = new NamedTraversalRuleSet("main", Arrays.asList(
                new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT, "businessService",
                        "webService", "uses", null, null, null, false, true),
                new AtomicTraversalRule(RuleKind.ARTIFACT, "webService", "artifact", null,
                        RelationshipDirection.OUTGOING, null, null, false, true),
                new AtomicTraversalRule(RuleKind.PROPERTY_PROPERTYGROUP, null, "contact",
                        "contacts", null, "contactable", null, false, false),
                new AtomicTraversalRule(RuleKind.RULE_REFERENCE, null, null, null, null, null,
                        "docs", false, true)));
        // The storage must also hold "docs", because main's reference rule is resolved by name
        // during evaluation; an unknown name raises an IllegalArgumentException.
        final InMemoryTraversalRuleSetStorage storage = new InMemoryTraversalRuleSetStorage();
        storage.add(main, docs);

        final TraversalRuleSetToModelProjectionImpl projection = new TraversalRuleSetToModelProjectionImpl();
        // The resolver is set before any projection call.
        projection.setRegistryResolver(resolver);

        // -1 removes the depth limit. The walk reaches webService and document, but not contact
        // (negative rule) and not server (other model).
        printGraph("Graph from businessService, unlimited:", projection.traverseModel(main,
                businessService, -1, storage));
        // Depth 1 keeps the same three nodes but only the two edges that leave businessService;
        // relations of webService and document are not followed.
        printGraph("Graph from businessService, depth 1:", projection.traverseModel(main,
                businessService, 1, storage));

        System.out.println("Traversed relations of businessService:");
        // Each pair is one traversed property of businessService with the types it leads to:
        // documentation to document and uses to webService.
        for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : projection
                .getTraversedRelationsWithList(main, businessService, storage)) {
            System.out.println("  " + pair.getFirst().getSdmName() + " -> " + pair.getSecond());
        }

        System.out.println("Relations decided:");
        // Decided true by main's first rule.
        printDecision("businessService uses webService", projection.isRelationshipTraversed(
                main, businessService, "uses", webService, storage));
        // server is looked up in the infrastructure registry. A relation into another model is
        // decided false, as the projection test also expects.
        printDecision("webService hostedOn server", projection.isRelationshipTraversed(main,
                webService, "hostedOn", resolver.getArtifactRegistry("infrastructure")
                        .getArtifactDescriptor("server"), storage));
        // documents is the incoming side of documentation. No rule of main or docs covers it, so
        // the result is null.
        printDecision("document documents businessService", projection.isRelationshipTraversed(
                main, registry.getArtifactDescriptor("document"), "documents", businessService,
                storage));

        // The comparator test's five rules in a different order: a group rule, then artifact
        // rules, then property rules mixed among them.
        final List<AtomicTraversalRule> rules = Arrays.asList(
                new AtomicTraversalRule(RuleKind.PROPERTY_PROPERTYGROUP, null, "artifact", "uses",
                        null, "contactable", null, false, true),
                new AtomicTraversalRule(RuleKind.ARTIFACT, "artifact", "artifact", null, null,
                        null, null, false, true),
                new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT, "businessService", "artifact",
                        "uses", null, null, null, false, false),
                new AtomicTraversalRule(RuleKind.ARTIFACT, "businessService", "artifact", null,
                        null, null, null, false, true),
                new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT, "businessService",
                        "webService", "uses", null, null, null, false, true));
        // The comparator test expects this order after sorting: uses to webService, uses to any
        // artifact, all relations of businessService, all relations of artifact, and the group
        // rule last.
        Collections.sort(rules, new AtomicTraversalRuleComparator(registry));
        System.out.println("Rules, most precise first:");
        for (AtomicTraversalRule rule : rules) {
            // Group rules have no artifact name, so the group name is printed instead. The
            // property part is left out for rules that have no property.
            System.out.println("  " + rule.getRuleKind() + " "
                    + (rule.getArtifactName() != null ? rule.getArtifactName() : "group "
                            + rule.getPropertyGroupName())
                    + (rule.getRelationshipPropertyName() != null ? "."
                            + rule.getRelationshipPropertyName() : "") + " -> "
                    + rule.getOtherSideArtifactName()
                    + (rule.isPositive() ? " traversed" : " not traversed"));
        }

        // The exception is unchecked, so only this catch keeps main from ending with it.
        try {
            projection.traverseModel(main, registry.getArtifactDescriptor("artifact"), -1, storage);
        } catch (AbstractArtifactTraverseNotAllowedException e) {
            System.out.println("Starting from artifact: " + e.getMessage());
        }
    }

    /**
     * A null Boolean means no rule applies to the relation; any other value is printed as true or
     * false.
     */
    private static void printDecision(String relation, Boolean traversed) {
        System.out.println("  " + relation + ": " + (traversed == null ? "no rule decides" : traversed));
    }

    /**
     * Lists each node with its outgoing edges only, so every edge is printed once, under its
     * source node.
     */
    private static void printGraph(String title, DirectedGraph<ArtifactDescriptor> graph) {
        System.out.println(title);
        System.out.println("  root: " + graph.getRootNode().getNodeContent().getSdmName());
        for (DirectedGraphNode<ArtifactDescriptor> node : graph.getNodes(null)) {
            System.out.println("  node " + node.getNodeContent().getSdmName() + ": "
                    + node.getEdges(false));
        }
    }
}
