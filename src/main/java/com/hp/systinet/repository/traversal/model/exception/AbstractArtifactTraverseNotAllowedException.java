package com.hp.systinet.repository.traversal.model.exception;

import com.hp.systinet.repository.traversal.model.l10n.TraversalArtifactModelL10n;

/**
 * Thrown when an abstract artifact type would be traversed.
 */
public class AbstractArtifactTraverseNotAllowedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AbstractArtifactTraverseNotAllowedException(TraversalArtifactModelL10n message) {
        super(message.getMessage());
    }
}
