package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** Persistence: properties handed down a tree of Persistent parts, and kept by each. */
public class PersistenceTest {

    /** A part that records what it was handed. */
    private static final class Part implements Persistent {
        final Persistence persistence = new Persistence(this);
        final List<Properties> seen = new ArrayList<Properties>();

        public void updateFromProperties(final Properties p) {
            seen.add(p);
        }

        public Persistence getPersistence() {
            return persistence;
        }
    }

    @Test
    public void handsPropertiesDownAndKeepsValues() {
        final Part top = new Part();
        final Part child = new Part();
        final Part grandchild = new Part();
        top.persistence.addPersistent(child);
        child.persistence.addPersistent(grandchild);

        // Before any properties are handed down, values are dropped and defaults returned.
        grandchild.persistence.setProperty("k", "lost");
        assertEquals("d", grandchild.persistence.getProperty("k", "d"));

        final Properties p = new Properties();
        top.persistence.update(p);
        assertSame(p, grandchild.seen.get(0));
        assertSame(p, child.seen.get(0));
        grandchild.persistence.setProperty("k", "v");
        assertEquals("v", p.getProperty("k"));
        assertEquals("v", top.persistence.getProperty("k", "d"));

        // Update again hands the same properties to all, but no longer to a removed part.
        top.persistence.removePersistent(child);
        top.persistence.update();
        assertEquals(2, top.seen.size());
        assertEquals(1, grandchild.seen.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNullProperties() {
        new Part().persistence.update(null);
    }
}
