package cta.bot_hunter.GUI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

//
// A single set of important Persistent state attributes
//

public final class Persistence {
    public static final String version_string =
	"$Id: Persistence.java 142 2008-08-14 05:09:31Z jdoe $";

    private Properties properties = null;
    private final Persistent persistent;
    private final Set<Persistent> persistents = Collections.synchronizedSet (new HashSet<Persistent> ());

    public Persistence (Persistent persistent) {
        this.persistent = persistent;
    }

    /**
     * Pushes the same Properties object, possibly null before update(Properties) runs, to the
     * owner first, then, once there are properties, to each registered child's Persistence.
     * Children must not lead back here, or the calls recurse without end.
     */
    public void update () {
        persistent.updateFromProperties (properties);
        if (null != properties)
            for (Persistent child : persistents)
                child.getPersistence ().update (properties);
    }

    public void update (Properties p) {
        if (null == p)
            throw new IllegalArgumentException ("Cannot update with NULL properties");
        properties = p;
        update ();
    }

    public void setProperty (String key, String value) {
        // Ignored until properties have been supplied.
        if (null != properties)
            properties.setProperty (key, value);
    }

    public String getProperty (String key, String defaultValue) {
        if (null != properties)
            return properties.getProperty (key, defaultValue);
        else
            return defaultValue;
    }

    public Properties getProperties () { return properties; }

    public void addPersistent (Persistent p) { persistents.add (p); }
    public void removePersistent (Persistent p) { persistents.remove (p); }

}
