/*
 * Runs live engine sessions end to end. Each test writes a configuration under target/live whose
 * engine reads alerts appended to live.alerts, opens it in a ConfigFrame, and starts the engine
 * jar named by engine.jar or finds one already running. It then polls until the GUI shows what the
 * engine did. setUp starts the dialog watcher and shortens the GUI's polling properties once for
 * the class. config records each directory in dirs, so that the @After method can kill any engine
 * left running, by the process id in its signal file name, before clearing the list. Helpers read
 * Swing state through GuiTestSupport.onEdt, and waitFor gives each condition 15000 ms.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.interaction.Message;
import cta.bot_hunter.GUI.panels.DrawerWindow;
import cta.bot_hunter.GUI.parser.StatusCode;
import cta.bot_hunter.GUI.tables.StatusTableModel;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4, J5, J7 and J10: live runs through the signal file (no rendezvous point) with the engine
 * stand-in: the Current tab streams profiles, the Status table and its refreshing, finding an
 * engine already running (or its stale signal file), and the repository messages in the drawer.
 */
public class LiveRunTest {

    /**
     * Filled by config and emptied after each test, so stopEngines only touches the current test's
     * directories.
     */
    static final List<File> dirs = new ArrayList<File>();

    @BeforeClass
    public static void setUp() {
        // startDialogWatcher returns at once if a watcher already runs, so calling it from several
        // test classes starts only one thread.
        GuiTestSupport.startDialogWatcher();
        shortPolling();
    }

    /** The engine stand-in, and polling short enough for tests. */
    static void shortPolling() {
        GuiTestSupport.useEngine();
        // Every polling and wait key gets the same value, 200. The conditions in this class are
        // rechecked every 100 ms and give up after 15000 ms.
        for (final String key : new String[] {"sigfile_appear_polling", "sigfile_disappear_polling",
                                              "sigfile_reach0_polling", "output_appear_polling",
                                              "output_update_polling", "feedback_wait"})
            SharedProperties.getInstance().setProperty(key, "200");
        SharedProperties.getInstance().setProperty("output.appear.if.test", "2000");
    }

    /** Ends the engines still running in the test configurations (their signal files name them). */
    @After
    public void stopEngines() throws Exception {
        // The process id is the text after ".sigfile_" in each config directory. Clearing dirs
        // afterwards keeps the next test from killing those ids again.
        GuiTestSupport.stopEngines(dirs);
        dirs.clear();
    }

    /** A new configuration directory target/live/name with the engine keys and live.alerts. */
    static File config(final String name, final String... keys) throws Exception {
        final File dir = new File("target/live/" + name).getCanonicalFile();
        // The old directory is removed first, so signal files or output from an earlier run cannot
        // be picked up by the new window.
        new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        GuiTestSupport.makeConfig(dir, keys);
        // An empty alert file exists from the start, so the engine has something to read or tail
        // before any alert is appended.
        new File(dir, "live.alerts").createNewFile();
        dirs.add(dir);
        return dir;
    }

    static void append(final File dir, final String... alerts) throws Exception {
        // true opens in append mode, so each call adds lines after what the engine may already
        // have read; each alert gets the same fixed timestamp prefix and its own newline.
        final FileWriter out = new FileWriter(new File(dir, "live.alerts"), true);
        for (final String alert : alerts)
            out.write("2026-12-18T10:00:00Z " + alert + "\n");
        out.close();
    }

    static void write(final File file, final String text) throws Exception {
        // Parent directories such as dir/repo.example are created, and the file is then
        // overwritten whole.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Clicks the (enabled) button or menu item with the text under c. */
    static void click(final Component c, final String text) throws Exception {
        GuiTestSupport.onEdt(() -> {
                // A disabled button fails this assertion on the event thread, and invokeAndWait
                // rethrows it wrapped in InvocationTargetException; a button that is not found
                // gives a NullPointerException instead.
                assertTrue(text + " enabled", GuiTestSupport.button(c, text).isEnabled());
                GuiTestSupport.button(c, text).doClick();
                return null;
            });
    }

    /** The texts the alert line shows from now on. */
    static List<String> alerts(final ConfigFrame frame) {
        // Synchronized because the listener adds on the event thread while the test reads from its
        // own thread. Only changes after this call are recorded, so attach it before the action it
        // should observe.
        final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
        GuiTestSupport.find(frame.getAlertPanel(), JLabel.class)
            .addPropertyChangeListener("text", e -> texts.add((String) e.getNewValue()));
        return texts;
    }

    static StatusTableModel statusModel(final ConfigFrame frame) {
        // Takes the first JTable under the status panel and assumes its model is a
        // StatusTableModel.
        return (StatusTableModel) GuiTestSupport.find(frame.getModePanel().getStatusPanel(),
                                                      JTable.class).getModel();
    }

    static String status(final ConfigFrame frame, final StatusCode code) throws Exception {
        // getData is null until a status has arrived, which waitRunning and datesIn both rely on.
        return GuiTestSupport.onEdt(() -> statusModel(frame).getData(code));
    }

    static void waitFor(final String what, final GuiTestSupport.Condition c) throws Exception {
        GuiTestSupport.waitFor(what, 15000, c);
    }

    static void waitRunning(final ConfigFrame frame) throws Exception {
        // Running means Shutdown enabled, Run disabled and a dated status received; the button
        // states alone could hold before the engine has reported anything.
        waitFor("the engine running", () -> frame.ActionLiveShutdown.isEnabled()
                && !frame.ActionLiveRun.isEnabled() && status(frame, StatusCode.date) != null);
    }

    /** Opens the configuration and runs it with the toolbar's Run button. */
    static ConfigFrame started(final File dir) throws Exception {
        final ConfigFrame frame = GuiTestSupport.open(dir);
        click(frame.getToolbarPanel(), "Run");
        waitRunning(frame);
        return frame;
    }

    static void waitTab(final ConfigFrame frame, final String title) throws Exception {
        // The title carries the profile count, for example "Current (2)". Only index 0 is checked,
        // so the Current tab must come first.
        waitFor("tab " + title,
                () -> title.equals(frame.getModePanel().getPriorTabs().getTitleAt(0)));
    }

    /** J4: Run from the engine menu; the profiles written stream into the Current tab. */
    @Test
    public void liveRunStreamsProfiles() throws Exception {
        // input_source 2 reads live.alerts from the configuration directory, which config created
        // empty.
        final File dir = config("run", GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
        final ConfigFrame frame = GuiTestSupport.open(dir);
        // The listener goes on before Run is clicked, so the start alert cannot be missed.
        final List<String> alerts = alerts(frame);
        click(frame.getJMenuBar(), "Run");
        waitFor("the run started alert", () -> alerts.contains("BotHunter run started"));
        waitRunning(frame);
        append(dir, "10.0.0.5 infect 192.0.2.7", "10.0.0.5 cc 198.51.100.3",
               "10.0.0.6 egg 192.0.2.8", "10.0.0.6 peer 192.0.2.9");
        waitTab(frame, "Current (2)");
        final JComponent titled = (JComponent) frame.getModePanel().getProfileViewer().getParent();
        // The viewer's parent has a compound border whose inside border is compound again. The
        // outside part of that is the TitledBorder, whose title is padded with spaces.
        final CompoundBorder inner =
            (CompoundBorder) ((CompoundBorder) titled.getBorder()).getInsideBorder();
        assertEquals(" 2 Profiles ", ((TitledBorder) inner.getOutsideBorder()).getTitle());
    }

    /**
     * J5: Refresh Status shows the engine's new figures at once; the interval refreshes, stops at
     * 0 (Refresh Status still asks once) and resumes; a row moved keeps its place.
     */
    @Test
    public void statusRefreshIntervalAndRowOrder() throws Exception {
        final File dir = config("status", GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
        DebugLogger.getLogger().setLevel(Level.FINEST); // offers seconds as the unit
        final ConfigFrame frame;
        try {
            frame = started(dir);
        } finally {
            // The reset is in finally, so the level returns to OFF even if starting throws.
            DebugLogger.getLogger().setLevel(Level.OFF);
        }
        // Three lines, the last one unparseable, so input_records should reach 3 and
        // parsed_records 2.
        append(dir, "10.0.0.5 egg 192.0.2.8", "10.0.0.6 egg 192.0.2.8", "bad");
        // Without this pause the next status could carry the same date string, and refreshed would
        // wait out its whole timeout.
        Thread.sleep(1100); // the status date counts seconds
        refreshed(frame);
        assertEquals("3", status(frame, StatusCode.input_records));
        assertEquals("2", status(frame, StatusCode.parsed_records));

        setInterval(frame, 1);
        // At a 1 s interval, a 4500 ms window should show at least three distinct dates.
        assertTrue("refreshes at 1 s", datesIn(frame, 4500).size() >= 3);
        setInterval(frame, 0);
        // Lets any refresh already due finish before counting, so the next window measures only
        // the 0 setting.
        Thread.sleep(500);
        assertEquals("no refresh at 0", 1, datesIn(frame, 2200).size());

        GuiTestSupport.onEdt(() -> { // Lines read moved below Local bot profiles
                final StatusTableModel model = statusModel(frame);
                final List<Object> rows = new ArrayList<Object>();
                for (int row = 0; row < model.getRowCount(); row++)
                    rows.add(model.getValueAt(row, 0));
                // The row indexes are looked up from the column 0 descriptions, so the move does
                // not depend on the table's starting order.
                model.moveRows(rows.indexOf("Local bot profiles"),
                               new int[] {rows.indexOf("Lines read")});
                return null;
            });
        // The refresh must keep the moved order: the last two descriptions read Local bot
        // profiles, then Lines read.
        final List<String> rows = refreshed(frame);
        assertEquals("[Local bot profiles, Lines read]",
                     rows.subList(rows.size() - 2, rows.size()).toString());
        setInterval(frame, 1);
        // Two dates within 2500 ms show the timer started again after being stopped at 0.
        assertTrue("refreshes again at 1 s", datesIn(frame, 2500).size() >= 2);
    }

    /** The status dates shown within ms. */
    private static Set<String> datesIn(final ConfigFrame frame, final long ms) throws Exception {
        final Set<String> dates = new HashSet<String>();
        // The loop's update clause sleeps 100 ms, giving about ms/100 samples; the Set keeps only
        // distinct dates.
        for (final long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;
             Thread.sleep(100))
            dates.add(status(frame, StatusCode.date));
        // Samples taken before any status arrived are null and are not dates.
        dates.remove(null);
        return dates;
    }

    /** Sets Refresh every: to the number of seconds (the first unit offered). */
    private static void setInterval(final ConfigFrame frame, final int secs) throws Exception {
        GuiTestSupport.onEdt(() -> {
                // The first JComboBox in the toolbar is taken as the unit and the first JSpinner
                // as the count; the unit is set before the value.
                final JComboBox unit = GuiTestSupport.find(frame.getToolbarPanel(),
                                                           JComboBox.class);
                unit.setSelectedItem(unit.getItemAt(0));
                GuiTestSupport.find(frame.getToolbarPanel(), JSpinner.class).setValue(secs);
                return null;
            });
    }

    /** Clicks Refresh Status, waits for a status with a new date; the rows' descriptions. */
    private static List<String> refreshed(final ConfigFrame frame) throws Exception {
        // The date before the click is remembered, so the wait accepts only a status newer than
        // it.
        final String before = status(frame, StatusCode.date);
        click(frame.getToolbarPanel(), "Refresh Status");
        waitFor("a new status", () -> {
                final String now = status(frame, StatusCode.date);
                return now != null && !now.equals(before);
            });
        return GuiTestSupport.onEdt(() -> {
                final List<String> rows = new ArrayList<String>();
                // Column 0 holds each row's description.
                for (int row = 0; row < statusModel(frame).getRowCount(); row++)
                    rows.add((String) statusModel(frame).getValueAt(row, 0));
                return rows;
            });
    }

    /**
     * J7: a window opened on a configuration whose engine runs finds it and follows it; a stale
     * signal file, empty (no status comes) or not (no engine empties it), offers to remove it.
     */
    @Test
    public void findsRunningEngineOrStaleSignalFile() throws Exception {
        // input_source 1 runs tail -n +1 -f, which reads live.alerts from its first line and
        // follows appends. motd_path is relative, so motd.txt lives in the configuration
        // directory.
        final File dir = config("found", GuiTestSupport.baseKeys(
            1, "input_command=tail -n +1 -f live.alerts", "repository_host=found.example",
            "repository_style=ssl", "want_motd=1", "motd_path=motd.txt"));
        // The engine is started outside the GUI, in the configuration directory, with errors
        // merged into engine.log, so the window must find it rather than start it.
        new ProcessBuilder("java", "-jar", System.getProperty("engine.jar"), "noprompt")
            .directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "engine.log")).start();
        // makeConfig writes only engine.properties into config, so a second entry there is the
        // engine's signal file.
        waitFor("the engine's signal file", () -> new File(dir, "config").list().length == 2);
        final ConfigFrame frame = GuiTestSupport.open(dir);
        waitRunning(frame);
        append(dir, "10.0.0.5 infect 192.0.2.7", "10.0.0.5 cc 198.51.100.3");
        waitTab(frame, "Current (1)");
        write(new File(dir, "motd.txt"), "Found\n");
        // Visible parts run heading, label, date, text, so index 3 is the message body.
        waitFor("the message of the day", () -> drawerTexts("found.example").size() > 3
                && drawerTexts("found.example").get(3).contains("Found"));

        // The empty file and the "shutdown\n" file give signal lengths 0 and 9, so the directories
        // are stale0 and stale9.
        for (final String signal : new String[] {"", "shutdown\n"}) {
            final File stale = config("stale" + signal.length(), GuiTestSupport.baseKeys(2));
            // The file is named like an engine's signal file, but no engine started in this test
            // wrote it.
            final File sigfile = new File(stale, "config/.sigfile_999999");
            write(sigfile, signal);
            // The watcher selects the radio button with this text in the next option pane before
            // closing it, and then resets nextChoice.
            GuiTestSupport.nextChoice = "Remove signal file and continue";
            final ConfigFrame staleFrame = GuiTestSupport.open(stale);
            // Run enabled and the file gone together show that the removal choice was taken.
            waitFor("Run offered", () -> staleFrame.ActionLiveRun.isEnabled() && !sigfile.exists());
            // An empty file is reported as "Cannot Obtain Status" and a non-empty one as "Existing
            // Signal File".
            assertTrue(GuiTestSupport.sawDialog(signal.isEmpty() ? "Cannot Obtain Status"
                                                : "Existing Signal File"));
        }
    }

    /**
     * J10: the message of the day, coupon and release notice written while the engine runs show
     * in the drawer with their dates and links; the drawer button blinks; the Update dialog.
     */
    @Test
    public void repositoryMessagesInDrawer() throws Exception {
        // The test later writes the three files under dir/repo.example, where the %repository%
        // paths are expected to resolve.
        final File dir = config("repo", GuiTestSupport.baseKeys(
            2, "input_file=live.alerts", "repository_host=repo.example", "repository_port=443",
            "repository_style=ssl", "want_motd=1", "motd_path=%repository%/motd.txt",
            "want_coupon=1", "coupon_path=%repository%/coupon.txt",
            "want_update=1", "update_path=%repository%/update.properties"));
        final ConfigFrame frame = started(dir);
        final File motd = new File(dir, "repo.example/motd.txt");
        write(motd, "Read http://motd.example/a today\nSee http://motd.example/b\nsoon\n");
        write(new File(dir, "repo.example/coupon.txt"), "Half price\nuntil Friday\n");
        write(new File(dir, "repo.example/update.properties"),
              "upd_package_name=bh-gui\nupd_package_version=2.0\n");
        final List<String> texts = new ArrayList<String>();
        waitFor("the three messages", () -> {
                texts.clear();
                texts.addAll(drawerTexts("repo.example"));
                // 10 visible parts: the heading plus label, date and text for each of the three
                // messages.
                return texts.size() == 10;
            });
        assertEquals("MOTD:", texts.get(1));
        // The expected date is the motd file's modification time, formatted with repmsg_date_fmt.
        assertEquals(new Message("", motd.lastModified())
                     .dateString(SharedProperties.GetProperty("repmsg_date_fmt")), texts.get(2));
        assertTrue(texts.get(3), texts.get(3).contains(
            "Read <a href=\"http://motd.example/a\">http://motd.example/a</a> today"));
        // URLs become links and line breaks become <br>; the optional spaces allow for the
        // whitespace collapsed in drawerTexts.
        assertTrue(texts.get(3), texts.get(3).matches(
            ".*See <a href=\"http://motd.example/b\">http://motd.example/b</a> ?<br> ?soon.*"));
        assertTrue(texts.get(6), texts.get(6).matches(".*Half price ?<br> ?until Friday.*"));
        assertTrue(texts.get(9), texts.get(9).contains("New bh-gui code version 2.0 is"));
        waitFor("the Update dialog",
                () -> GuiTestSupport.sawDialog("Update: New bh-gui code version 2.0 is"));
        assertEquals("New messages",
                     ((JLabel) frame.getAlertPanel().getComponent(1)).getToolTipText());

        final JEditorPane pane =
            (JEditorPane) drawer("repo.example").getContentPane().getComponent(3);
        GuiTestSupport.onEdt(() -> {
                // The hyperlink event is fired directly instead of clicking, and the browser log
                // must then record the URL.
                pane.fireHyperlinkUpdate(new HyperlinkEvent(
                    pane, HyperlinkEvent.EventType.ACTIVATED, new URL("http://motd.example/a")));
                return null;
            });
        final File log = new File(System.getenv("BROWSER_LOG"));
        waitFor("the browser", () -> log.exists() && new String(
            Files.readAllBytes(log.toPath())).contains("http://motd.example/a"));
    }

    /** The drawer window whose heading names the repository host. */
    static DrawerWindow drawer(final String host) throws Exception {
        return GuiTestSupport.onEdt(() -> {
                // The first JLabel in each DrawerWindow is taken as its heading; the method
                // returns null when no drawer names the host.
                for (final Window w : Window.getWindows())
                    if (w instanceof DrawerWindow && GuiTestSupport.find(w, JLabel.class)
                        .getText().startsWith("Repository " + host + " through "))
                        return (DrawerWindow) w;
                return null;
            });
    }

    /** The texts of the drawer's visible parts: heading, then label, date and text per row. */
    static List<String> drawerTexts(final String host) throws Exception {
        final DrawerWindow drawer = drawer(host);
        return GuiTestSupport.onEdt(() -> {
                final List<String> shown = new ArrayList<String>();
                for (final Component c : drawer.getContentPane().getComponents())
                    if (c.isVisible())
                        shown.add(c instanceof JEditorPane ? ((JEditorPane) c).getText()
                                  .replaceAll("\\s+", " ") : ((JLabel) c).getText());
                return shown;
            });
    }
}
