/*
 * Checks three things about State: it delivers updates on the event thread, only for the keys a
 * listener registered, and only when a stored value really changes, with each new registration
 * primed with the current values. It also checks that StateMap converts values by each key's type.
 * Recorder marks any update received off the event thread in the recorded text, so the equality
 * checks also catch delivery on the wrong thread. delivered first flushes the event queue, then
 * reads and empties the record.
 */
package cta.bot_hunter.GUI.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cta.bot_hunter.GUI.interaction.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** State's notifications (on the event thread, of real changes, by interest); StateMap's types. */
public class StateTest {

    /** Records each update it is handed, as text. */
    static final class Recorder implements StateUpdateListener {
        final List<String> seen = new ArrayList<String>();

        public void stateUpdated(final StateMap updates) {
            // The prefix is empty on the event thread, so the expected strings below contain only
            // the update itself.
            seen.add((SwingUtilities.isEventDispatchThread() ? "" : "off the event thread ")
                     + updates);
        }
    }

    /** The recorder's updates once the event thread has delivered them, then forgotten. */
    private static List<String> delivered(final Recorder r) throws Exception {
        // An empty task queued with invokeAndWait returns only after everything queued before it
        // has run, including pending deliveries.
        SwingUtilities.invokeAndWait(() -> { });
        final List<String> seen = new ArrayList<String>(r.seen);
        r.seen.clear();
        return seen;
    }

    @Test
    public void notifiesInterestedListenersOfRealChanges() throws Exception {
        final State state = new State();
        state.updateOne(Key.IS_RUNNING, Boolean.TRUE);
        final Recorder running = new Recorder();
        final Recorder output = new Recorder();
        state.registerInterest(running, Key.IS_RUNNING);
        state.registerInterest(output, Key.OUTPUT_PATH);
        // Registering primes the listener at once with the current value; OUTPUT_PATH was never
        // set, so it is primed with null.
        assertEquals(Arrays.asList("{ IS_RUNNING=true }"), delivered(running)); // primed
        assertEquals(Arrays.asList("{ OUTPUT_PATH=null }"), delivered(output));

        // The text "true" coerces to the stored true value, so nothing changes and running
        // receives nothing.
        state.updateOne(Key.IS_RUNNING, "true"); // the same value, coerced
        state.updateOne(Key.OUTPUT_PATH, new File("/x/p.txt"));
        assertEquals(Arrays.asList(), delivered(running));
        assertEquals(Arrays.asList("{ OUTPUT_PATH=/x/p.txt }"), delivered(output));
        // getCurrent returns the stored value as text, here the file's path.
        assertEquals("/x/p.txt", state.getCurrent(Key.OUTPUT_PATH));

        final Map<Key, String> clear = new HashMap<Key, String>();
        // The null values clear both keys in one call, and a listener interested in both receives
        // them as a single update.
        clear.put(Key.IS_RUNNING, null);
        clear.put(Key.HAVE_COMM, null);
        state.registerInterest(running, Key.HAVE_COMM);
        // Drains the priming update that registering for HAVE_COMM just caused.
        delivered(running);
        state.updateMultiple(clear);
        assertEquals(Arrays.asList("{ IS_RUNNING=null HAVE_COMM=null }"), delivered(running));
        assertEquals(Arrays.asList(), delivered(output));

        // After deregistering, running gets nothing for IS_RUNNING, although it changes from null
        // to true.
        state.deregisterInterest(running);
        state.updateOne(Key.IS_RUNNING, Boolean.TRUE);
        assertEquals(Arrays.asList(), delivered(running));
        // a message differs from every other, even of the same text
        state.registerInterest(output, Key.MOTD);
        delivered(output);
        state.updateOne(Key.MOTD, new Message("hi", 0));
        // Two messages with the same text and number still count as different values, so both
        // updates are delivered.
        state.updateOne(Key.MOTD, new Message("hi", 0));
        assertEquals(2, delivered(output).size());
    }

    @Test
    public void stateMapTypes() {
        final StateMap map = new StateMap();
        // An unset boolean key reads as false.
        assertFalse(map.getBoolean(Key.IS_RUNNING));
        map.set(Key.IS_RUNNING, "TRUE");
        assertTrue(map.getBoolean(Key.IS_RUNNING));
        map.set(Key.INPUT_PATH, Boolean.FALSE);
        // A Boolean stored under a text key is kept as the string "false".
        assertEquals("false", map.getObject(Key.INPUT_PATH));
        map.set(Key.MOTD, new Message("m", 0));
        assertEquals("m", map.get(Key.MOTD));
        try {
            // Setting a plain string on a message key, or reading a message key as a boolean,
            // throws a RuntimeException.
            map.set(Key.MOTD, "text");
            fail("a string is no message");
        } catch (RuntimeException expected) {
        }
        try {
            map.getBoolean(Key.MOTD);
            fail("a message is no boolean");
        } catch (RuntimeException expected) {
        }
    }
}
