package cta.bot_hunter.GUI;

import java.util.Properties;

//
// An interface to indicate that a class can be represented by properties.
//

public interface Persistent {
    String version_string = "$Id: Persistent.java 142 2008-08-14 05:09:31Z jdoe $";

    // Read/Write and convert this object to Properties form.
    void updateFromProperties (Properties properties);
    /**
     * Supplies the Persistence that a parent's update pushes properties into.
     */
    Persistence getPersistence ();
}
