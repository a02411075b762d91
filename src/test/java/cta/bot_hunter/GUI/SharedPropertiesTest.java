package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * SharedProperties: values saved by an earlier run over the factory defaults, the PrefsCode
 * defaults for preferences without a value, typed getters, and the update notification.
 */
public class SharedPropertiesTest {

    // A home of its own, with the shared properties of an "earlier run", before SharedProperties
    // loads (after ConfigFrame, as in the program).
    static {
        final File home = new File("target/sharedprops/home").getAbsoluteFile();
        new File(home, ".bh_gui").mkdirs();
        final Properties earlier = new Properties();
        earlier.setProperty("BH.config.dir", "cfg");
        earlier.setProperty("blink_rate", "250");
        try (FileOutputStream out = new FileOutputStream(new File(home, ".bh_gui/shared.properties"))) {
            earlier.store(out, null);
            System.setProperty("user.home", home.getPath());
            Class.forName("cta.bot_hunter.GUI.ConfigFrame");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void layersOfDefaults() {
        final SharedProperties shared = SharedProperties.getInstance();
        assertEquals("cfg", SharedProperties.GetProperty("BH.config.dir"));
        assertEquals("250", SharedProperties.GetProperty("blink_rate"));
        assertEquals(".profiles", SharedProperties.GetProperty("batch.output.postfix"));

        // A preference without a value takes its PrefsCode default, before the caller's.
        assertEquals(PrefsCode.message_display.getDefault(),
                     SharedProperties.GetProperty("message_display", "1"));
        assertEquals(5000, SharedProperties.GetIntProperty("message_display", 1));
        shared.setProperty("message_display", "2000");
        assertEquals("2000", PrefsCode.message_display.getCurrent());
        shared.remove("message_display");
        assertEquals("5000", PrefsCode.message_display.getCurrent());

        // Other keys have no default but the caller's; unparsable values give it too.
        assertNull(SharedProperties.GetProperty("no.such.key"));
        assertEquals("d", SharedProperties.GetProperty("no.such.key", "d"));
        shared.setProperty("some.number", "12x");
        assertEquals(7, SharedProperties.GetIntProperty("some.number", 7));
        assertEquals(7L, SharedProperties.GetLongProperty("some.number", 7L));
        assertEquals(0.5, SharedProperties.GetDoubleProperty("some.number", 0.5), 0);
        assertEquals(true, SharedProperties.GetBooleanProperty("no.such.key", true));
        assertEquals(false, SharedProperties.GetBooleanProperty("some.number", true));
    }

    @Test
    public void notifiesEachListenerOnce() {
        final AtomicInteger calls = new AtomicInteger();
        final SharedPropertiesUpdate listener = () -> calls.incrementAndGet();
        SharedProperties.AddUpdateNotifier(listener);
        SharedProperties.AddUpdateNotifier(listener);
        SharedProperties.UpdateNotify();
        assertEquals(1, calls.get());
        SharedProperties.DeleteUpdateNotifier(listener);
        SharedProperties.UpdateNotify();
        assertEquals(1, calls.get());
    }
}
