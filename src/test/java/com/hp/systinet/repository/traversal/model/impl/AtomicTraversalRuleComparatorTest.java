/*
 * Checks the order the comparator gives to rules over the example model's registry. More precise
 * rules sort first, and two rules with equal fields compare as 0 in both directions.
 */
package com.hp.systinet.repository.traversal.model.impl;

import static org.junit.Assert.assertEquals;

import com.hp.systinet.repository.traversal.example.TraversalExample;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AtomicTraversalRuleComparatorTest {
    /**
     * The registry of the "services" model, which defines artifact, businessService and
     * webService.
     */
    private final AtomicTraversalRuleComparator comparator = new AtomicTraversalRuleComparator(
            TraversalExample.buildModel().getArtifactRegistry(TraversalExample.MODEL));

    @Test
    public void sortsTheMorePreciseRuleFirst() {
        final AtomicTraversalRule group = new AtomicTraversalRule(RuleKind.PROPERTY_PROPERTYGROUP,
                null, "artifact", "uses", null, "contactable", null, false, true);
        final AtomicTraversalRule anyArtifact = new AtomicTraversalRule(RuleKind.ARTIFACT,
                "artifact", "artifact", null, null, null, null, false, true);
        final AtomicTraversalRule service = new AtomicTraversalRule(RuleKind.ARTIFACT,
                "businessService", "artifact", null, null, null, null, false, true);
        final AtomicTraversalRule usesAny = new AtomicTraversalRule(RuleKind.PROPERTY_ARTIFACT,
                "businessService", "artifact", "uses", null, null, null, false, true);
        final AtomicTraversalRule usesWebService = new AtomicTraversalRule(
                RuleKind.PROPERTY_ARTIFACT, "businessService", "webService", "uses", null, null,
                null, false, true);
        // Expected order: a property rule with a narrow other side, the same property to any
        // artifact, an artifact rule on businessService, one on its supertype artifact, and the
        // property-group rule last.
        final List<AtomicTraversalRule> sorted = Arrays.asList(usesWebService, usesAny, service,
                anyArtifact, group);
        // Sorted from both ends, so that each pair is compared both ways.
        final List<AtomicTraversalRule> rules = new ArrayList<AtomicTraversalRule>(sorted);
        Collections.sort(rules, comparator);
        // Collections.sort is stable. If two rules wrongly compared as equal, they would keep
        // their input order, and only one of the two runs would pass.
        assertEquals(sorted, rules);
        Collections.reverse(rules);
        Collections.sort(rules, comparator);
        assertEquals(sorted, rules);
    }

    @Test
    public void equallyPreciseRulesCompareEqual() {
        final AtomicTraversalRule first = new AtomicTraversalRule(RuleKind.ARTIFACT,
                "businessService", "artifact", null, null, null, null, false, true);
        final AtomicTraversalRule second = new AtomicTraversalRule(RuleKind.ARTIFACT,
                "businessService", "artifact", null, null, null, null, false, true);
        // The two rules are distinct objects with the same fields. A 0 result both ways keeps the
        // sign of compare(a, b) opposite to that of compare(b, a).
        assertEquals(0, comparator.compare(first, second));
        assertEquals(0, comparator.compare(second, first));
    }
}
