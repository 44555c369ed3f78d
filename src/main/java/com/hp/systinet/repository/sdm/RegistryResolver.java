package com.hp.systinet.repository.sdm;

/**
 * Finds the artifact registry of a repository model.
 */
public interface RegistryResolver {
    /**
     * The registry of the model, or null when the model is unknown.
     */
    ArtifactRegistry getArtifactRegistry(String modelId);
}
