package cta.bot_hunter.GUI;

import com.sri.util.PropUtils;

import cta.bot_hunter.GUI.interaction.VersionRunner;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Singleton instance of a Properties, that is available to (and displayed by)
 * all of the configuration frames. It is initialized with the factory
 * defaults plus installation and version information; missing properties
 * fall back to the defaults of PrefsCode, if any.
 */
public final class SharedProperties extends Properties {
    /** CVS/RCS version designator. */
    public static final String version_string =
        "$Id: SharedProperties.java 180 2009-06-05 21:10:12Z devuser $";

    /** Java implementation revision marker. */
    private static final long serialVersionUID = 1L;

    /** List of users to notify, on change. */
    private static final Vector<SharedPropertiesUpdate> UpdateCalls =
        new Vector<SharedPropertiesUpdate>();

    /** Singleton. */
    private static SharedProperties INSTANCE;

    /** Directory for properties files. */
    public static final File propertiesDir =
        new File(System.getProperty("user.home") + File.separator + ".bh_gui");

    /** File in which this object's properties are stored. */
    private static final File sharedPropertiesFile =
        new File(propertiesDir, "shared.properties");

    // Instantiate the sole instance.
    static {
        // Note: the defaults from the factory are available.
        Properties defaults = new Properties();
        // Loaded first so that every later default, and every value read from the shared file,
        // sits on top of the factory values.
        LoadResourceProperties("factory.properties", defaults);

        // Set installation directory and jar name
        // note it is (should be!) a one-jar system jar, so java.class.path
        // is single path
        String[] paths = System.getProperty("java.class.path")
            .split(File.pathSeparator);

        // Only the first class path entry is used, so a multi-entry class path reports the
        // directory and jar of whichever entry comes first.
        defaults.
            setProperty("install.dir", ConfigFrame.getParent(paths[0]));
        defaults.
            setProperty("install.jar", ConfigFrame.getFilename(paths[0]));

        // Get BH version & build date
        String bh_version = null;
        String ivdate = null;
        String ivtimestamp = null;
        // Either lookup may return null; each result is checked before use, so a missing file
        // leaves the matching strings null.
        Properties props = 
            PropUtils.GetProperties("CTA_BotHunter/version.properties");
        if (props != null)
            bh_version = props.getProperty("CTA_BotHunter_Version");
        props = PropUtils.GetProperties("installer.properties");
        if (props != null) {
            ivtimestamp = props.getProperty("Installation_ivtimestamp");
            ivdate = props.getProperty("Installation_ivdate");
        }

        // Prefer the one-jar props if gotten
        if ((bh_version != null)
            && (ivtimestamp != null) && (ivdate != null)) {
            // got 'em
            bh_version = "<br>version " + bh_version +
                "<br>packaging version " + ivtimestamp +
                "<br>(" + ivdate + ")";
            // The version string carries HTML line breaks, so whatever displays BH.version has to
            // render it as HTML.
            DebugLogger.Finest("Got version from one-jar property files: " +
                               bh_version);
        }
        else {
            // Try to get info from running
            String installDir = 
                defaults.getProperty ("install.dir");
            // Used only when any of the three one-jar values is missing. An empty install.dir gets
            // no separator, so the path is then the bare jar name.
            VersionRunner versionRunner = 
                new VersionRunner (installDir + 
                                   (("".equals(installDir)) ? "" : 
                                    File.separator) +
                                   defaults.getProperty ("install.jar"));
            bh_version = versionRunner.getVersion ();
        }

        // Properties.setProperty throws NullPointerException on a null value, so class
        // initialization fails if the version lookup yields null.
        defaults.setProperty("BH.version", bh_version);

        // Get the object, backed by the defaults gathered above.
        INSTANCE = new SharedProperties(defaults);

        // Fill in the shared properties from earlier runs.
        propertiesDir.mkdir();
        // Values saved by earlier runs go into the instance itself and so override the defaults.
        // Running mkdir first lets the shutdown hook write the file later.
        LoadProperties(sharedPropertiesFile, INSTANCE);

        // Save the shared properties when the program exits.
        Runtime.getRuntime().addShutdownHook
            (new Thread("save_shared_props") {
                    public void run() {
                        // Runs at JVM exit, so setProperty changes made during the session persist
                        // even if nothing else stores them.
                        StoreProperties(sharedPropertiesFile,
                                        INSTANCE,
                                        "last values of shared properties");
                    }
                });
    }

    /**
     * Load properties, if any, from the indicated file.
     *
     * @param source Name of property file to be processed
     * @param props Properties object to be filled in
     */
    public static void LoadProperties(String source, Properties props) {
        LoadProperties(new File(source), props, /* frame */ null);
    }

    /**
     * Load properties, if any, from the indicated file.
     *
     * @param source Name of property file to be processed
     * @param props Properties object to be filled in
     * @param frame Container owning this worker, for error reporting
     */
    public static void LoadProperties(String source,
                                      Properties props,
                                      Component frame) {
        LoadProperties(new File(source), props, frame);
    }

    /**
     * Load properties, if any, from the indicated file.
     *
     * @param source Property file to be processed
     * @param props Properties object to be filled in
     */
    public static
        void LoadProperties(File source, Properties props) {
        LoadProperties(source, props, /* frame */ null);
    }

    /**
     * Load properties, if any, from the indicated file.
     *
     * @param source Property file to be processed
     * @param props Properties object to be filled in
     * @param frame Container owning this worker, for error reporting
     *
     * It is not an error if the property file does not exist.
     */
    public static
        void LoadProperties(File source, Properties props, Component frame) {
        // A missing file is not an error: props is left untouched.
        if (source.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(source);
                props.load(in);
            } catch (IOException ioe) {
                // I/O failures are reported to the user. Any other failure is only logged, and the
                // load stops partway, so props may hold some entries.
                ErrorMsg.exception(frame, ioe);
            } catch (Throwable t) {
                DebugLogger.Fine("Loading " + source + " failed: ", t);
            }
            // Closed outside the try so the stream is released whether or not the load succeeded.
            try {
                if (in != null)
                    in.close();
            } catch (Throwable t) {
                DebugLogger.Finest("Closing " + source + " failed: ", t);
            }
        }
    }

    /**
     * Load and process installation-specific properties, if any.
     *
     * @param source name of property resource file to be processed
     * @param props Properties object to be filled in
     */
    public static
        void LoadResourceProperties(String source, Properties props) {
        LoadResourceProperties(source, props, null);
    }

    /**
     * Load and process installation-specific properties, if any.
     *
     * @param source Name of property resource file to be processed
     * @param props Properties object to be filled in
     * @param top Container owning this worker, for error reporting
     */
    public static void LoadResourceProperties(String source,
                                              Properties props,
                                              Component top) {
        InputStream in = null;
        try {
            in = SharedProperties.class.getResourceAsStream(source);
            // getResourceAsStream returns null for an absent resource. load then throws a
            // NullPointerException, which is only logged at Fine level.
            props.load(in);
        } catch (IOException ioe) {
            ErrorMsg.exception(top, ioe);
        } catch (Throwable t) {
            DebugLogger.Fine("Loading resource " + source + " failed: ", t);
        }
        try {
            if (in != null)
                in.close();
        } catch (Throwable t) {
            DebugLogger.Finest("Closing resource " + source + " failed: ", t);
        }
    }

    /**
     * Store a source, if writable.
     *
     * @param store Name of writable property file
     * @param props Properties object to be stored
     * @param message Message to append to heading comment of file
     */
    public static
        void StoreProperties(File store, Properties props, String message) {
        StoreProperties(store, props, message, /* top */ null);
    }

    /**
     * Store properties to a writable source
     *
     * @param store Name of writable property file
     * @param props Properties object to be stored
     * @param message Message to append to heading comment of file
     * @param top Container owning this worker, for error reporting
     */
    public static
        void StoreProperties(File store, Properties props, String message,
                             Component top) {
        if (store != null) {
            FileOutputStream out = null;
            try {
                // Creating the stream truncates the file, so a failing store can leave it empty or
                // partial.
                out = new FileOutputStream(store);
                props.store(out, message);
            } catch (IOException e) {
                ErrorMsg.exception(top, e);
            } catch (Throwable t) {
                DebugLogger.Fine("Storing " + store + " failed: ", t);
            }
            try {
                if (out != null)
                    out.close();
            } catch (Throwable t) {
                DebugLogger.Finest("Closing " + store + " failed: ", t);
            }
        }
    }

    /**
     * Return singleton.
     */
    public static SharedProperties getInstance() {
        // Set in the static initializer, so it is non-null once the class has loaded successfully.
        return INSTANCE;
    }

    /**
     * Get property from singleton.
     */
    public static String GetProperty(String key) {
        return INSTANCE.getProperty(key);
    }

    /**
     * Get property from singleton.
     */
    public static String GetProperty(String key, String defaultValue) {
        return INSTANCE.getProperty(key, defaultValue);
    }

    /**
     * Get property array from singleton.
     */
    public static String[] GetArrayProperty(String key) {
        return ListProperty.getArray(INSTANCE, key);
    }

    /**
     * Get property list from singleton.
     */
    public static List<String> GetListProperty(String key) {
        return ListProperty.get(INSTANCE, key);
    }

    /**
     * Get property boolean from singleton.
     */
    public static boolean GetBooleanProperty(String key, boolean defaultValue) {
        return INSTANCE.getBooleanProperty(key, defaultValue);
    }

    /**
     * Get property int from singleton.
     */
    public static int GetIntProperty(String key, int defaultValue) {
        return INSTANCE.getIntProperty(key, defaultValue);
    }

    /**
     * Get property long from singleton.
     */
    public static long GetLongProperty(String key, long defaultValue) {
        return INSTANCE.getLongProperty(key, defaultValue);
    }

    /**
     * Get property double from singleton.
     */
    public static double GetDoubleProperty(String key, double defaultValue) {
        return INSTANCE.getDoubleProperty(key, defaultValue);
    }

    /**
     * Private constructor for the singleton.
     *
     * @param properties Properties to be wrapped.
     *
     */
    private SharedProperties(Properties properties) {
        super(properties);
    }

    /**
     * Get a property, using the polymorphic behavior of Properties, but substitute
     * defaults as needed.
     *
     * @param key Key of property to retrieve.
     *
     * @return Value of key, or null if no value etc.
     */
    @Override
    public String getProperty(String key) {
        // This looks in this table and then in the defaults table. The PrefsCode default is tried
        // last, only when both have no value.
        String value = super.getProperty(key);
        if (value == null) {
            // Try for a default; will be null if not defined.
            try {
                // valueOf throws IllegalArgumentException for keys that are not PrefsCode names.
                // That case is ignored, so such keys simply yield null.
                value = PrefsCode.valueOf(key).getDefault();
            } catch (IllegalArgumentException ignored) {
            }
        }
        return value;
    }

    /**
     * Get a property, using the polymorphic behavior of Properties, but substitute
     * defaults as needed.
     *
     * @param key Key of property to retrieve.
     * @param defaultValue Value of property if no key etc.
     *
     * @return Value of key, or defaultValue if no value etc.
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        // Goes through the overridden lookup, so PrefsCode defaults take priority over
        // defaultValue.
        String value = getProperty(key);
        if (value == null)
            return defaultValue;
        return value;
    }

    /**
     * Get the value of a property as a boolean.
     *
     * @param key Key by which desired properties are known
     * @param defaultValue Default value, to be used if no value is available.
     *
     * @return Value of indicated property.
     */

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean ret_val = defaultValue;
        String prop = getProperty(key);
        if (prop != null)
            ret_val = Boolean.parseBoolean(prop);
        return ret_val;
    }

    /**
     * Get the value of a property as an integer.
     *
     * @param key Key by which desired properties are known
     * @param defaultValue Default value, to be used if no value is available.
     *
     * @return Value of indicated property.
     */
    public int getIntProperty(String key, int defaultValue) {
        int ret_val = defaultValue;
        String prop = getProperty(key);
        if (prop != null) {
            try {
                // An unparsable or out-of-range value such as "12x" or "99999999999" falls back to
                // defaultValue.
                ret_val = Integer.parseInt(prop);
            } catch (Throwable ignore) {
            }
        }
        return ret_val;
    }

    /**
     * Get the value of a property as an long.
     *
     * @param key Key by which desired properties are known
     * @param defaultValue Default value, to be used if no value is available.
     *
     * @return Value of indicated property.
     */
    public long getLongProperty(String key, long defaultValue) {
        long ret_val = defaultValue;
        String prop = getProperty(key);
        if (prop != null) {
            try {
                ret_val = Long.parseLong(prop);
            } catch (Throwable ignore) {
            }
        }
        return ret_val;
    }

    /**
     * Get the value of a property as an double.
     *
     * @param key Key by which desired properties are known
     * @param defaultValue Default value, to be used if no value is available.
     *
     * @return Value of indicated property.
     */
    public double getDoubleProperty(String key, double defaultValue) {
        double ret_val = defaultValue;
        String prop = getProperty(key);
        if (prop != null) {
            try {
                ret_val = Double.parseDouble(prop);
            } catch (Throwable ignore) {
            }
        }
        return ret_val;
    }

    /**
     * Add a class to the notify-list.
     */
    public static void AddUpdateNotifier(SharedPropertiesUpdate call) {
        synchronized (UpdateCalls) {
            // Duplicates are skipped, so each listener is called once per UpdateNotify.
            if (!UpdateCalls.contains(call))
                UpdateCalls.add(call);
        }
    }

    /**
     * Delete a class from the notify-list.
     */
    public static void DeleteUpdateNotifier(SharedPropertiesUpdate call) {
        synchronized (UpdateCalls) {
            UpdateCalls.remove(call);
        }
    }

    /**
     * Go through the notify-list, informing.
     */
    public static void UpdateNotify() {
        synchronized (UpdateCalls) {
            // Listeners run while the list is locked. A listener that adds or removes itself on
            // another thread will block, and one that does so on this thread changes the Vector
            // during iteration.
            for (SharedPropertiesUpdate call : UpdateCalls)
                call.sharedPropertiesUpdate();
        }
    }
}
