package cta.bot_hunter.GUI.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.parser.StatusCode;
import cta.bot_hunter.GUI.tables.StatusTableModel;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The signal-file exchange, the test playing the engine's side: each status answer is read once
 * (the next request waits for its own), a signal waits for the file to be emptied (or drops the
 * stuck one when told), and shutdown waits for the file to go (or removes it when told).
 */
public class LiveSignalFileTest {

    private static ConfigFrame frame;
    private static File sigfile;

    @BeforeClass
    public static void open() throws Exception {
        GuiTestSupport.startDialogWatcher();
        final SharedProperties sp = SharedProperties.getInstance();
        sp.setProperty("sigfile_reach0_polling", "100");
        sp.setProperty("sigfile_reach0_max_tries", "5");
        sp.setProperty("sigfile_disappear_polling", "100");
        sp.setProperty("sigfile_disappear_max_tries", "5");
        sp.setProperty("output_appear_polling", "100");
        sp.setProperty("feedback_wait", "100");
        // a batch configuration: nothing else of the window watches its signal file
        final File dir = GuiTestSupport.makeConfig(
            new File("target/live-signal").getCanonicalFile(), GuiTestSupport.baseKeys(3));
        sigfile = new File(dir, "config/.sigfile_1");
        frame = GuiTestSupport.open(dir);
    }

    private static String read() throws Exception {
        return new String(Files.readAllBytes(sigfile.toPath()), "UTF-8");
    }

    private static void write(final File file, final String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static void waitFor(final String what, final GuiTestSupport.Condition c)
        throws Exception {
        GuiTestSupport.waitFor(what, 10000, c);
    }

    private static String shown(final StatusCode code) throws Exception {
        return GuiTestSupport.onEdt(() -> ((StatusTableModel) GuiTestSupport.find(
            frame.getModePanel().getStatusPanel(), JTable.class).getModel()).getData(code));
    }

    /** Also when stopped and started again while the first thread still waits to send. */
    @Test
    public void eachStatusAnswerIsReadOnce() throws Exception {
        write(sigfile, "pending\n");
        final StatusSignal status = new StatusSignal(frame, false, false);
        status.set_interval(200);
        status.start();
        Thread.sleep(200);
        status.stop();
        status.start();
        Thread.sleep(300); // the first thread ends meanwhile
        write(sigfile, "");
        final Pattern request = Pattern.compile(
            "info delimiter=';' output_name='(.*)' output_spec=\\[\\$info_query_spec\\]\n");
        try {
            for (int round = 1; round <= 3; round++) {
                waitFor("request " + round, () -> sigfile.length() > 0);
                final Matcher m = request.matcher(read());
                assertTrue(read(), m.matches());
                final File output = new File(m.group(1));
                assertFalse("the last answer is gone when the next is asked for",
                            output.exists());
                write(sigfile, "");
                Thread.sleep(300); // the engine takes its time
                write(output, "date;input_records\nd" + round + ";" + round + "\n");
                final String expected = Integer.toString(round);
                waitFor("answer " + round, () -> expected.equals(shown(StatusCode.input_records)));
            }
        } finally {
            status.stop();
            status.join();
        }
    }

    @Test
    public void signalWaitsForEmptyFileAndShutdownForItsRemoval() throws Exception {
        write(sigfile, "pending\n");
        final ShutdownSignal shutdown = new ShutdownSignal(frame, false);
        shutdown.start();
        Thread.sleep(300);
        assertEquals("pending\n", read());
        write(sigfile, "");
        waitFor("the shutdown signal", () -> read().equals("shutdown\n"));
        // the file stays: after the polls the user is asked, and chooses to remove it
        GuiTestSupport.nextChoice = "Remove signal file and continue";
        waitFor("the terminated alert", () -> "BotHunter terminated".equals(GuiTestSupport.onEdt(
            () -> GuiTestSupport.find(frame.getAlertPanel(), JLabel.class).getText())));
        assertFalse(sigfile.exists());
        assertTrue(GuiTestSupport.sawDialog("Timeout of polling for signal file to disappear"));
    }

    @Test
    public void stuckSignalIsDroppedWhenChosen() throws Exception {
        write(sigfile, "pending\n");
        GuiTestSupport.nextChoice = "Delete prior signal and continue";
        final ShutdownSignal shutdown = new ShutdownSignal(frame, false);
        shutdown.start();
        waitFor("the shutdown signal", () -> read().equals("shutdown\n"));
        assertTrue(GuiTestSupport.sawDialog("Timeout of polling for sigfile to reach 0"));
        sigfile.delete();
        shutdown.join();
    }
}
