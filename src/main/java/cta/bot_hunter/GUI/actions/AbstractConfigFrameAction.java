package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;

import javax.swing.AbstractAction;

/**
 * Base class for files that service actions triggered by the frame associated
 * with the current runtime configuration.
 */
public abstract class AbstractConfigFrameAction extends AbstractAction {

    /** Java/CVS source identifier. */
    public static final String version_string =
        "$Id: AbstractConfigFrameAction.java 115 2008-06-27 00:02:58Z devuser $";

    /** Java serial number. */
    static final long serialVersionUID = -4406734970537604288L;

    /**
     * Configuration being managed.
     */
    protected final ConfigFrame configFrame;

    /**
     * Providing a name and connecting up the frame is the best we can do here.
     */
    protected AbstractConfigFrameAction(final String name,
                                        final ConfigFrame configFrame) {
        super(name);
        // Rejected here so subclasses can use configFrame without null checks, including in field
        // initializers.
        if (null == configFrame)
            throw new IllegalArgumentException("Cannot instantiate action "
                                               + "with NULL as reference frame");

        this.configFrame = configFrame;
    }
}
