/*
 * Gives a configuration window output files in the engine's profile format and checks how it opens
 * them as prior runs: through File > Open Prior Run… and its chooser, directly through
 * openPriorRun, and again from the recent list. The public helpers build profile text, write files
 * and create a live configuration directory. The test sets GuiTestSupport.nextFile only once the
 * chooser shows. The prior run then appears as the second tab of the mode panel's PriorTabs.
 */
package cta.bot_hunter.GUI.actions;

import static cta.bot_hunter.GUI.GuiTestSupport.button;
import static cta.bot_hunter.GUI.GuiTestSupport.onEdt;
import static cta.bot_hunter.GUI.GuiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.panels.PriorTabs;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J8: File > Open Prior Run... offers the output files of the configuration; the chosen one opens
 * in a tab named after its %dt part with its profile count; Close Tab and Recent Prior Runs.
 */
public class BatchOpenPriorTest {

    /** Two profiles in the engine's output format. */
    public static final String PROFILES = profile("1.05", "10.0.0.5") + profile("0.70", "10.0.0.7");

    /**
     * One profile record ending in the separator line; two records joined give a file of two
     * profiles, shown as "(2)" in the tab title.
     */
    public static String profile(final String score, final String target) {
        return "Score: " + score + "\nInfected Target: " + target + "\n"
            + "Infector List: 192.0.2.7(1)\nEgg Source List: <unobserved>\n"
            + "Observed Start: 12/18/2026 10:00:00.000 UTC\nReport End: 12/18/2026 10:02:00.000 UTC\n"
            + "==== SEPARATOR ====\n";
    }

    /**
     * FileWriter uses the platform's default encoding; the file is returned so a call can be
     * written inline.
     */
    public static File write(final File file, final String text) throws Exception {
        final FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }

    /** A live configuration (input_source=2, not run) under target/batch-prior. */
    public static File liveConfig(final String name) throws Exception {
        // The canonical path is needed so the directory compares equal to the chooser's current
        // directory later.
        final File dir = new File("target/batch-prior/" + name).getCanonicalFile();
        return GuiTestSupport.makeConfig(dir, GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
    }

    @Test
    public void openPriorRunThenCloseAndRecent() throws Exception {
        GuiTestSupport.startDialogWatcher();
        final File dir = liveConfig("prior");
        // Only the file named like the configured output file passes the chooser's filter, checked
        // below against other.txt; its time-stamp part becomes the tab title.
        final File prior = write(new File(dir, "profiles_20261217-101010.txt"), PROFILES);
        final File other = write(new File(dir, "other.txt"), PROFILES);
        final ConfigFrame frame = GuiTestSupport.open(dir);

        // invokeLater, because the click opens a modal chooser that would keep a synchronous onEdt
        // call from returning; the test thread polls for it instead.
        SwingUtilities.invokeLater(() -> button(frame.getRootPane().getJMenuBar(),
                                                "Open Prior Run…").doClick());
        final AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        // Every showing dialog is searched for a JFileChooser; when several match, the last one
        // found wins.
        waitFor("the chooser", 5000, () -> onEdt(() -> {
                for (final Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        chooser.set(GuiTestSupport.find(w, JFileChooser.class));
                return chooser.get() != null;
            }));
        assertEquals(dir, chooser.get().getCurrentDirectory());
        assertTrue(chooser.get().accept(prior));
        assertFalse(chooser.get().accept(other));
        GuiTestSupport.nextFile = prior;

        final PriorTabs tabs = frame.getModePanel().getPriorTabs();
        // A tab is already there, so the prior run is expected at index 1, titled with its
        // time-stamp part and profile count 2.
        waitFor("the prior tab", 5000, () -> onEdt(
                () -> tabs.getTabCount() == 2 && tabs.getTitleAt(1).equals("20261217-101010 (2)")));
        // Close Tab sits inside the tab's own component, so the button is looked up in the
        // selected tab; afterwards one tab is left.
        onEdt(() -> {
                button(tabs.getSelectedComponent(), "Close Tab").doClick();
                return null;
            });
        assertEquals(1, (int) onEdt(() -> tabs.getTabCount()));

        // The Recent Prior Runs entry is the menu item labelled with the file's full path;
        // clicking it reopens the same tab.
        onEdt(() -> {
                button(frame.getRootPane().getJMenuBar(), prior.getPath()).doClick();
                return null;
            });
        waitFor("the recent prior tab", 5000, () -> onEdt(
                () -> tabs.getTabCount() == 2 && tabs.getTitleAt(1).equals("20261217-101010 (2)")));
    }

    /** An output file name without %dt: the tab keeps the whole file name. */
    @Test
    public void priorNamedWithoutTimeStamp() throws Exception {
        final File dir = GuiTestSupport.makeConfig(
            new File("target/batch-prior/fixed").getCanonicalFile(),
            GuiTestSupport.baseKeys(2, "input_file=live.alerts", "output_text_fn=profiles.txt"));
        final File prior = write(new File(dir, "profiles.txt"), PROFILES);
        final ConfigFrame frame = GuiTestSupport.open(dir);
        onEdt(() -> {
                // openPriorRun is called directly on the event thread, skipping the chooser; with
                // no %dt in output_text_fn, the whole file name becomes the title.
                frame.openPriorRun(prior.getPath());
                return null;
            });
        final PriorTabs tabs = frame.getModePanel().getPriorTabs();
        waitFor("the prior tab", 5000, () -> onEdt(
                () -> tabs.getTabCount() == 2 && tabs.getTitleAt(1).equals("profiles.txt (2)")));
    }
}
