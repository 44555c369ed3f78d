package com.hp.systinet.repository.sdm.desc;

import java.util.List;

/**
 * Relationship property of an artifact type. Each relation is seen from both ends: an outgoing
 * property on the source types and its inverse, incoming, on the target types.
 */
public interface PropertyDescriptor {
    String getSdmName();

    boolean isIncomingRelationship();

    List<ArtifactDescriptor> getSourceArtifactDescriptors();

    List<ArtifactDescriptor> getTargetArtifactDescriptors();

    /**
     * The property of the same relation on its other end.
     */
    PropertyDescriptor getInversePropertyDescriptor();
}
