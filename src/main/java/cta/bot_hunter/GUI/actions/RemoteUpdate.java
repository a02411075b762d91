/*
 * Runs a daemon thread that regularly asks a remote update service, using the frame's update path
 * and proxy, whether updates are available. When some are, it enables this action on the event
 * thread. Triggering the action disables it and queues it on the event thread, where run applies
 * the updates. After a successful apply while communication is up, it either starts the restart
 * signal or warns the user to restart the process by hand. The HAVE_COMM value comes from runtime
 * state callbacks and is read on the apply path.
 */
package cta.bot_hunter.GUI.actions;

import com.sri.util.LoggerThread;
import com.sri.util.net.SocksProxyEnabler;
import com.sri.util.xse.RemoteUpdateService;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.interaction.RestartInputSignal;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;
import java.util.Random;

import javax.swing.SwingUtilities;

/** Scheduled quiet update from remote service.
 *
 *  This action schedules a periodic thread for the action.  Notice
 *  that the <code>actionPerformed</code> method simply makes the
 *  action disabled and kicks off the next run by placing itself on
 *  the swing event thread queue.
 */
public class RemoteUpdate
    extends    AbstractConfigFrameAction
    implements StateUpdateListener, Runnable {

    public static final String version_string =
        "$Id: RemoteUpdate.java 178 2009-03-19 22:20:53Z devuser $";

    static final long serialVersionUID = -1l;

    /**
     * Last HAVE_COMM value delivered to stateUpdated; perform_update reads it on the event thread.
     */
    protected boolean       haveComm      = false;

    /**
     * Started in the constructor, so each instance has its own polling thread until terminate is
     * called.
     */
    private final Watcher   watcher       = new Watcher();

    /**
     * Seeded from the clock and used only to spread out the next check when no update was found.
     */
    protected final Random  random        = new Random(System.currentTimeMillis());

    protected final RestartInputSignal restart;

    private class Watcher
        extends LoggerThread
    {
        public Watcher()
        {
            super("RemoteUpdateWatcher-" + RemoteUpdate.this.hashCode());
            setDaemon(true);
        }

        public void run()
        {
            DebugLogger.
                Finest("RemoteUpdateWatcher: monitor thread started.");
            // The first check comes about 15 seconds after the thread starts; an interrupt only
            // shortens this delay.
            try { sleep(15000); } catch (InterruptedException ignored) {}
            while (!terminated()) {
                // One-hour fallback, used when check_for_update throws instead of returning an
                // interval.
                long next_wait = 3600000; // Hourly.

                try {
                    // Throwables are logged and swallowed, so a failing check never ends the loop.
                    next_wait = check_for_update();
                }
                catch (Throwable t) {
                    DebugLogger.Fine("Exception thrown in RemoteUpdateWatcher thread: ", t);
                }

                try {
                    // An interrupt ends the sleep early, and the loop checks again unless
                    // terminated.
                    sleep(next_wait);
                }
                catch (InterruptedException ignored) {}
            }
            DebugLogger.Finest("RemoteUpdateWatcher: monitor thread ended.");
        }
    } /** end class Watcher */

    public RemoteUpdate(ConfigFrame config_frame)
    {
        super("RemoteUpdate",
              config_frame);

        restart = new RestartInputSignal(configFrame);

        putValue(SHORT_DESCRIPTION, "Remote update service");

        // Starts disabled; the watcher enables it once the service reports available updates.
        setEnabled(false);

        // Keeps haveComm in step with the runtime state's HAVE_COMM key.
        configFrame.getRuntimeState().registerInterest(this, Key.HAVE_COMM);

        watcher.start();
    }

    public void terminate()
        { watcher.terminate(); }

    public void stateUpdated(StateMap update)
        { haveComm = update.getBoolean(Key.HAVE_COMM); }

    public void actionPerformed(ActionEvent evt)
    {
        // The apply runs later on the event thread. Disabling now blocks a second trigger until
        // the watcher finds more updates.
        SwingUtilities.invokeLater(this);
        setEnabled(false);
    }

    public void run()
        { perform_update(); }

    protected void perform_update()
    {
        // Perform the update.

        int num_updates = check_for_updates(true);

        // Nothing happens unless at least one update was applied and communication is up.
        if (num_updates > 0 && haveComm) {
            // When this returns true, the restart signal takes over and the manual-restart warning
            // is skipped.
            if (configFrame.processRunsInput()) {
                restart.start();
                return;
            }

            ErrorMsg.warning(configFrame,
                             "Restart Snort",
                             "A remote update succeeded.\nYou must restart the snort process for the changes to take effect.");
        }
    }

    protected long check_for_update()
    {
        // If we're not yet marked as enabled we need to check the
        // update service.

        long update_ival = SharedProperties.GetLongProperty("remote_update_ival", 3600000l);
        // Defaults are a one-hour base interval and a random spread of up to two hours (7200000
        // ms).
        int update_ival_err = SharedProperties.GetIntProperty("remote_update_ival_error", 7200000);

        // Once enabled, no further checks are made until the action is triggered and disables
        // itself; until then the watcher just sleeps the base interval.
        if (!isEnabled()) {
            int num_available = check_for_updates(false);
            if (num_available > 0) {
                // If there is an update, we will enable this
                // action, on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                        // setEnabled is posted to the event thread because this method runs on the
                        // watcher thread.
                        public void run() { setEnabled(true); }
                    });
            }
            else {
                // If there are no updates available, randomize our
                // next check.
                update_ival += random.nextInt(update_ival_err);
            }
        }

        return update_ival;
    }

    /**
     * Returns the count from the service, or 0 when no update path is set or the call throws. With
     * apply false it only checks; with apply true it applies.
     */
    protected int check_for_updates(boolean apply)
    {
        int num = 0;
        String update_dir = configFrame.remoteUpdatePath();

        if (update_dir == null) {
            DebugLogger.Finest("check_for_update, no update directory.");
        }
        else {
            try {
                SocksProxyEnabler proxy = configFrame.remoteUpdateProxy();
                num = RemoteUpdateService.CheckAllForUpdates(update_dir, apply,
                                                             false, // verbose
                                                             proxy,
                                                             this);
                DebugLogger.Finest("RemoteUpdateService " + (apply ? "apply" : "check") + " is " + num + " on " + update_dir);
            }
            catch (Throwable t) {
                DebugLogger.Fine("Exception thrown in RemoteUpdateService check all: ", t);
            }
        }

        return num;
    }
}
