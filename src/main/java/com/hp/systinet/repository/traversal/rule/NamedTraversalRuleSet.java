/*
 * Keeps a name and a copied, read-only list of rules, and returns the rules of the chosen kinds in
 * the order they were given.
 */
package com.hp.systinet.repository.traversal.rule;

import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Named, ordered list of atomic traversal rules.
 */
public class NamedTraversalRuleSet {
    private final String name;
    private final List<AtomicTraversalRule> rules;

    public NamedTraversalRuleSet(String name, List<AtomicTraversalRule> rules) {
        Validate.notNull(name);
        Validate.notNull(rules);
        this.name = name;
        // The copy cuts the set off from the caller's list, so later changes to that list do not
        // reach the set.
        this.rules = Collections.unmodifiableList(new ArrayList<AtomicTraversalRule>(rules));
    }

    public String getName() {
        return name;
    }

    /**
     * Rules of the given kinds, in the order of the set.
     */
    public List<AtomicTraversalRule> getAtomicTraversalRules(RuleKind[] kinds) {
        // A null array fails here with a NullPointerException, and an empty array gives an empty
        // list. Listing a kind twice does not add a rule twice, because each rule is tested once.
        final List<RuleKind> kindList = Arrays.asList(kinds);
        final List<AtomicTraversalRule> result = new ArrayList<AtomicTraversalRule>();
        for (AtomicTraversalRule rule : rules) {
            if (kindList.contains(rule.getRuleKind())) {
                result.add(rule);
            }
        }
        return result;
    }
}
