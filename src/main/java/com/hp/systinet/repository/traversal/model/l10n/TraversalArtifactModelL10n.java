package com.hp.systinet.repository.traversal.model.l10n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

/**
 * Localized message of the traversal model, read from the TraversalArtifactModel bundle by its
 * key, with the added arguments put in place of {0}, {1}, ...
 */
public class TraversalArtifactModelL10n {
    private static final String BUNDLE = "com.hp.systinet.repository.traversal.model.l10n.TraversalArtifactModel";

    private final String key;
    private final List<Object> args = new ArrayList<Object>();

    public TraversalArtifactModelL10n(String key) {
        Validate.notNull(key);
        this.key = key;
    }

    /**
     * Adds the next argument of the message.
     */
    public TraversalArtifactModelL10n arg(Object arg) {
        args.add(arg);
        return this;
    }

    public String getMessage() {
        return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args.toArray());
    }
}
