/*
 * Marks the runtime as running and starts live pipe mode. It is enabled only when nothing is
 * running, there is no communication, and neither the prior nor the reserved flag is set. While
 * enabled, it also clears the mode panel's status panel and profile viewer, so both views start
 * empty for a new pipe run.
 */
package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;

import java.awt.event.ActionEvent;

public class RunPipe
    extends Run
{
    public static final String version_string =
        "$Id: RunPipe.java 178 2009-03-19 22:20:53Z devuser $";

    static final long serialVersionUID = 1295652647364680571L;

    public RunPipe(ConfigFrame configFrame)
    {
        super(configFrame);

        putValue(SHORT_DESCRIPTION, "Run BotHunter in live pipe mode");

        configFrame.getRuntimeState()
            .registerInterest(this,
                              Key.HAVE_COMM,
                              Key.IS_RUNNING,
                              Key.IS_PRIOR,
                              Key.IS_RESERVED);
    }

    public void actionPerformed(ActionEvent evt)
    {
        super.actionPerformed(evt);
        configFrame.runPipe();
    }
 
    public void stateUpdated(StateMap updates)
    {
        boolean isRunning  = updates.getBoolean(Key.IS_RUNNING);
        boolean haveComm   = updates.getBoolean(Key.HAVE_COMM);
        boolean isPrior    = updates.getBoolean(Key.IS_PRIOR);
        boolean isReserved = updates.getBoolean(Key.IS_RESERVED);

        setEnabled(!isRunning && !haveComm && !isPrior && !isReserved);

        // Read back from the action, so the log and the clearing branch both use the value just
        // set.
        boolean enabled    = isEnabled();

        DebugLogger.
            Finest("Run stateUpdated: " +
                   "isRunning=" + isRunning + " " +
                   "haveComm=" + haveComm + " " +
                   "isPrior=" + isPrior + " " +
                   "isReserved=" + isReserved + " " +
                   "enabled=" + enabled);

        // Clearing happens on every update that leaves the action enabled, not only on the change
        // from disabled to enabled.
        if (enabled) {
            configFrame.getModePanel().getStatusPanel().clear();
            configFrame.getModePanel().getProfileViewer().clear();
        }
    }
}
