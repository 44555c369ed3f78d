/*
 * Stand-in for the repository's data model, which the larger program hands to this library: the
 * artifact registries of in-memory models. Used by the tests and the example only.
 */
package com.hp.systinet.repository.stub;

import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.RegistryResolver;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver that keeps one registry per model id, each finding its artifact types by name.
 */
public class InMemoryRegistryResolver implements RegistryResolver {
    private final Map<String, Map<String, ArtifactDescriptor>> models = new HashMap<String, Map<String, ArtifactDescriptor>>();

    /**
     * Registers the artifact types in the registries of their models.
     */
    public void add(ArtifactDescriptor... artifacts) {
        for (ArtifactDescriptor artifact : artifacts) {
            if (!models.containsKey(artifact.getModelId())) {
                models.put(artifact.getModelId(), new HashMap<String, ArtifactDescriptor>());
            }
            models.get(artifact.getModelId()).put(artifact.getSdmName(), artifact);
        }
    }

    public ArtifactRegistry getArtifactRegistry(String modelId) {
        final Map<String, ArtifactDescriptor> types = models.get(modelId);
        if (types == null) {
            return null;
        }
        return new ArtifactRegistry() {
            public ArtifactDescriptor getArtifactDescriptor(String sdmName) {
                return types.get(sdmName);
            }
        };
    }
}
