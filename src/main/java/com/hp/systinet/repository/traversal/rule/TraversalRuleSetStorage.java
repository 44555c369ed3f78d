package com.hp.systinet.repository.traversal.rule;

/**
 * Source of traversal rule sets by name.
 */
public interface TraversalRuleSetStorage {
    /**
     * The rule set of that name, or null when there is none.
     */
    NamedTraversalRuleSet getTraversalRuleSet(String name);
}
