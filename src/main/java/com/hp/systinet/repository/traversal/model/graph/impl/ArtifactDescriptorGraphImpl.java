/*
 * Holds a directed graph of artifact descriptors that the constructor builds in one pass from a
 * list of descriptors and a list of (edge name, source SDM name, target SDM name) triplets. Nodes
 * and both edge indexes are keyed by SDM name. Edges store only names and resolve their end nodes
 * through the shared nodes map on each call. Nodes read their incoming or outgoing edges from the
 * outer graph's maps, so both are views over the graph's own state. The first descriptor in the
 * list becomes the root.
 */
package com.hp.systinet.repository.traversal.model.graph.impl;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class ArtifactDescriptorGraphImpl implements DirectedGraph<ArtifactDescriptor> {
    /**
     * SDM name of the first descriptor given to the constructor; getRootNode resolves it in nodes
     * on each call, so if a later descriptor shares that name the root resolves to the later node.
     */
    private final String rootName;
    /**
     * Maps SDM name to node; a later descriptor with the same name replaces the earlier node.
     */
    private final Map<String, DirectedGraphNode<ArtifactDescriptor>> nodes = new HashMap<String, DirectedGraphNode<ArtifactDescriptor>>();
    /**
     * For each node name, the edges ending at that node; every listed artifact gets a set,
     * possibly empty, so getEdges always finds one for any node of this graph.
     */
    private final Map<String, Set<DirectedGraphEdge<ArtifactDescriptor>>> inEdges = new HashMap<String, Set<DirectedGraphEdge<ArtifactDescriptor>>>();
    /**
     * Same as inEdges but keyed by the edge's source name.
     */
    private final Map<String, Set<DirectedGraphEdge<ArtifactDescriptor>>> outEdges = new HashMap<String, Set<DirectedGraphEdge<ArtifactDescriptor>>>();

    /**
     * Edge holding only names; equality covers name, source and target, so repeated relations with
     * the same three values collapse into one entry in the edge sets.
     */
    private class ArtifactGraphEdgeImpl implements DirectedGraphEdge<ArtifactDescriptor> {
        private final String name;
        private final String source;
        private final String target;

        @Override
        public String toString() {
            // Renders as source-<name>-target, e.g. A-<uses>-B.
            return source + "-<" + name + ">-" + target;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ArtifactGraphEdgeImpl other = (ArtifactGraphEdgeImpl) obj;
            if (this.name == null ? other.name != null : !this.name.equals(other.name)) {
                return false;
            }
            if (this.source == null ? other.source != null : !this.source.equals(other.source)) {
                return false;
            }
            if (this.target == null ? other.target != null : !this.target.equals(other.target)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the fields as 67*(67*(67*7+h(name))+h(source))+h(target), with 0 for a null
            // field, over the same fields equals compares.
            int hash = 7;
            hash = 67 * hash + (name != null ? name.hashCode() : 0);
            hash = 67 * hash + (source != null ? source.hashCode() : 0);
            hash = 67 * hash + (target != null ? target.hashCode() : 0);
            return hash;
        }

        /**
         * 
         * @param name
         *            Name of the edge corresponding to property defined on source node's artifact
         *            descriptor.
         * @param source
         *            SDM name of the source artifact descriptor.
         * @param target
         *            SDM name of the target artifact descriptor.
         */
        public ArtifactGraphEdgeImpl(String name, String source, String target) {
            this.name = name;
            this.source = source;
            this.target = target;
        }

        public String getEdgeName() {
            return name;
        }

        /**
         * Resolves the node by name on each call; a name that is not a key of nodes gives null.
         */
        public DirectedGraphNode<ArtifactDescriptor> getSourceNode() {
            return nodes.get(source);
        }

        public DirectedGraphNode<ArtifactDescriptor> getTargetNode() {
            return nodes.get(target);
        }


    }

    /**
     * Node identified by SDM name alone: equals and hashCode ignore the descriptor object, so two
     * descriptors with the same SDM name give equal nodes.
     */
    private class ArtifactGraphNodeImpl implements DirectedGraphNode<ArtifactDescriptor> {
        private final ArtifactDescriptor artifactDescriptor;
        private final String sdmName;

        public ArtifactGraphNodeImpl(ArtifactDescriptor artifactDescriptor) {
            this.artifactDescriptor = artifactDescriptor;
            // The name is captured once for equals and hashCode, while getEdges reads it again
            // from the descriptor.
            sdmName = artifactDescriptor.getSdmName();
        }

        public ArtifactDescriptor getNodeContent() {
            return artifactDescriptor;
        }

        public List<DirectedGraphEdge<ArtifactDescriptor>> getEdges(boolean incoming) {
            final Map<String, Set<DirectedGraphEdge<ArtifactDescriptor>>> properMap = incoming ? inEdges
                    : outEdges;
            // Copies the set into a list, so the order follows the hash set and is not defined;
            // callers get a snapshot they cannot modify.
            return Collections.unmodifiableList(new ArrayList<DirectedGraphEdge<ArtifactDescriptor>>(
                    properMap.get(artifactDescriptor.getSdmName())));
        }

        /**
         * Edges matching provided filter from both sides (incoming/outgoing). Incoming edges are
         * first returned, later on outgoing ones.
         */
        public List<DirectedGraphEdge<ArtifactDescriptor>> getEdges(
                Filter<DirectedGraphEdge<ArtifactDescriptor>> filter) {
            final List<DirectedGraphEdge<ArtifactDescriptor>> result = new LinkedList<DirectedGraphEdge<ArtifactDescriptor>>();
            // A self-loop edge, whose source and target are both this node, sits in both sets and
            // is returned twice when the filter accepts it.
            for (DirectedGraphEdge<ArtifactDescriptor> edge : getEdges(true)) {
                if (filter.accept(edge)) {
                    result.add(edge);
                }
            }
            for (DirectedGraphEdge<ArtifactDescriptor> edge : getEdges(false)) {
                if (filter.accept(edge)) {
                    result.add(edge);
                }
            }
            return Collections.unmodifiableList(result);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ArtifactGraphNodeImpl other = (ArtifactGraphNodeImpl) obj;
            if (this.sdmName == null ? other.sdmName != null : !this.sdmName.equals(other.sdmName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 79 * hash + (this.sdmName != null ? this.sdmName.hashCode() : 0);
            return hash;
        }

        public boolean isFullyExpanded() {
            throw new UnsupportedOperationException(
                    "Not supported operation for traversal model projection!");
        }
    }

    public List<DirectedGraphNode<ArtifactDescriptor>> getNodes(
            Filter<DirectedGraphNode<ArtifactDescriptor>> filter) {
        // A null filter returns every node; otherwise only accepted ones; in both cases the order
        // is the hash map's iteration order.
        if (filter != null) {
            final List<DirectedGraphNode<ArtifactDescriptor>> result = new LinkedList<DirectedGraphNode<ArtifactDescriptor>>();
            for (DirectedGraphNode<ArtifactDescriptor> node : nodes.values()) {
                if (filter.accept(node)) {
                    result.add(node);
                }
            }
            return Collections.unmodifiableList(result);
        } else {
            return Collections.unmodifiableList(new ArrayList<DirectedGraphNode<ArtifactDescriptor>>(
                    nodes.values()));
        }
    }

    public ArtifactDescriptorGraphImpl(List<ArtifactDescriptor> artifacts,
            List<Triplet<String, String, String>> relations) {
        // Both lists are required, and the artifact list must be non-empty because its first
        // element names the root.
        Validate.notNull(artifacts);
        Validate.notNull(relations);
        Validate.isTrue(artifacts.size() > 0);
        rootName = artifacts.get(0).getSdmName();
        // All nodes and their empty edge sets exist before any relation is added, so a relation
        // may name an artifact listed after its source.
        for (ArtifactDescriptor artDes : artifacts) {
            nodes.put(artDes.getSdmName(), new ArtifactGraphNodeImpl(artDes));
            inEdges.put(artDes.getSdmName(), new HashSet<DirectedGraphEdge<ArtifactDescriptor>>());
            outEdges.put(artDes.getSdmName(), new HashSet<DirectedGraphEdge<ArtifactDescriptor>>());
        }
        // Each triplet is (edge name, source, target); e.g. (uses, A, B) adds A-<uses>-B to A's
        // outgoing set and B's incoming set. Source and target must be names from the artifact
        // list, since the set lookups assume an entry exists.
        for (Triplet<String, String, String> relation : relations) {
            final DirectedGraphEdge<ArtifactDescriptor> edge = new ArtifactGraphEdgeImpl(relation
                    .getFirst(), relation.getSecond(), relation.getThird());
            outEdges.get(relation.getSecond()).add(edge);
            inEdges.get(relation.getThird()).add(edge);
        }
    }

    public DirectedGraphNode<ArtifactDescriptor> getRootNode() {
        return nodes.get(rootName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ArtifactDescriptorGraphImpl other = (ArtifactDescriptorGraphImpl) obj;
        // Compares node and edge maps only, not rootName, so graphs built from the same
        // descriptors and relations but with a different first descriptor are equal; hashCode
        // ignores rootName too.
        if (this.nodes != other.nodes && (this.nodes == null || !this.nodes.equals(other.nodes))) {
            return false;
        }
        if (this.inEdges != other.inEdges
                && (this.inEdges == null || !this.inEdges.equals(other.inEdges))) {
            return false;
        }
        if (this.outEdges != other.outEdges
                && (this.outEdges == null || !this.outEdges.equals(other.outEdges))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + (this.nodes != null ? this.nodes.hashCode() : 0);
        hash = 67 * hash + (this.inEdges != null ? this.inEdges.hashCode() : 0);
        hash = 67 * hash + (this.outEdges != null ? this.outEdges.hashCode() : 0);
        return hash;
    }
}
