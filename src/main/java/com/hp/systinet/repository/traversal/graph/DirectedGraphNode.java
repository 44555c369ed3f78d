package com.hp.systinet.repository.traversal.graph;

import com.hp.systinet.lang.Filter;

import java.util.List;

/**
 * Node of a directed graph, holding one content value.
 */
public interface DirectedGraphNode<T> {
    T getNodeContent();

    /**
     * Edges that end in this node when incoming is true, else edges that leave it.
     */
    List<DirectedGraphEdge<T>> getEdges(boolean incoming);

    /**
     * Incoming and outgoing edges accepted by the filter.
     */
    List<DirectedGraphEdge<T>> getEdges(Filter<DirectedGraphEdge<T>> filter);

    boolean isFullyExpanded();
}
