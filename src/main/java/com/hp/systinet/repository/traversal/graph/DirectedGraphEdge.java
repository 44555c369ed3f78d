package com.hp.systinet.repository.traversal.graph;

/**
 * Named edge of a directed graph, from its source node to its target node.
 */
public interface DirectedGraphEdge<T> {
    String getEdgeName();

    DirectedGraphNode<T> getSourceNode();

    DirectedGraphNode<T> getTargetNode();
}
