/*
 * Asks the frame for an immediate status refresh. It uses the same enabling rule as shutdown:
 * running, communication up, and IS_PRIOR not set.
 */
package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;

public class UpdateStatus
    extends    AbstractConfigFrameAction
    implements StateUpdateListener
{
    public static final String version_string =
        "$Id: UpdateStatus.java 178 2009-03-19 22:20:53Z devuser $";

    static final long serialVersionUID = -3580653985696058750l;

    final boolean displayWaiting;

    public UpdateStatus(ConfigFrame configFrame, boolean displayWaiting)
    {
        super("Refresh Status", configFrame);

        this.displayWaiting = displayWaiting;

        putValue(SHORT_DESCRIPTION,
                 "Request an immediate status refresh " +
                 "(will schedule next refresh after this " +
                 "according to current refresh interval)");

        configFrame.getRuntimeState().registerInterest(
            this, Key.HAVE_COMM, Key.IS_RUNNING, Key.IS_PRIOR);
    }

    public void actionPerformed(ActionEvent evt)
    {
        // This action schedules nothing itself; it only asks the frame for the refresh.
        configFrame.immediateUpdate();
    }

    public void stateUpdated(StateMap updates)
    {
        boolean isRunning = updates.getBoolean(Key.IS_RUNNING);
        boolean haveComm  = updates.getBoolean(Key.HAVE_COMM);
        boolean isPrior   = updates.getBoolean(Key.IS_PRIOR);

        // Each update that touches one of the three keys recomputes the enabled state from all
        // three values in the map.
        setEnabled (isRunning && haveComm && !isPrior);
    }
}
