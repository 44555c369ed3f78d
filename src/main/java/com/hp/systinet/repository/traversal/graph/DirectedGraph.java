package com.hp.systinet.repository.traversal.graph;

import com.hp.systinet.lang.Filter;

import java.util.List;

/**
 * Directed graph with a root node.
 */
public interface DirectedGraph<T> {
    /**
     * Nodes accepted by the filter; a null filter returns every node.
     */
    List<DirectedGraphNode<T>> getNodes(Filter<DirectedGraphNode<T>> filter);

    DirectedGraphNode<T> getRootNode();
}
