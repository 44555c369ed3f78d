package com.hp.systinet.repository.traversal.model.impl;

import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule;
import com.hp.systinet.repository.traversal.rule.AtomicTraversalRule.RuleKind;

import java.util.Comparator;

import org.apache.commons.lang.Validate;

/**
 * Orders rules so the more precise one sorts first. compare returns -1 when o1 is picked as more
 * precise and 1 when o2 is; rules that each win, or each lose, when put first compare as 0.
 */
public class AtomicTraversalRuleComparator implements Comparator<AtomicTraversalRule> {
    private final ArtifactRegistry artifactRegistry;
    
    public AtomicTraversalRuleComparator(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    /**
     * Returns whether secondType is more narrow (or equal) than firstType, i.e. whether instances
     * of secondType can be assigned to variables of firstType.
     * 
     */
    boolean isSecondAssignable(final String firstType, final String secondType) {
        // secondType must be known to the registry, or Validate throws IllegalArgumentException.
        final ArtifactDescriptor secDes = artifactRegistry.getArtifactDescriptor(secondType);
        Validate.notNull(secDes);
        return matchArtifactType(firstType, secDes);
    }

    /**
     * Returns true whether this traversed artifact descriptor should be accepted by given rule; by
     * default, this method checks whether expected artifact is superclass of the tested artifact
     * descriptor (so the constraint returns true if expected artifact is "generic.Artifact").
     */
    boolean matchArtifactType(String artifactType, ArtifactDescriptor testedArt) {
        return testedArt.isInstanceOfArtifactSdmType(artifactType);
    }

    public int compare(AtomicTraversalRule o1, AtomicTraversalRule o2) {
        final AtomicTraversalRule morePrecise = getMorePreciseRule(o1, o2);
        if (o1 == o2 || morePrecise != getMorePreciseRule(o2, o1)) {
            return 0;
        }
        return o1 == morePrecise ? -1 : 1;
    }

    
    /**
     * Precedence: a PROPERTY_PROPERTYGROUP rule loses to any other kind. Then the narrower
     * artifact type wins, then PROPERTY_ARTIFACT wins over another kind, then the fine-grain check
     * decides. A null first yields second, and second must not be null.
     */
    AtomicTraversalRule getMorePreciseRule(AtomicTraversalRule first, AtomicTraversalRule second) {
        if (first == null) {
            return second;
        }

        // first, distinguish property-property group rule type
        if (first.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP
                && second.getRuleKind() != RuleKind.PROPERTY_PROPERTYGROUP) {
            return second;
        } else if (first.getRuleKind() != RuleKind.PROPERTY_PROPERTYGROUP
                && second.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP) {
            return first;
        }

        if (first.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP
                && second.getRuleKind() == RuleKind.PROPERTY_PROPERTYGROUP) {
            // the same property - use fine grain method
            return getMorePreciseRuleFineGrain(first, second);
        }

        // distinguish by artifact type
        if (!first.getArtifactName().equals(second.getArtifactName())) {
            // If neither type is assignable to the other, first is kept.
            return isSecondAssignable(first.getArtifactName(), second.getArtifactName()) ? second
                    : first;
        }

        // distinguish by rule type
        if (first.getRuleKind() != second.getRuleKind()) {
            return second.getRuleKind() == RuleKind.PROPERTY_ARTIFACT ? second : first;
        }

        // distinguish by fine grain rule type
        return getMorePreciseRuleFineGrain(first, second);
    }

    /**
     * Fine grain compare method. Suppose:
     * 
     * <ul>
     * <li>instances of compared objects have same rule kind, artifact type and
     * possibly relationship defined by ARTIFACT traverse rule</li>
     * <li>same otherSideArtifactName, relationshipName and same propertygroup
     * description</li>
     * </ul>
     * 
     */
    AtomicTraversalRule getMorePreciseRuleFineGrain(AtomicTraversalRule first,
            AtomicTraversalRule second) {
        // Both rules must be of the same kind, or IllegalArgumentException is thrown.
        Validate.isTrue(first.getRuleKind() == second.getRuleKind());
        // ARTIFACT rule kind
        if (first.getRuleKind() == RuleKind.ARTIFACT) {
            return getMoreNegativeRule(first, second);
        }

        // other side artifact distinction
        if (first.getOtherSideArtifactName().equals(second.getOtherSideArtifactName())) {
            return getMoreNegativeRule(first, second); // non-differentiable
        } else {
            return isSecondAssignable(first.getOtherSideArtifactName(), second
                    .getOtherSideArtifactName()) ? second : first;
        }
    }

    /**
     * Negative rules are more precise than positive.
     */
    AtomicTraversalRule getMoreNegativeRule(AtomicTraversalRule first, AtomicTraversalRule second) {
        // If both rules are positive, second is returned. If first is negative, first wins even
        // when second is negative too.
        return first.isPositive() ? second : first;
    }

}
