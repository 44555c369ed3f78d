package com.hp.systinet.repository.traversal.rule;

/**
 * One rule of a traversal rule set: whether relations of an artifact type to an other side
 * artifact type are traversed (positive) or not (negative). The kind says which fields count.
 */
public class AtomicTraversalRule {
    /**
     * Kinds of rules.
     */
    public enum RuleKind {
        /** Every relation of the artifact type, optionally in one direction only. */
        ARTIFACT,
        /** One relationship property of the artifact type. */
        PROPERTY_ARTIFACT,
        /** One relationship property of any artifact type that includes the property group. */
        PROPERTY_PROPERTYGROUP,
        /** Evaluation of another rule set, looked up by name. */
        RULE_REFERENCE
    }

    private final RuleKind ruleKind;
    private final String artifactName;
    private final String otherSideArtifactName;
    private final String relationshipPropertyName;
    private final RelationshipDirection relationshipPropertyDirection;
    private final String propertyGroupName;
    private final String referencedRuleName;
    private final boolean inverseEvaluation;
    private final boolean positive;

    public AtomicTraversalRule(RuleKind ruleKind, String artifactName,
            String otherSideArtifactName, String relationshipPropertyName,
            RelationshipDirection relationshipPropertyDirection, String propertyGroupName,
            String referencedRuleName, boolean inverseEvaluation, boolean positive) {
        this.ruleKind = ruleKind;
        this.artifactName = artifactName;
        this.otherSideArtifactName = otherSideArtifactName;
        this.relationshipPropertyName = relationshipPropertyName;
        this.relationshipPropertyDirection = relationshipPropertyDirection;
        this.propertyGroupName = propertyGroupName;
        this.referencedRuleName = referencedRuleName;
        this.inverseEvaluation = inverseEvaluation;
        this.positive = positive;
    }

    public RuleKind getRuleKind() {
        return ruleKind;
    }

    public String getArtifactName() {
        return artifactName;
    }

    public String getOtherSideArtifactName() {
        return otherSideArtifactName;
    }

    public String getRelationshipPropertyName() {
        return relationshipPropertyName;
    }

    /**
     * Null means either direction.
     */
    public RelationshipDirection getRelationshipPropertyDirection() {
        return relationshipPropertyDirection;
    }

    public String getPropertyGroupName() {
        return propertyGroupName;
    }

    public String getReferencedRuleName() {
        return referencedRuleName;
    }

    /**
     * Whether a referenced rule set is evaluated from the other side of the relation.
     */
    public boolean doInverseEvaluation() {
        return inverseEvaluation;
    }

    public boolean isPositive() {
        return positive;
    }
}
