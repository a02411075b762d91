package cta.bot_hunter.GUI;

/**
 * Used by modules that want to be notified when the shared properties
 * change.
 */

public interface SharedPropertiesUpdate {

    /** Source file version, compatible with RCS/CVS $Id$ */
    public static final String version_string =
        "$Id: SharedPropertiesUpdate.java 128 2008-07-28 19:32:35Z devuser $";

    /** Apply the change. */

    public void sharedPropertiesUpdate();
}
