/*
 * Stand-in for the repository's data model, which the larger program hands to this library: an
 * in-memory artifact type. Used by the tests and the example only.
 */
package com.hp.systinet.repository.stub;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Artifact type with an optional supertype, whose properties and property groups count on this
 * type too.
 */
public class InMemoryArtifactDescriptor implements ArtifactDescriptor {
    private final String sdmName;
    private final String modelId;
    private final boolean isAbstract;
    private final InMemoryArtifactDescriptor superType;
    private final List<String> propertyGroups;
    private final Map<String, PropertyDescriptor> relations = new LinkedHashMap<String, PropertyDescriptor>();

    public InMemoryArtifactDescriptor(String sdmName, String modelId, boolean isAbstract,
            InMemoryArtifactDescriptor superType, String... propertyGroups) {
        this.sdmName = sdmName;
        this.modelId = modelId;
        this.isAbstract = isAbstract;
        this.superType = superType;
        this.propertyGroups = Arrays.asList(propertyGroups);
    }

    /**
     * Declares a relationship from this type to the target type: the outgoing property on this
     * type and its inverse, incoming, on the target.
     */
    public void addRelationship(String propertyName, InMemoryArtifactDescriptor target,
            String inversePropertyName) {
        final Relationship outgoing = new Relationship(propertyName, false, this, target);
        final Relationship incoming = new Relationship(inversePropertyName, true, this, target);
        outgoing.inverse = incoming;
        incoming.inverse = outgoing;
        relations.put(propertyName, outgoing);
        target.relations.put(inversePropertyName, incoming);
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getModelId() {
        return modelId;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isInstanceOfArtifactSdmType(String sdmType) {
        return sdmName.equals(sdmType)
                || (superType != null && superType.isInstanceOfArtifactSdmType(sdmType));
    }

    public List<PropertyDescriptor> enumerateRelations() {
        final List<PropertyDescriptor> result = superType == null ? new ArrayList<PropertyDescriptor>()
                : superType.enumerateRelations();
        result.addAll(relations.values());
        return result;
    }

    public boolean isPropertyDefined(String name) {
        return getPropertyDescriptor(name) != null;
    }

    public PropertyDescriptor getPropertyDescriptor(String name) {
        if (relations.containsKey(name) || superType == null) {
            return relations.get(name);
        }
        return superType.getPropertyDescriptor(name);
    }

    public boolean includesPropertyGroup(String propertyGroupName) {
        return propertyGroups.contains(propertyGroupName)
                || (superType != null && superType.includesPropertyGroup(propertyGroupName));
    }

    @Override
    public String toString() {
        return sdmName;
    }

    /**
     * One end of a relationship between a source and a target type.
     */
    private static class Relationship implements PropertyDescriptor {
        private final String sdmName;
        private final boolean incoming;
        private final List<ArtifactDescriptor> sources;
        private final List<ArtifactDescriptor> targets;
        private PropertyDescriptor inverse;

        Relationship(String sdmName, boolean incoming, ArtifactDescriptor source,
                ArtifactDescriptor target) {
            this.sdmName = sdmName;
            this.incoming = incoming;
            this.sources = Collections.singletonList(source);
            this.targets = Collections.singletonList(target);
        }

        public String getSdmName() {
            return sdmName;
        }

        public boolean isIncomingRelationship() {
            return incoming;
        }

        public List<ArtifactDescriptor> getSourceArtifactDescriptors() {
            return sources;
        }

        public List<ArtifactDescriptor> getTargetArtifactDescriptors() {
            return targets;
        }

        public PropertyDescriptor getInversePropertyDescriptor() {
            return inverse;
        }
    }
}
