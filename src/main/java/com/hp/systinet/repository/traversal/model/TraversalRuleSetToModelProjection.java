package com.hp.systinet.repository.traversal.model;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

import java.util.List;

/**
 * Projection of a named traversal rule set onto the artifact types of a repository model.
 * Referenced rule sets are looked up in the given storage.
 */
public interface TraversalRuleSetToModelProjection {
    /**
     * Relationship properties of the artifact that the rules traverse to at least one other side.
     */
    List<PropertyDescriptor> getPossiblyTraversedRelations(NamedTraversalRuleSet rules,
            ArtifactDescriptor artifact, TraversalRuleSetStorage storage);

    /**
     * Relationship properties of the artifact that the rules traverse, each with the other sides
     * it is traversed to.
     */
    List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getTraversedRelationsWithList(
            NamedTraversalRuleSet rules, ArtifactDescriptor artifact, TraversalRuleSetStorage storage);

    /**
     * Graph of the artifact types reached from the starting one through traversed relations, up
     * to maxDepth edges away (-1 for no limit).
     */
    DirectedGraph<ArtifactDescriptor> traverseModel(NamedTraversalRuleSet traversalRule,
            ArtifactDescriptor startingArtifact, int maxDepth, TraversalRuleSetStorage storage);

    /**
     * Whether the relation is traversed from the artifact to the other side; null when no rule
     * decides.
     */
    Boolean isRelationshipTraversed(NamedTraversalRuleSet traversalRule,
            ArtifactDescriptor artifact, String relationshipName,
            ArtifactDescriptor otherSideArtifact, TraversalRuleSetStorage storage);
}
