/*
 * Drives a live run through LiveRunTest's helpers and checks how a run is ended and how the output
 * file is followed. The first test stops a run from the Shutdown menu item, starts it again with
 * Run, then deletes the followed profiles_ files and answers Yes in the dialog that follows;
 * waitEnded confirms both stops. The second test sets IS_RUNNING and OUTPUT_PATH in the runtime
 * State itself instead of starting a run. It then counts live OutputUpdater threads to see how
 * many files are followed at once.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;

import cta.bot_hunter.GUI.interaction.OutputUpdater;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.State;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J6: Shutdown (menu) and the output-file-gone dialog's Yes stop a live run through the signal
 * file; Run is offered again; following the output file ends with it. No dialog watcher here:
 * this class answers its one dialog itself.
 */
public class LiveShutdownTest {

    @BeforeClass
    public static void setUp() {
        // Applied once for the whole class, before either test opens a frame.
        LiveRunTest.shortPolling();
    }

    @After
    public void stopEngines() throws Exception {
        // A fresh LiveRunTest instance serves only to reach its stopEngines, and @After runs even
        // when the test failed.
        new LiveRunTest().stopEngines();
    }

    /** Waits for the engine to end: terminated, no signal file, Run offered, the others not. */
    private static void waitEnded(final ConfigFrame frame, final File dir,
                                  final List<String> alerts) throws Exception {
        // All of these must hold in the same poll: the terminated alert, exactly one entry left in
        // the config directory, Run enabled, and Shutdown and Update Status disabled.
        LiveRunTest.waitFor("the engine to end", () -> alerts.contains("BotHunter terminated")
                && new File(dir, "config").list().length == 1
                && frame.ActionLiveRun.isEnabled() && !frame.ActionLiveShutdown.isEnabled()
                && !frame.ActionLiveUpdateStatus.isEnabled());
        // Clearing makes a second waitEnded in the same test need a new termination alert rather
        // than match the earlier one.
        alerts.clear();
    }

    @Test
    public void shutdownThenOutputFileGone() throws Exception {
        final File dir = LiveRunTest.config("shutdown",
                                            GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
        final ConfigFrame frame = LiveRunTest.started(dir);
        final List<String> alerts = LiveRunTest.alerts(frame);
        LiveRunTest.click(frame.getJMenuBar(), "Shutdown");
        waitEnded(frame, dir, alerts);

        LiveRunTest.click(frame.getToolbarPanel(), "Run");
        LiveRunTest.waitRunning(frame);
        // The deletion below needs OUTPUT_PATH to be set, so the test waits for that first.
        LiveRunTest.waitFor("the output file followed", () ->
            frame.getRuntimeState().getCurrent(cta.bot_hunter.GUI.state.Key.OUTPUT_PATH) != null);
        // Deleting every profiles_ file removes the followed output file, which should bring up
        // the Problem With Output File dialog.
        for (final File f : dir.listFiles())
            if (f.getName().startsWith("profiles_"))
                f.delete();
        // A one-slot array, because the lambda cannot assign a local; it carries the pane found on
        // the EDT out of the poll.
        final JOptionPane[] pane = new JOptionPane[1];
        LiveRunTest.waitFor("the output file dialog", () -> {
                // Windows are scanned on the EDT; returning null keeps the poll going until the
                // dialog shows.
                pane[0] = GuiTestSupport.onEdt(() -> {
                        for (final Window w : Window.getWindows())
                            if (w instanceof JDialog && w.isShowing()
                                && "Problem With Output File".equals(((JDialog) w).getTitle()))
                                return GuiTestSupport.find(w, JOptionPane.class);
                        return null;
                    });
                return pane[0] != null;
            });
        GuiTestSupport.onEdt(() -> {
                // Setting the value answers the dialog as a Yes click would, since no dialog
                // watcher runs in this class.
                pane[0].setValue(JOptionPane.YES_OPTION);
                return null;
            });
        waitEnded(frame, dir, alerts);
    }

    /** The output path cleared and at once set again: the new file is followed until cleared. */
    @Test
    public void outputPathClearedAndSetAgain() throws Exception {
        // Waits out OutputUpdater threads left by the other test, so the counts below start from
        // zero.
        LiveRunTest.waitFor("no output followed", () -> updaters() == 0);
        final File dir = LiveRunTest.config("output", GuiTestSupport.baseKeys(2));
        final File first = new File(dir, "profiles_1.txt");
        final File second = new File(dir, "profiles_2.txt");
        first.createNewFile();
        second.createNewFile();
        final State state = GuiTestSupport.open(dir).getRuntimeState();
        state.updateOne(Key.IS_RUNNING, Boolean.TRUE);
        state.updateOne(Key.OUTPUT_PATH, first.getPath());
        LiveRunTest.waitFor("the first file followed", () -> updaters() == 1);
        // Clearing and setting again back to back, with no wait between, is the case under test.
        state.updateOne(Key.OUTPUT_PATH, null);
        state.updateOne(Key.OUTPUT_PATH, second.getPath());
        // After one second exactly one updater must be alive: not the first file's thread beside
        // the new one, and not none.
        Thread.sleep(1000);
        assertEquals(1, updaters());
        state.updateOne(Key.OUTPUT_PATH, null);
        LiveRunTest.waitFor("no output followed", () -> updaters() == 0);
    }

    /**
     * Counts every live OutputUpdater thread in the whole JVM, not only those belonging to this
     * test's frame.
     */
    private static int updaters() {
        int count = 0;
        for (final Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof OutputUpdater && t.isAlive())
                count++;
        return count;
    }
}
