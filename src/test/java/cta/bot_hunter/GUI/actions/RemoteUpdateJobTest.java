/*
 * Runs the engine under configurations that take remote updates and checks the RemoteUpdate action
 * end to end. Class setup puts one update package in a repository folder named by the
 * remote.update.repository system property. Each test opens a configuration under target/rupd,
 * calls check_for_update as the watcher would and, once the action is enabled, clicks its toolbar
 * button. Each configuration directory is recorded in dirs so stopEngines can end an engine the
 * test left running.
 */
package cta.bot_hunter.GUI.actions;

import static cta.bot_hunter.GUI.GuiTestSupport.button;
import static cta.bot_hunter.GUI.GuiTestSupport.onEdt;
import static cta.bot_hunter.GUI.GuiTestSupport.sawDialog;
import static cta.bot_hunter.GUI.GuiTestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.GuiTestSupport;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12: the RemoteUpdate action is enabled once a check finds an update package waiting in the
 * repository folder; performing it installs the package into remote_update_dir and restarts a
 * running mode 1 engine's input (a dialog tells the count), or advises a restart otherwise.
 */
public class RemoteUpdateJobTest {

    /**
     * A shell loop printing one alert line per second and never ending, so a mode 1 engine has a
     * running input that an update can restart.
     */
    private static final String FEED = "input_command=while true; do "
        + "echo 2026-12-18T10:00:00Z 10.0.0.5 egg 192.0.2.8; sleep 1; done";

    /**
     * Filled by open and read by stopEngines; JUnit makes a new instance per test, so the list
     * only ever holds the current test's directories.
     */
    private final List<File> dirs = new ArrayList<File>();

    /**
     * Runs once, before any window opens: the repository, holding rules-1.txt, and its system
     * property are in place before any check looks for a package.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        GuiTestSupport.startDialogWatcher();
        GuiTestSupport.useEngine();
        final File repository = new File("target/rupd/repository").getCanonicalFile();
        repository.mkdirs();
        final FileWriter w = new FileWriter(new File(repository, "rules-1.txt"));
        w.write("update package\n");
        w.close();
        System.setProperty("remote.update.repository", repository.getPath());
    }

    /** Ends an engine the test left running. */
    @After
    public void stopEngines() throws Exception {
        GuiTestSupport.stopEngines(dirs);
    }

    /** Engine keys of a configuration that takes remote updates into $user_home/rupd-name. */
    private static String[] keys(final String name, final int mode, final String... more) {
        // Updates go into a directory named after the test, $user_home/rupd-name, so one test's
        // installed package can't satisfy another's check.
        final List<String> keys = new ArrayList<String>();
        keys.add("remote_update_service=automatic");
        keys.add("repository_style=direct");
        keys.add("remote_update_dir=$user_home/rupd-" + name);
        keys.add("rendezvous_file=rendezvous.point");
        keys.add("rendezvous_publish_delay=200");
        for (final String kv : more)
            keys.add(kv);
        return GuiTestSupport.baseKeys(mode, keys.toArray(new String[0]));
    }

    private ConfigFrame open(final String name, final String... keys) throws Exception {
        final File dir = new File("target/rupd/" + name).getCanonicalFile();
        // The directory is recorded before the window opens, so cleanup still covers it if opening
        // fails.
        dirs.add(GuiTestSupport.makeConfig(dir, keys));
        return GuiTestSupport.open(dir);
    }

    /** Opens the configuration, runs it from the toolbar and waits until the action has comm. */
    private ConfigFrame started(final String name, final String... keys) throws Exception {
        final ConfigFrame frame = open(name, keys);
        // Run is clicked only once it is enabled; the engine then counts as started when the
        // action's haveComm turns true.
        waitFor("Run offered", 5000, () -> frame.ActionLiveRun.isEnabled());
        click(frame, "Run");
        final RemoteUpdate action = (RemoteUpdate) frame.ActionLiveRemoteUpdate;
        waitFor("the engine to talk", 15000, () -> action.haveComm);
        return frame;
    }

    private static void click(final ConfigFrame frame, final String text) throws Exception {
        onEdt(() -> {
                button(frame.getToolbarPanel(), text).doClick();
                return null;
            });
    }

    /** Checks as the watcher does, then performs the action from the toolbar. */
    private static void checkAndUpdate(final ConfigFrame frame, final File installed)
        throws Exception {
        // Precondition: the action starts disabled and the package isn't installed; it must be
        // enabled after the check, and disabled again once the click has installed it.
        final RemoteUpdate action = (RemoteUpdate) frame.ActionLiveRemoteUpdate;
        assertFalse(action.isEnabled());
        action.check_for_update();
        // check_for_update runs on the test thread, while the enabled state is expected to change
        // on the event thread, so it is polled rather than asserted at once.
        waitFor("the action enabled on the event thread", 5000, () -> action.isEnabled());
        assertFalse(installed.exists());
        click(frame, "RemoteUpdate");
        waitFor("the package installed", 5000, () -> installed.isFile());
        assertFalse(action.isEnabled());
    }

    private static File installed(final String name) {
        // The same path as remote_update_dir in keys, with $user_home taken as the user.home
        // system property, plus the package's file name.
        return new File(System.getProperty("user.home"), "rupd-" + name + "/rules-1.txt");
    }

    private static void shutdown(final ConfigFrame frame) throws Exception {
        // Run being offered again is taken as the engine having ended.
        click(frame, "Shutdown");
        waitFor("the engine to end", 10000, () -> frame.ActionLiveRun.isEnabled());
    }

    @Test
    public void updateRestartsModeOneInput() throws Exception {
        // Mode 1 with the FEED command: installing the update restarts the input, which a dialog
        // reports.
        final ConfigFrame frame = started("mode1", keys("mode1", 1, FEED));
        checkAndUpdate(frame, installed("mode1"));
        waitFor("the restart dialog", 10000,
                () -> sawDialog("snort restart: BotHunter has restarted snort."));
        shutdown(frame);
    }

    @Test
    public void updateAdvisesRestartWhenEngineRunsNoInput() throws Exception {
        // Mode 2 reading live.alerts: with no input to restart, a dialog advises a restart
        // instead.
        final ConfigFrame frame = started("mode2", keys("mode2", 2, "input_file=live.alerts"));
        checkAndUpdate(frame, installed("mode2"));
        waitFor("the advice", 10000, () -> sawDialog("Restart Snort: A remote update succeeded."));
        shutdown(frame);
    }

    @Test
    public void noCheckWhenUpdatesForbidden() throws Exception {
        // baseKeys gives repository_style=none
        final ConfigFrame frame = open("forbidden", GuiTestSupport.baseKeys(
            2, "remote_update_service=automatic", "remote_update_dir=$user_home/rupd-forbidden"));
        final RemoteUpdate action = (RemoteUpdate) frame.ActionLiveRemoteUpdate;
        // The check returns with the action still disabled, read on the event thread, and the
        // install directory never created.
        action.check_for_update();
        assertFalse(onEdt(() -> action.isEnabled()));
        assertFalse(installed("forbidden").getParentFile().exists());
    }
}
