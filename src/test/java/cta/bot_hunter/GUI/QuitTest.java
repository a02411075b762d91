/*
 * Checks that ending the program, either by the Quit menu item or by closing its last window, ends
 * the JVM and saves the properties. Each end runs Session in a child JVM with its own user.home,
 * against a freshly built configuration. The test then reads the files the child left under that
 * home: the shared one and the one named after the configuration path. Session makes its choices
 * on the EDT and opens the prior run file written by config. It waits until the persistence
 * properties show the prior run and the bounds, and only then ends. An exit code of 0 therefore
 * shows that the program ended the JVM itself, before Session's own fallback exit with 3.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;

import org.junit.Test;

import cta.bot_hunter.GUI.panels.DrawerLabel;
import cta.bot_hunter.GUI.tables.ProfileTable;

/**
 * J18: File > Quit, or closing the last window, ends the program (run in a child JVM) and saves
 * the shared properties and those of the configuration.
 */
public class QuitTest {

    /** A live configuration with a prior run file, under target/name. */
    static File config(final String name) throws Exception {
        // The canonical form keeps one spelling of the path in three places: the path passed to
        // the child, the fingerprint that saved computes from it, and the parent that is compared
        // with last.directory.
        final File dir = GuiTestSupport.makeConfig(new File("target/" + name + "/live"),
                                                   GuiTestSupport.baseKeys(2))
            .getCanonicalFile();
        // The file is overwritten on each run. It gives Open Prior Run something to load, and its
        // name later ends recent.priors.names.
        try (FileWriter w = new FileWriter(new File(dir, "profiles_run1.txt"))) {
            w.write("Score: 1.0\nInfected Target: 10.0.0.5\n==== SEPARATOR ====\n");
        }
        return dir;
    }

    /** Runs a {@link Session} on the configuration with the given user.home; its exit code. */
    static int session(final File dir, final String home, final String end) throws Exception {
        // The child uses the test's own java binary and class path, so Session and the application
        // classes resolve. The -Duser.home setting moves everything the child saves into the given
        // home, and inheritIO puts the child's output in the test log.
        final Process p = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
            Session.class.getName(), dir.getPath(), end).inheritIO().start();
        // This blocks until the child ends. A child that is still alive after its 10 s sleep exits
        // with 3, so 0 means the quit or close path ended the JVM.
        return p.waitFor();
    }

    /** The configuration's saved properties under the home. */
    static Properties saved(final String home, final File dir, final String file) throws Exception {
        final Properties p = new Properties();
        // When file is null, the name is Fingerprint.compute of the configuration path with 8,
        // plus ".properties". Otherwise the named file, such as shared.properties, is read from
        // .bh_gui under the home.
        SharedProperties.LoadProperties(new File(home, ".bh_gui/" + (file != null ? file
            : Fingerprint.compute(dir.getPath(), 8) + ".properties")), p);
        return p;
    }

    /**
     * RememberTest also uses this lookup to check the restored sort key.
     */
    static ProfileTable profileTable(final ConfigFrame frame) {
        return GuiTestSupport.find(frame.getModePanel().getProfileViewer(), ProfileTable.class);
    }

    /**
     * A session in a child JVM: opens the configuration, opens its prior run, makes choices
     * (bounds, refresh interval, divider, drawer, sort), then quits ("quit") or closes the window.
     */
    public static final class Session {
        public static void main(final String[] args) throws Exception {
            GuiTestSupport.startDialogWatcher();
            final File dir = new File(args[0]);
            final ConfigFrame frame = GuiTestSupport.open(dir);
            // All changes run on the EDT. Each value set here is checked after the restart: bounds
            // 40,50,900,700, spinner 7, unit index 1 (read back as "hours"), and divider 400.
            GuiTestSupport.onEdt(() -> {
                    frame.setBounds(40, 50, 900, 700);
                    GuiTestSupport.find(frame.getToolbarPanel(), JSpinner.class).setValue(7);
                    GuiTestSupport.find(frame.getToolbarPanel(), JComboBox.class).setSelectedIndex(1);
                    GuiTestSupport.find(frame.getModePanel(), JSplitPane.class).setDividerLocation(400);
                    final DrawerLabel drawer = GuiTestSupport.find(frame.getAlertPanel(),
                                                                   DrawerLabel.class);
                    // A single click on the drawer label. RememberTest expects a visible
                    // DrawerWindow after the restart.
                    drawer.dispatchEvent(new MouseEvent(drawer, MouseEvent.MOUSE_CLICKED, 0, 0,
                                                        1, 1, 1, false));
                    final ProfileTable table = profileTable(frame);
                    // The click lands 2 pixels inside the header rectangle of column 1, which
                    // sorts by that column. QuitTest then expects "up" for the saved sort, and
                    // RememberTest expects sort key 1.
                    table.getTableHeader().dispatchEvent(new MouseEvent(
                        table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                        table.getTableHeader().getHeaderRect(1).x + 2, 2, 1, false));
                    return null;
                });
            // Set before the click, so that Open Prior Run… receives this file.
            GuiTestSupport.nextFile = new File(dir, "profiles_run1.txt");
            OpenConfigurationTest.click(frame.getRootPane().getJMenuBar(), "Open Prior Run…");
            // Each wait allows up to 5 s. Together they ensure the prior run and the new bounds
            // are in the persistence properties before the end step, so the saved files can be
            // checked for them.
            GuiTestSupport.waitFor("the recent prior", 5000, () -> frame.getPersistence()
                                   .getProperties().getProperty("recent.priors.names") != null);
            GuiTestSupport.waitFor("the bounds", 5000, () -> "40".equals(
                frame.getPersistence().getProperties().getProperty("config.frame.X")));
            // args[1] selects the end: "quit" uses the menu item, and anything else sends
            // WINDOW_CLOSING to the only open frame.
            if (args[1].equals("quit"))
                OpenConfigurationTest.click(frame.getRootPane().getJMenuBar(), "Quit");
            else
                GuiTestSupport.onEdt(() -> {
                        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                        return null;
                    });
            // If the program ends the JVM as expected, this sleep never finishes. Otherwise exit
            // code 3 makes the parent's assertEquals(0, ...) fail.
            Thread.sleep(10000);
            System.exit(3); // still running
        }
    }

    @Test
    public void quitAndClosingTheLastWindowEndAndSave() throws Exception {
        // Each end gets its own configuration (target/quit-quit or target/quit-close) and its own
        // home, so neither case reads files saved by the other.
        for (final String end : new String[] {"quit", "close"}) {
            final File dir = config("quit-" + end);
            // The home lies under the real user.home and must exist before the child starts.
            final String home = new File(System.getProperty("user.home"), "quit-" + end)
                .getAbsolutePath();
            new File(home).mkdirs();
            assertEquals(end, 0, session(dir, home, end));
            // The shared file records the directory that holds the configuration, which is its
            // parent.
            assertEquals(end, dir.getParent(),
                         saved(home, dir, "shared.properties").getProperty("last.directory"));
            final Properties config = saved(home, dir, null);
            // "7" comes from the spinner, and "up" from the single header click.
            assertEquals(end, "7", config.getProperty("refresh.interval.value"));
            assertEquals(end, "up", config.getProperty("profile.sort.temp_opts"));
            assertTrue(end, config.getProperty("recent.priors.names").endsWith("profiles_run1.txt"));
        }
    }
}
