/*
 * Round-trips values through one Properties key as comma-joined text, using both the List and the
 * array forms of set and get. Setting an empty array removes the key and does not store empty
 * text.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** ListProperty: lists kept in a property as comma-separated text. */
public class ListPropertyTest {

    @Test
    public void roundTripsAndRemovesEmptyLists() {
        final Properties p = new Properties();
        ListProperty.set(Arrays.asList("a", "b c", "d"), p, "list");
        assertEquals("a,b c,d", p.getProperty("list"));
        final List<String> list = ListProperty.get(p, "list");
        assertEquals(Arrays.asList("a", "b c", "d"), list);
        // The add succeeds, so get returns a list that can grow; a fixed-size Arrays.asList view
        // would throw here.
        list.add("e"); // a list of its own

        ListProperty.set(new String[] {"x", "y"}, p, "list");
        assertArrayEquals(new String[] {"x", "y"}, ListProperty.getArray(p, "list"));
        // Non-String elements are joined by their string forms.
        assertEquals("1,2", ListProperty.toString(new Integer[] {1, 2}));

        ListProperty.set(new String[0], p, "list");
        assertFalse(p.containsKey("list"));
        // Once the key is removed, get yields an empty list, not null.
        assertEquals(0, ListProperty.get(p, "list").size());
        assertEquals("", ListProperty.toString(Arrays.asList()));
    }
}
