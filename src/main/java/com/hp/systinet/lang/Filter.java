package com.hp.systinet.lang;

/**
 * Decides which items a query returns.
 */
public interface Filter<T> {
    boolean accept(T item);
}
