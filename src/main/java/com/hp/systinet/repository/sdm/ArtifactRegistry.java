package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

/**
 * Artifact types of one repository model.
 */
public interface ArtifactRegistry {
    /**
     * The artifact type of that SDM name, or null when there is none.
     */
    ArtifactDescriptor getArtifactDescriptor(String sdmName);
}
