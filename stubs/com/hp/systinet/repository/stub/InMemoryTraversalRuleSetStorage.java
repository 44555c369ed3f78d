/*
 * Stand-in for the rule-set storage that the larger program hands to this library. Used by the
 * tests and the example only.
 */
package com.hp.systinet.repository.stub;

import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage that keeps rule sets in memory by name.
 */
public class InMemoryTraversalRuleSetStorage implements TraversalRuleSetStorage {
    private final Map<String, NamedTraversalRuleSet> ruleSets = new HashMap<String, NamedTraversalRuleSet>();

    public void add(NamedTraversalRuleSet... sets) {
        for (NamedTraversalRuleSet set : sets) {
            ruleSets.put(set.getName(), set);
        }
    }

    public NamedTraversalRuleSet getTraversalRuleSet(String name) {
        return ruleSets.get(name);
    }
}
