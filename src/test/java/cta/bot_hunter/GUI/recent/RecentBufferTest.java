/*
 * Builds a RecentBuffer over one key of a Properties object and checks that it loads the stored
 * comma list. It moves a repeated entry to the newest end, ignores empty text, drops the oldest
 * entry beyond three, writes the list back oldest first, and notifies its listener once per
 * change. The test then switches the buffer to another Properties object, clears it, and checks
 * that a null entry is refused with IllegalArgumentException.
 */
package cta.bot_hunter.GUI.recent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** RecentBuffer: the newest three distinct entries, newest first, kept in the properties. */
public class RecentBufferTest {

    @Test
    public void keepsNewestThreeInProperties() {
        final Properties p = new Properties();
        // The property stores entries oldest first, so getReversed returns /b and then /a.
        p.setProperty("recent", "/a,/b");
        final RecentBuffer buffer = new RecentBuffer("recent", p);
        final AtomicInteger updates = new AtomicInteger();
        buffer.addListener(b -> updates.incrementAndGet());
        assertArrayEquals(new String[] {"/b", "/a"}, buffer.getReversed());

        buffer.add("/c");
        buffer.add("/a");   // moves to the newest end
        buffer.add("");     // ignored
        assertArrayEquals(new String[] {"/a", "/c", "/b"}, buffer.getReversed());
        buffer.add("/d");   // the oldest drops out
        assertArrayEquals(new String[] {"/d", "/a", "/c"}, buffer.getReversed());
        // The written value stays oldest first, the reverse of what getReversed returns.
        assertEquals("/c,/a,/d", p.getProperty("recent"));
        // Only /c, /a and /d count as changes; the empty add sent no notification.
        assertEquals(3, updates.get());

        // New properties replace the entries; clear removes them from the properties.
        final Properties other = new Properties();
        other.setProperty("recent", "/x");
        // From here on the buffer reads from and writes to other, which is why clear removes the
        // key from other rather than from p.
        buffer.getPersistence().update(other);
        assertArrayEquals(new String[] {"/x"}, buffer.getReversed());
        buffer.clear();
        assertEquals(0, buffer.getReversed().length);
        assertNull(other.getProperty("recent"));
        // Loading the new properties and clearing each notify once, so 3 + 2 makes 5.
        assertEquals(5, updates.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNull() {
        new RecentBuffer("recent", new Properties()).add(null);
    }
}
