package com.sri.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the outside utility library's property loading.
 */
public final class PropUtils {
    private PropUtils() {
    }

    /**
     * Loads a class-path resource as properties.
     *
     * @param resource resource name, e.g. "installer.properties"
     * @return the properties, or null when the resource is absent or unreadable
     */
    public static Properties GetProperties(String resource) {
        ClassLoader loader = PropUtils.class.getClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) return null;
        try {
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
