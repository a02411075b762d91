package cta.bot_hunter.GUI.interaction;

import static cta.bot_hunter.GUI.GuiTestSupport.button;
import static cta.bot_hunter.GUI.GuiTestSupport.onEdt;
import static cta.bot_hunter.GUI.GuiTestSupport.sawDialog;
import static cta.bot_hunter.GUI.GuiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.panels.InputTabs;
import cta.bot_hunter.GUI.state.Key;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J3: a batch run (input_source=3) from the input field and the engine menu's Run, the tab it
 * fills, Close Tab and Recent Inputs; engine ERROR: lines, a missing output file and a signal
 * file left behind.
 */
public class BatchRunTest {

    /** Two victims with two dialog classes each: two profiles. */
    static final String ALERTS = "2026-12-18T10:00:00Z 10.0.0.5 infect 192.0.2.7\n"
        + "2026-12-18T10:01:00Z 10.0.0.5 egg 192.0.2.8\n"
        + "2026-12-18T10:02:00Z 10.0.0.7 cc 198.51.100.3\n"
        + "2026-12-18T10:03:00Z 10.0.0.7 peer 203.0.113.9\n";

    @BeforeClass
    public static void setUp() {
        GuiTestSupport.startDialogWatcher();
        GuiTestSupport.useEngine();
        SharedProperties.getInstance().setProperty("feedback_wait", "300");
        SharedProperties.getInstance().setProperty("sigfile_disappear_polling", "100");
    }

    /** A batch configuration under target/batch-run with the input in.alerts holding text. */
    static File config(final String name, final String text, final String... keys)
        throws Exception {
        final File dir = new File("target/batch-run/" + name).getCanonicalFile();
        GuiTestSupport.makeConfig(dir, GuiTestSupport.baseKeys(3, keys));
        write(new File(dir, "in.alerts"), text);
        return dir;
    }

    static void write(final File file, final String text) throws Exception {
        final FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    /** Types the path into the input field; its colour. */
    static Color type(final ConfigFrame frame, final String path) throws Exception {
        return onEdt(() -> {
                final JTextField field = inputField(frame);
                field.setText(path);
                return field.getForeground();
            });
    }

    static JTextField inputField(final ConfigFrame frame) {
        for (final java.awt.Component c : frame.getChoosingPanel().getComponents())
            if (c instanceof JTextField && ((JTextField) c).isEditable())
                return (JTextField) c;
        return null;
    }

    /** Clicks the engine menu's Run once it is offered. */
    static void run(final ConfigFrame frame) throws Exception {
        waitFor("Run offered", 5000, () -> frame.ActionBatchRun.isEnabled());
        onEdt(() -> {
                button(frame.getRootPane().getJMenuBar(), "Run").doClick();
                return null;
            });
    }

    /** Waits for the run to end; the input tabs. */
    static InputTabs finished(final ConfigFrame frame) throws Exception {
        waitFor("the run to end", 15000,
                () -> frame.getRuntimeState().getCurrent(Key.IS_RUNNING) == null);
        return frame.getModePanel().getInputTabs();
    }

    @Test
    public void runFillsTabThenCloseAndRecent() throws Exception {
        final File dir = config("good", ALERTS);
        final ConfigFrame frame = GuiTestSupport.open(dir);
        final String input = new File(dir, "in.alerts").getPath();
        assertEquals(Color.red, type(frame, input.substring(0, input.length() - 1)));
        assertEquals(Color.black, type(frame, input));
        run(frame);
        final InputTabs tabs = finished(frame);
        waitFor("the profiles", 5000, () -> onEdt(() -> tabs.getTitleAt(0)).equals("in.alerts (2)"));
        assertEquals(input, tabs.getToolTipTextAt(0));

        onEdt(() -> {
                button(tabs, "Close Tab").doClick();
                return null;
            });
        assertEquals(0, (int) onEdt(() -> tabs.getTabCount()));
        onEdt(() -> {
                button(frame.getRootPane().getJMenuBar(), input).doClick();
                return null;
            });
        waitFor("the recent input in the field", 5000,
                () -> onEdt(() -> inputField(frame).getText()).equals(input));
    }

    /** An ERROR: line is shown; a missing output file is shown and drops the tab. */
    @Test
    public void errorLineAndMissingOutput() throws Exception {
        final File dir = config("errors", ALERTS + "2026-12-18T10:04:00Z 10.0.0.9 bad\n");
        final ConfigFrame frame = GuiTestSupport.open(dir);
        type(frame, new File(dir, "in.alerts").getPath());
        run(frame);
        waitFor("the ERROR: dialog", 10000, () -> sawDialog("ERROR:") && sawDialog("line 5"));
        assertEquals(1, finished(frame).getTabCount());

        // The engine now writes in.other: the in.profiles left behind must not be read.
        GuiTestSupport.makeConfig(dir, GuiTestSupport.baseKeys(3, "batch_output_postfix=.other"));
        write(new File(dir, "in.alerts"), ALERTS);
        write(new File(dir, "in.profiles"), "Score: 1.0\n==== SEPARATOR ====\n");
        run(frame);
        waitFor("the missing output dialog", 10000, () -> sawDialog("in.profiles\nnot found"));
        assertEquals(0, finished(frame).getTabCount());
        assertTrue(new File(dir, "in.other").exists());
    }

    /** A signal file left behind: shutdown first, then remove it; the run goes on. */
    @Test
    public void sigfileLeftBehind() throws Exception {
        final File dir = config("sigfile", ALERTS);
        final File sigfile = new File(dir, "config/.sigfile_x");
        sigfile.createNewFile();
        final ConfigFrame frame = GuiTestSupport.open(dir);
        type(frame, new File(dir, "in.alerts").getPath());
        GuiTestSupport.nextChoice = ErrorMsg.CHOICES[1]; // shutdown
        run(frame);
        waitFor("the choice dialog", 10000,
                () -> sawDialog("existing signal file") && GuiTestSupport.nextChoice == null);
        waitFor("the shutdown signal", 5000, () -> sigfile.length() > 0);
        GuiTestSupport.nextChoice = "Remove signal file and continue";
        final InputTabs tabs = finished(frame);
        waitFor("the profiles", 5000, () -> onEdt(() -> tabs.getTitleAt(0)).equals("in.alerts (2)"));
        assertFalse(sigfile.exists());
        assertFalse(GuiTestSupport.dialogs.toString(),
                    sawDialog("Interrupted") || sawDialog("Couldn't obtain feedback"));
    }
}
