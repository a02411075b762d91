/*
 * Stores string lists in Properties as one comma-separated value and reads them back. Reading
 * splits on each comma without trimming, and writing joins element strings with commas. An empty
 * list is written by removing the key, which reads back as an empty array. Every method
 * synchronizes on the class.
 */
package cta.bot_hunter.GUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

//
// Java experience for placing values in Properties lists.
//

public final class ListProperty {
    public static final String version_string =
	"$Id: ListProperty.java 137 2008-08-07 20:33:24Z jdoe $";

    public static final String DELIM = ",";
    public static final Pattern DELIMSplitter = Pattern.compile (DELIM);
    public static final String [] EmptyList = {};
    public static final String EmptyString = "";

    // Synchronized to simplify it's use in a multi-thread environment
    // without having to use external locking mechanisms.
    public static synchronized String [] getArray (String value) {
        String [] ret_val = EmptyList;
        // Pattern.split drops trailing empty fields but keeps an empty input as one element:
        // "a,,b," gives [a, , b] and "" gives [""]; an element holding a comma comes back as two.
        if (null != value) ret_val = DELIMSplitter.split (value);
        return ret_val;
    }

    public static synchronized String [] getArray (Properties properties, String name) {
        return getArray (properties.getProperty (name));
    }

    public static synchronized List<String> get (Properties properties, String name) {
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove entries.
        return new ArrayList<String> (
            Arrays.asList (
                getArray (properties, name)
            )
        );
    }

    public static synchronized String toString (List <? extends Object> list) {
        String ret_val = EmptyString;
        StringBuilder sb = null;
        // A null builder marks the first element, so commas go only between elements and an empty
        // list yields EmptyString.
        for (Object s : list) {
            if (null == sb)
                sb = new StringBuilder ();
            else
                sb.append (DELIM);
            sb.append (s.toString ());
        }
        if (null != sb) ret_val = sb.toString ();
        return ret_val;
    }

    public static synchronized String toString (Object [] list) {
        String ret_val = EmptyString;
        StringBuilder sb = null;
        for (Object s : list) {
            if (null == sb)
                sb = new StringBuilder ();
            else
                sb.append (DELIM);
            sb.append (s.toString ());
        }
        if (null != sb) ret_val = sb.toString ();
        return ret_val;
    }

    public static synchronized void set (
            List <String> list, Properties properties, String name) {
        // Removing rather than storing "" keeps the round trip exact, since "" would read back as
        // one empty element.
        if (list.size () == 0)
            properties.remove (name);
        else
            properties.setProperty (name, toString (list));
    }

    public static synchronized void set (
            String [] list, Properties properties, String name) {
        if (list.length == 0)
            properties.remove (name);
        else
            properties.setProperty (name, toString (list));
    }
}
