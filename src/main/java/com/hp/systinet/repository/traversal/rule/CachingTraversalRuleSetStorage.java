package com.hp.systinet.repository.traversal.rule;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Storage that asks the storage it wraps once per name and answers later asks from what it got.
 */
public class CachingTraversalRuleSetStorage implements TraversalRuleSetStorage {
    private final TraversalRuleSetStorage storage;
    private final Map<String, NamedTraversalRuleSet> cache = new HashMap<String, NamedTraversalRuleSet>();

    public CachingTraversalRuleSetStorage(TraversalRuleSetStorage storage) {
        Validate.notNull(storage);
        this.storage = storage;
    }

    public NamedTraversalRuleSet getTraversalRuleSet(String name) {
        if (!cache.containsKey(name)) {
            cache.put(name, storage.getTraversalRuleSet(name));
        }
        return cache.get(name);
    }
}
