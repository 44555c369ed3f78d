package com.hp.systinet.repository.traversal.rule;

/**
 * Direction of a relationship property as seen from the artifact that defines it.
 */
public enum RelationshipDirection {
    INCOMING, OUTGOING
}
