package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.swing.JComboBox;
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

    static final List<File> dirs = new ArrayList<File>();

    @BeforeClass
    public static void setUp() {
        GuiTestSupport.startDialogWatcher();
        shortPolling();
    }

    /** The engine stand-in, and polling short enough for tests. */
    static void shortPolling() {
        GuiTestSupport.useEngine();
        final SharedProperties sp = SharedProperties.getInstance();
        for (final String key : new String[] {"sigfile_appear_polling", "sigfile_disappear_polling",
                                              "sigfile_reach0_polling", "output_appear_polling",
                                              "output_update_polling", "feedback_wait"})
            sp.setProperty(key, "200");
        sp.setProperty("output.appear.if.test", "2000");
    }

    /** Ends the engines still running in the test configurations (their signal files name them). */
    @After
    public void stopEngines() throws Exception {
        for (final File dir : dirs)
            for (final String name : new File(dir, "config").list())
                if (name.startsWith(".sigfile_"))
                    new ProcessBuilder("kill", name.substring(9)).start().waitFor();
        dirs.clear();
    }

    /** A new configuration directory target/live/name with the given engine keys. */
    static File config(final String name, final String... keys) throws Exception {
        final File dir = new File("target/live/" + name).getCanonicalFile();
        if (dir.exists())
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        GuiTestSupport.makeConfig(dir, keys);
        new File(dir, "live.alerts").createNewFile();
        dirs.add(dir);
        return dir;
    }

    static void append(final File dir, final String... lines) throws Exception {
        final FileWriter out = new FileWriter(new File(dir, "live.alerts"), true);
        for (final String line : lines)
            out.write("2026-12-18T10:00:00Z " + line + "\n");
        out.close();
    }

    static void write(final File file, final String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Clicks the (enabled) button or menu item with the text in the window. */
    static void click(final Component c, final String text) throws Exception {
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() {
                    assertTrue(text + " enabled", GuiTestSupport.button(c, text).isEnabled());
                    GuiTestSupport.button(c, text).doClick();
                    return null;
                }
            });
    }

    /** The texts the alert line shows from now on. */
    static List<String> alerts(final ConfigFrame frame) {
        final List<String> texts = java.util.Collections.synchronizedList(new ArrayList<String>());
        GuiTestSupport.find(frame.getAlertPanel(), JLabel.class).addPropertyChangeListener(
            "text", new java.beans.PropertyChangeListener() {
                    public void propertyChange(final java.beans.PropertyChangeEvent e) {
                        texts.add((String) e.getNewValue());
                    }
                });
        return texts;
    }

    static StatusTableModel statusModel(final ConfigFrame frame) {
        return (StatusTableModel) GuiTestSupport.find(frame.getModePanel().getStatusPanel(),
                                                      JTable.class).getModel();
    }

    static String status(final ConfigFrame frame, final StatusCode code) throws Exception {
        return GuiTestSupport.onEdt(new Callable<String>() {
                public String call() {
                    return statusModel(frame).getData(code);
                }
            });
    }

    static void waitFor(final String what, final GuiTestSupport.Condition c) throws Exception {
        GuiTestSupport.waitFor(what, 15000, c);
    }

    static void waitRunning(final ConfigFrame frame) throws Exception {
        waitFor("the engine running", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return frame.ActionLiveShutdown.isEnabled() && !frame.ActionLiveRun.isEnabled()
                        && status(frame, StatusCode.date) != null;
                }
            });
    }

    /** Opens the configuration and runs it with the toolbar's Run button. */
    static ConfigFrame started(final File dir) throws Exception {
        final ConfigFrame frame = GuiTestSupport.open(dir);
        click(frame.getToolbarPanel(), "Run");
        waitRunning(frame);
        return frame;
    }

    /** J4: Run from the engine menu; the profiles written stream into the Current tab. */
    @Test
    public void liveRunStreamsProfiles() throws Exception {
        final File dir = config("run", GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
        final ConfigFrame frame = GuiTestSupport.open(dir);
        final List<String> alerts = alerts(frame);
        click(frame.getJMenuBar(), "Run");
        waitFor("the run started alert", new GuiTestSupport.Condition() {
                public boolean holds() {
                    return alerts.contains("BotHunter run started");
                }
            });
        waitRunning(frame);
        append(dir, "10.0.0.5 infect 192.0.2.7", "10.0.0.5 cc 198.51.100.3",
               "10.0.0.6 egg 192.0.2.8", "10.0.0.6 peer 192.0.2.9");
        waitFor("two profiles", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return "Current (2)".equals(frame.getModePanel().getPriorTabs().getTitleAt(0));
                }
            });
        final Component viewer = frame.getModePanel().getProfileViewer();
        final CompoundBorder inner = (CompoundBorder)
            ((CompoundBorder) ((javax.swing.JComponent) viewer.getParent()).getBorder())
            .getInsideBorder();
        assertEquals(" 2 Profiles ", ((TitledBorder) inner.getOutsideBorder()).getTitle());
    }

    /**
     * J5: Refresh Status shows the engine's new figures at once; the interval refreshes, and
     * stops at 0, when Refresh Status still asks once; a row moved keeps its place.
     */
    @Test
    public void statusRefreshIntervalAndRowOrder() throws Exception {
        final File dir = config("status", GuiTestSupport.baseKeys(2, "input_file=live.alerts"));
        DebugLogger.getLogger().setLevel(Level.FINEST); // offers seconds as the unit
        final ConfigFrame frame;
        try {
            frame = started(dir);
        } finally {
            DebugLogger.getLogger().setLevel(Level.OFF);
        }
        append(dir, "10.0.0.5 egg 192.0.2.8", "10.0.0.6 egg 192.0.2.8", "bad");
        Thread.sleep(1100); // the status date counts seconds
        refreshed(frame);
        assertEquals("3", status(frame, StatusCode.input_records));
        assertEquals("2", status(frame, StatusCode.parsed_records));

        setInterval(frame, 1);
        final Set<String> dates = datesIn(frame, 4500);
        assertTrue("refreshes at 1 s: " + dates, dates.size() >= 3);
        setInterval(frame, 0);
        Thread.sleep(500);
        final String last = status(frame, StatusCode.date);
        Thread.sleep(2200);
        assertEquals("no refresh at 0", last, status(frame, StatusCode.date));

        // input_records moved below text_profiles
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() {
                    final StatusTableModel model = statusModel(frame);
                    int from = -1, to = -1;
                    for (int row = 0; row < model.getRowCount(); row++) {
                        if (model.getValueAt(row, 0).equals("Lines read")) from = row;
                        if (model.getValueAt(row, 0).equals("Local bot profiles")) to = row;
                    }
                    model.moveRows(to, new int[] {from});
                    return null;
                }
            });
        final List<String> rows = refreshed(frame);
        assertEquals("Local bot profiles", rows.get(rows.size() - 2));
        assertEquals("Lines read", rows.get(rows.size() - 1));
        setInterval(frame, 1);
        assertTrue("refreshes again at 1 s", datesIn(frame, 2500).size() >= 2);
    }

    /** The status dates shown within ms. */
    private static Set<String> datesIn(final ConfigFrame frame, final long ms) throws Exception {
        final Set<String> dates = new HashSet<String>();
        for (final long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;
             Thread.sleep(100))
            dates.add(status(frame, StatusCode.date));
        dates.remove(null);
        return dates;
    }

    /**
     * J7: a window opened on a configuration whose engine runs finds it and follows it; a stale
     * signal file, empty (no status comes) or not (no engine empties it), offers to remove it.
     */
    @Test
    public void findsRunningEngineOrStaleSignalFile() throws Exception {
        final File dir = config("found", GuiTestSupport.baseKeys(
            1, "input_command=tail -n +1 -f live.alerts", "repository_host=found.example",
            "repository_style=ssl", "want_motd=1", "motd_path=motd.txt"));
        new ProcessBuilder("java", "-jar", System.getProperty("engine.jar"), "noprompt")
            .directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "engine.log")).start();
        waitFor("the engine's signal file", new GuiTestSupport.Condition() {
                public boolean holds() {
                    return new File(dir, "config").list().length == 2;
                }
            });
        final ConfigFrame frame = GuiTestSupport.open(dir);
        waitRunning(frame);
        append(dir, "10.0.0.5 infect 192.0.2.7", "10.0.0.5 cc 198.51.100.3");
        waitFor("the profile", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return "Current (1)".equals(frame.getModePanel().getPriorTabs().getTitleAt(0));
                }
            });
        write(new File(dir, "motd.txt"), "Found\n");
        waitFor("the message of the day", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    final List<String> shown = drawerTexts("found.example");
                    return shown.size() > 3 && shown.get(3).contains("Found");
                }
            });

        for (final String signal : new String[] {"", "shutdown\n"}) {
            final File stale = config("stale" + signal.length(), GuiTestSupport.baseKeys(2));
            final File sigfile = new File(stale, "config/.sigfile_999999");
            write(sigfile, signal);
            GuiTestSupport.nextChoice = "Remove signal file and continue";
            final ConfigFrame staleFrame = GuiTestSupport.open(stale);
            waitFor("Run offered", new GuiTestSupport.Condition() {
                    public boolean holds() {
                        return staleFrame.ActionLiveRun.isEnabled() && !sigfile.exists();
                    }
                });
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
        final File dir = config("repo", GuiTestSupport.baseKeys(
            2, "input_file=live.alerts", "repository_host=repo.example", "repository_port=443",
            "repository_style=ssl", "want_motd=1", "motd_path=%repository%/motd.txt",
            "want_coupon=1", "coupon_path=%repository%/coupon.txt",
            "want_update=1", "update_path=%repository%/update.properties"));
        final ConfigFrame frame = started(dir);
        write(new File(dir, "repo.example/motd.txt"), "Read http://motd.example/a today\n");
        write(new File(dir, "repo.example/coupon.txt"), "Half price\nuntil Friday\n");
        write(new File(dir, "repo.example/update.properties"),
              "upd_package_name=bh-gui\nupd_package_version=2.0\n");
        final List<String> texts = new ArrayList<String>();
        waitFor("the three messages", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    texts.clear();
                    texts.addAll(drawerTexts("repo.example"));
                    return texts.size() == 10;
                }
            });
        assertEquals("MOTD:", texts.get(1));
        assertTrue(texts.get(3), texts.get(3).contains(
            "Read <a href=\"http://motd.example/a\">http://motd.example/a</a> today"));
        assertEquals(messageDate(new File(dir, "repo.example/motd.txt")), texts.get(2));
        assertTrue(texts.get(6), texts.get(6).matches(".*Half price ?<br> ?until Friday.*"));
        assertTrue(texts.get(9), texts.get(9).contains("New bh-gui code version 2.0 is"));
        waitFor("the Update dialog", new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("Update: New bh-gui code version 2.0 is");
                }
            });
        final JLabel button = (JLabel) frame.getAlertPanel().getComponent(1);
        assertEquals("New messages", button.getToolTipText());

        final JEditorPane motd =
            (JEditorPane) drawer("repo.example").getContentPane().getComponent(3);
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() throws Exception {
                    motd.fireHyperlinkUpdate(new HyperlinkEvent(
                        motd, HyperlinkEvent.EventType.ACTIVATED,
                        new URL("http://motd.example/a")));
                    return null;
                }
            });
        waitFor("the browser", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    final File log = new File(System.getenv("BROWSER_LOG"));
                    return log.exists() && new String(Files.readAllBytes(log.toPath()))
                        .contains("http://motd.example/a");
                }
            });
    }

    /** The drawer window whose heading names the repository host. */
    static DrawerWindow drawer(final String host) throws Exception {
        return GuiTestSupport.onEdt(new Callable<DrawerWindow>() {
                public DrawerWindow call() {
                    for (final Window w : Window.getWindows())
                        if (w instanceof DrawerWindow && GuiTestSupport.find(w, JLabel.class)
                            .getText().startsWith("Repository " + host + " through "))
                            return (DrawerWindow) w;
                    return null;
                }
            });
    }

    /** The texts of the drawer's visible parts: heading, then label, date and text per row. */
    static List<String> drawerTexts(final String host) throws Exception {
        final DrawerWindow drawer = drawer(host);
        return GuiTestSupport.onEdt(new Callable<List<String>>() {
                public List<String> call() {
                    final List<String> shown = new ArrayList<String>();
                    for (final Component c : drawer.getContentPane().getComponents())
                        if (c.isVisible())
                            shown.add(c instanceof JEditorPane ? ((JEditorPane) c).getText()
                                      .replaceAll("\\s+", " ") : ((JLabel) c).getText());
                    return shown;
                }
            });
    }

    private static String messageDate(final File file) {
        return new cta.bot_hunter.GUI.interaction.Message("", file.lastModified())
            .dateString(SharedProperties.GetProperty("repmsg_date_fmt"));
    }

    private static void setInterval(final ConfigFrame frame, final int secs) throws Exception {
        GuiTestSupport.onEdt(new Callable<Void>() {
                public Void call() {
                    GuiTestSupport.find(frame.getToolbarPanel(), JComboBox.class)
                        .setSelectedItem(GuiTestSupport.find(frame.getToolbarPanel(),
                                                             JComboBox.class).getItemAt(0));
                    GuiTestSupport.find(frame.getToolbarPanel(), JSpinner.class).setValue(secs);
                    return null;
                }
            });
    }

    /** Clicks Refresh Status, waits for a status with a new date; the rows' descriptions. */
    private static List<String> refreshed(final ConfigFrame frame) throws Exception {
        final String before = status(frame, StatusCode.date);
        click(frame.getToolbarPanel(), "Refresh Status");
        waitFor("a new status", new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    final String now = status(frame, StatusCode.date);
                    return now != null && !now.equals(before);
                }
            });
        return GuiTestSupport.onEdt(new Callable<List<String>>() {
                public List<String> call() {
                    final List<String> rows = new ArrayList<String>();
                    for (int row = 0; row < statusModel(frame).getRowCount(); row++)
                        rows.add((String) statusModel(frame).getValueAt(row, 0));
                    return rows;
                }
            });
    }
}
