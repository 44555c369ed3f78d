/*
 * Checks the graph built from a list of nodes and a list of edge triplets (name, source name,
 * target name), using three types of the example model. The first listed node becomes the root.
 * Node and edge queries are checked with and without filters. The test also expects a repeated
 * triplet to make only one edge, and a node's filtered edges to come incoming first, then
 * outgoing.
 */
package com.hp.systinet.repository.traversal.model.graph.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.traversal.example.TraversalExample;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArtifactDescriptorGraphImplTest {
    @Test
    public void buildsAndReadsAGraph() {
        final ArtifactRegistry registry = TraversalExample.buildModel().getArtifactRegistry(
                TraversalExample.MODEL);
        final ArtifactDescriptor service = registry.getArtifactDescriptor("businessService");
        final ArtifactDescriptor webService = registry.getArtifactDescriptor("webService");
        final ArtifactDescriptor document = registry.getArtifactDescriptor("document");
        // The uses triplet is given twice, but the edge counts below expect it only once. The edge
        // ends are given by SDM name and match the listed nodes.
        final ArtifactDescriptorGraphImpl graph = new ArtifactDescriptorGraphImpl(Arrays.asList(
                service, webService, document), Arrays.asList(
                new Triplet<String, String, String>("uses", "businessService", "webService"),
                new Triplet<String, String, String>("uses", "businessService", "webService"),
                new Triplet<String, String, String>("documentation", "webService", "document")));

        assertSame(service, graph.getRootNode().getNodeContent());
        // A null filter returns every node.
        assertEquals(3, graph.getNodes(null).size());
        final List<DirectedGraphNode<ArtifactDescriptor>> found = graph
                .getNodes(new Filter<DirectedGraphNode<ArtifactDescriptor>>() {
                    public boolean accept(DirectedGraphNode<ArtifactDescriptor> node) {
                        // Only webService starts with "web", so exactly one node is found.
                        return node.getNodeContent().getSdmName().startsWith("web");
                    }
                });
        assertEquals(1, found.size());
        final DirectedGraphNode<ArtifactDescriptor> node = found.get(0);

        final List<DirectedGraphEdge<ArtifactDescriptor>> incoming = node.getEdges(true);
        // One incoming edge, even though the uses triplet was repeated.
        assertEquals(1, incoming.size());
        assertEquals("uses", incoming.get(0).getEdgeName());
        assertSame(service, incoming.get(0).getSourceNode().getNodeContent());
        // The edge's target is the node it was read from, compared with equals.
        assertEquals(node, incoming.get(0).getTargetNode());
        final List<DirectedGraphEdge<ArtifactDescriptor>> outgoing = node.getEdges(false);
        assertEquals(1, outgoing.size());
        assertSame(document, outgoing.get(0).getTargetNode().getNodeContent());

        // The accept-all filter returns both edges, incoming before outgoing, and the list
        // comparison checks that order.
        assertEquals(Arrays.asList(incoming.get(0), outgoing.get(0)), node
                .getEdges(new Filter<DirectedGraphEdge<ArtifactDescriptor>>() {
                    public boolean accept(DirectedGraphEdge<ArtifactDescriptor> edge) {
                        return true;
                    }
                }));
    }
}
