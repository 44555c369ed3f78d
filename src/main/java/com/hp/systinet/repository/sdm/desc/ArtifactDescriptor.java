package com.hp.systinet.repository.sdm.desc;

import java.util.List;

/**
 * Artifact type of a repository model.
 */
public interface ArtifactDescriptor {
    String getSdmName();

    String getModelId();

    boolean isAbstract();

    /**
     * True for this artifact type and each of its supertypes.
     */
    boolean isInstanceOfArtifactSdmType(String sdmType);

    /**
     * The relationship properties of this artifact type.
     */
    List<PropertyDescriptor> enumerateRelations();

    boolean isPropertyDefined(String sdmName);

    /**
     * The property of that SDM name, or null when it is not defined.
     */
    PropertyDescriptor getPropertyDescriptor(String sdmName);

    boolean includesPropertyGroup(String propertyGroupName);
}
