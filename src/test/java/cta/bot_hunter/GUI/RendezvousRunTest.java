/*
 * Runs a real engine process through the rendezvous file named by rendezvous_file. The window
 * finds the running engine through that file and sends its requests over the connection it offers.
 * Each test builds a configuration under target/rdv and, through started, opens its window and
 * clicks Run. It then waits for the action states that mark a running engine. Every directory used
 * goes into dirs, so the @After method can stop its engines and wait for each rendezvous.point to
 * vanish. outside holds an engine started apart from the window. The static helpers here are also
 * used by RendezvousStateTest, where the test itself plays the engine.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.parser.StatusCode;
import cta.bot_hunter.GUI.tables.StatusTableModel;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11: runs through the rendezvous point (rendezvous_file in the engine configuration), with the
 * engine stand-in in mode 1: Run, status by button and by interval, the input command's stderr,
 * Shutdown, an engine started outside the window, and a batch run while an engine runs.
 */
public class RendezvousRunTest {

    /** Two stderr lines, then an alert a second; one dialog class, so no profile is written. */
    static final String FEED = "input_command=echo feed-err-one >&2; echo feed-err-two >&2; "
        + "while true; do echo 2026-12-18T10:00:00Z 10.0.0.5 egg 192.0.2.8; sleep 1; done";

    /**
     * Set only by startOutside. After each test it is destroyed, before the window's engines are
     * stopped.
     */
    private Process outside;
    /**
     * JUnit 4 makes a new instance for each test method, so this list holds only the current
     * test's directories.
     */
    private final List<File> dirs = new ArrayList<File>();

    @BeforeClass
    public static void setUp() {
        GuiTestSupport.startDialogWatcher();
        GuiTestSupport.useEngine();
        // Sets the value in the shared singleton once, for every test in the class.
        SharedProperties.getInstance().setProperty("sigfile_disappear_polling", "100");
    }

    @After
    public void stopEngines() throws Exception {
        if (outside != null)
            outside.destroy();
        // After the stop request, each directory gets up to 10 s for its engine to remove
        // rendezvous.point, so a test ends only after its engines are gone.
        GuiTestSupport.stopEngines(dirs);
        for (final File dir : dirs)
            GuiTestSupport.waitFor("the engine to end", 10000, new GuiTestSupport.Condition() {
                    public boolean holds() {
                        return !new File(dir, "rendezvous.point").exists();
                    }
                });
    }

    /** A new configuration directory under target/rdv holding the given engine keys. */
    static File config(final String name, final String... keys) throws Exception {
        final File dir = new File("target/rdv/" + name).getCanonicalFile();
        // Emptied first, so no file from an earlier run, such as a leftover rendezvous.point or
        // engine.log, is seen by the new configuration.
        deleteTree(dir);
        return GuiTestSupport.makeConfig(dir, keys);
    }

    /** Mode 1 keys with the rendezvous point, reserved for delay ms before it is published. */
    static String[] liveKeys(final int delay) {
        // delay is in milliseconds. liveKeys(1500) leaves the point reserved long enough for the
        // window to show a remote start.
        return GuiTestSupport.baseKeys(1, FEED, "rendezvous_file=rendezvous.point",
                                       "rendezvous_publish_delay=" + delay);
    }

    /** Opens the configuration the way the start does; its window. */
    static ConfigFrame open(final File dir) throws Exception {
        // The frame is found afterwards by a scan on the EDT for a showing ConfigFrame titled
        // "BotHunter: " plus the directory name. The scan returns null if no such frame is showing
        // at that moment.
        ConfigFrame.OpenConfigFrame(dir.getPath());
        return GuiTestSupport.onEdt(new Callable<ConfigFrame>() {
                public ConfigFrame call() {
                    for (final Frame f : Frame.getFrames())
                        if (f instanceof ConfigFrame && f.isShowing()
                            && f.getTitle().equals("BotHunter: " + dir.getName()))
                            return (ConfigFrame) f;
                    return null;
                }
            });
    }

    /** Clicks the button or menu item with the given text under c. */
    static void click(final Container c, final String text) throws Exception {
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() {
                    final AbstractButton b = button(c, text);
                    // The check runs on the EDT before the click. A disabled button fails the test
                    // instead of making doClick do nothing.
                    assertTrue(text + " enabled", b.isEnabled());
                    b.doClick();
                    return null;
                }
            });
    }

    static AbstractButton button(final Container c, final String text) {
        // A JMenu keeps its items in its popup menu, not among its components, so the search
        // starts there. The search is depth-first and returns the first button whose text matches
        // exactly. JMenus are not entered. A JMenu is itself an AbstractButton, so it can still
        // match by its own text.
        final Container root = c instanceof JMenu ? ((JMenu) c).getPopupMenu() : c;
        for (final java.awt.Component child : root.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container && !(child instanceof JMenu)) {
                final AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static JMenu menu(final ConfigFrame frame, final String name) {
        // Exact text match on the top-level menus. The result is null if none matches.
        final JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (name.equals(bar.getMenu(i).getText()))
                return bar.getMenu(i);
        return null;
    }

    static String alert(final ConfigFrame frame) throws Exception {
        return GuiTestSupport.onEdt(new Callable<String>() {
                public String call() {
                    // The first JLabel under the alert panel holds the alert text. "BotHunter
                    // terminated" and an empty string are among the values the tests wait for.
                    return GuiTestSupport.find(frame.getAlertPanel(), JLabel.class).getText();
                }
            });
    }

    /** The Status table's value for the code, or null. */
    static String status(final ConfigFrame frame, final StatusCode code) throws Exception {
        return GuiTestSupport.onEdt(new Callable<String>() {
                public String call() {
                    final JTable table = GuiTestSupport.find(
                        frame.getModePanel().getStatusPanel(), JTable.class);
                    // getData returns null while the table has no value for the code, so
                    // waitStatus treats a non-null date as the first status having arrived.
                    return ((StatusTableModel) table.getModel()).getData(code);
                }
            });
    }

    static void waitRunning(final ConfigFrame frame) throws Exception {
        GuiTestSupport.waitFor("the window to show the engine running", 15000,
                               new GuiTestSupport.Condition() {
                public boolean holds() {
                    // Running is shown when Shutdown is enabled and Run is disabled. A remote
                    // start shows both disabled, which does not satisfy this. The 15 s limit
                    // covers the process start and the publish delay.
                    return frame.ActionLiveShutdown.isEnabled()
                        && !frame.ActionLiveRun.isEnabled();
                }
            });
    }

    static void waitStatus(final ConfigFrame frame) throws Exception {
        GuiTestSupport.waitFor("a status", 10000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return status(frame, StatusCode.date) != null;
                }
            });
    }

    /** Opens a mode 1 configuration with the point and runs it from the window. */
    private ConfigFrame started(final String name, final String... keys) throws Exception {
        // With no keys, liveKeys(200) is used, so the point is published 200 ms after it is
        // reserved.
        final File dir = config(name, keys.length > 0 ? keys : liveKeys(200));
        dirs.add(dir);
        final ConfigFrame frame = open(dir);
        GuiTestSupport.waitFor("Run offered", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionLiveRun.isEnabled();
                }
            });
        click(frame.getToolbarPanel(), "Run");
        waitRunning(frame);
        return frame;
    }

    private Process startOutside(final File dir, final String... args) throws Exception {
        final List<String> command = new ArrayList<String>();
        // This uses "java" from the PATH and the jar named by the engine.jar system property. It
        // passes noprompt, then any extra arguments, such as the input pipe in
        // batchWhileEngineRuns. The process runs in the configuration directory, and its output
        // and errors go together into engine.log there.
        command.add("java");
        command.add("-jar");
        command.add(System.getProperty("engine.jar"));
        command.add("noprompt");
        for (final String arg : args)
            command.add(arg);
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "engine.log")).start();
    }

    static void deleteTree(final File f) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. The
        // result of delete is ignored, so a file that cannot be removed does not stop the rest.
        final File[] children = f.listFiles();
        if (children != null)
            for (final File child : children)
                deleteTree(child);
        f.delete();
    }

    @Test
    public void run() throws Exception {
        final ConfigFrame frame = started("run");
        // After waitRunning, the point file exists and the window's rendezvous state reads
        // Connected.
        assertTrue(new File(dirs.get(0), "rendezvous.point").exists());
        assertEquals("Connected", frame.getRendezvousPoint().getState());
        waitStatus(frame);
        // input_records is checked only after the date has arrived, in the same status.
        assertNotNull(status(frame, StatusCode.input_records));
    }

    @Test
    public void statusByButton() throws Exception {
        final ConfigFrame frame = started("status");
        waitStatus(frame);
        final String first = status(frame, StatusCode.date);
        Thread.sleep(1100); // the status time counts seconds
        // The second status must carry a different date. Without the sleep above, a refresh within
        // the same second could look unchanged.
        click(frame.getToolbarPanel(), "Refresh Status");
        GuiTestSupport.waitFor("a new status", 5000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return !first.equals(status(frame, StatusCode.date));
                }
            });
    }

    @Test
    public void statusByInterval() throws Exception {
        // Seconds are offered as the interval unit only at the finest log level.
        DebugLogger.getLogger().setLevel(Level.FINEST);
        final ConfigFrame frame;
        try {
            frame = started("interval");
        } finally {
            // The level is reset even if starting fails, so later tests do not see the seconds
            // unit.
            DebugLogger.getLogger().setLevel(Level.OFF);
        }
        waitStatus(frame);
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() {
                    // One unit at an interval of "secs". The unit is found by its text, because
                    // its index depends on the log level.
                    GuiTestSupport.find(frame.getToolbarPanel(), JSpinner.class).setValue(1);
                    final JComboBox unit =
                        GuiTestSupport.find(frame.getToolbarPanel(), JComboBox.class);
                    for (int i = 0; i < unit.getItemCount(); i++)
                        if (unit.getItemAt(i).toString().equals("secs"))
                            unit.setSelectedIndex(i);
                    return null;
                }
            });
        // Collects distinct status dates for up to 6 s, polling every 100 ms, and stops early at
        // 4. At 1 s refreshes with times counted in seconds, 4 distinct values in that window show
        // that the interval drives the refresh.
        final Set<String> times = new HashSet<String>();
        final long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end && times.size() < 4) {
            times.add(status(frame, StatusCode.date));
            Thread.sleep(100);
        }
        assertEquals("status times seen in 6 s at 1 s: " + times, 4, times.size());
    }

    @Test
    public void stderrByButtonAndMenu() throws Exception {
        final ConfigFrame frame = started("stderr");
        // The toolbar button is clicked only after the command has had time to write both lines.
        Thread.sleep(1000); // the input command has written its stderr lines
        click(frame.getToolbarPanel(), "show snort stderr");
        GuiTestSupport.waitFor("the stderr dialog", 10000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("feed-err-two");
                }
            });
        // The full text lists the last 2 lines, each indented by two spaces, in the order the
        // input command wrote them.
        assertTrue(GuiTestSupport.sawDialog(
            "Last 2 lines of output from stderr of snort:\n  feed-err-one\n  feed-err-two"));
        // Cleared so that the next wait can only be satisfied by the dialog opened from the
        // BotHunter menu.
        GuiTestSupport.dialogs.clear();
        click(menu(frame, "BotHunter"), "show snort stderr");
        GuiTestSupport.waitFor("the stderr dialog again", 10000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("feed-err-two");
                }
            });
    }

    @Test
    public void stderrOfferedInMode1Only() throws Exception {
        // A mode 2 configuration with the same rendezvous keys, whose input comes from a file.
        final ConfigFrame frame = started("mode2", GuiTestSupport.baseKeys(
            2, "input_file=live.alerts", "rendezvous_file=rendezvous.point",
            "rendezvous_publish_delay=200"));
        // In mode 2 the menu has no such item, while the toolbar keeps the button but disables it.
        assertNull(button(menu(frame, "BotHunter"), "show snort stderr"));
        assertFalse(button(frame.getToolbarPanel(), "show snort stderr").isEnabled());
    }

    @Test
    public void shutdownThenRunAgain() throws Exception {
        final ConfigFrame frame = started("shutdown");
        click(frame.getToolbarPanel(), "Shutdown");
        GuiTestSupport.waitFor("the engine to end", 10000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return "BotHunter terminated".equals(alert(frame))
                        && frame.ActionLiveRun.isEnabled();
                }
            });
        assertFalse(frame.ActionLiveShutdown.isEnabled());
        // After the engine ends, its rendezvous file is gone.
        assertFalse(new File(dirs.get(0), "rendezvous.point").exists());
        assertEquals(1, new File(dirs.get(0), "config").list().length); // no signal file left
    }

    @Test
    public void startedOutside() throws Exception {
        // The 1500 ms publish delay keeps the point reserved long enough for the window to show
        // the remote start alert.
        final File dir = config("outside", liveKeys(1500));
        dirs.add(dir);
        final ConfigFrame frame = open(dir);
        GuiTestSupport.waitFor("Run offered", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionLiveRun.isEnabled();
                }
            });
        // Started in the configuration directory, so this engine reserves and publishes the same
        // rendezvous.point that the open window watches.
        outside = startOutside(dir);
        GuiTestSupport.waitFor("the remote start alert", 10000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return alert(frame).equals("BotHunter being remotely started")
                        && !frame.ActionLiveRun.isEnabled();
                }
            });
        // While another process starts the engine, neither Run nor Shutdown is offered.
        assertFalse(frame.ActionLiveShutdown.isEnabled());
        waitRunning(frame);
        waitStatus(frame);
    }

    @Test
    public void batchWhileEngineRuns() throws Exception {
        // Mode 3 with a delay of 0, so the point is published as soon as it is reserved.
        final File dir = config("batch", GuiTestSupport.baseKeys(
            3, "rendezvous_file=rendezvous.point", "rendezvous_publish_delay=0"));
        dirs.add(dir);
        // The engine waits for a writer on its input pipe, so it stays running.
        new ProcessBuilder("mkfifo", "pipe.alerts").directory(dir).start().waitFor();
        outside = startOutside(dir, "pipe.alerts");
        GuiTestSupport.waitFor("the point published", 10000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    // A reserved point is an empty file, so a nonzero length shows the address has
                    // been written.
                    return new File(dir, "rendezvous.point").length() > 0;
                }
            });
        final ConfigFrame frame = open(dir);
        final File input = new File(dir, "other.alerts");
        input.createNewFile();
        // Choosing this file as input is what enables the batch Run action.
        GuiTestSupport.nextFile = input;
        click(menu(frame, "File"), "Choose Input…");
        GuiTestSupport.waitFor("Run offered", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionBatchRun.isEnabled();
                }
            });
        // The choice dialog is answered with "Abort action", so the batch run never starts.
        GuiTestSupport.nextChoice = "Abort action";
        click(frame.getToolbarPanel(), "Run");
        GuiTestSupport.waitFor("the choice dialog", 10000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("Persisting Problem?");
                }
            });
        assertTrue(GuiTestSupport.sawDialog("running in batch mode\nfrom some other source."));
        // With the run aborted, no profiles file is written for other.alerts.
        assertFalse(new File(dir, "other.profiles").exists());
    }
}
