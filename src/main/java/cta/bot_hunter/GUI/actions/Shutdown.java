/*
 * Starts a shutdown signal for the running process, with the waiting display on. It is enabled
 * only when the process is running, communication is up and IS_PRIOR is not set.
 */
package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.interaction.ShutdownSignal;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;

public class Shutdown
    extends    AbstractConfigFrameAction
    implements StateUpdateListener
{
    public static final String version_string =
        "$Id: Shutdown.java 178 2009-03-19 22:20:53Z devuser $";

    static final long serialVersionUID =  -8743259125176494435l;

    public Shutdown(ConfigFrame configFrame)
    {
        super("Shutdown", configFrame);

        putValue(SHORT_DESCRIPTION, "Shutdown BotHunter");

        configFrame.getRuntimeState().registerInterest(
            this,
            Key.IS_RUNNING, Key.HAVE_COMM, Key.IS_PRIOR);
    }

    public void actionPerformed(ActionEvent evt)
    {
        // A new signal object is created and started on each trigger.
        new ShutdownSignal(configFrame, true).start();
    }

    public void stateUpdated(StateMap info)
    {
        boolean isRunning = info.getBoolean(Key.IS_RUNNING);
        boolean haveComm  = info.getBoolean(Key.HAVE_COMM);
        boolean isPrior   = info.getBoolean(Key.IS_PRIOR);

        // Example: running with communication up but IS_PRIOR true leaves shutdown disabled.
        setEnabled(isRunning && haveComm && !isPrior);
    }
}
