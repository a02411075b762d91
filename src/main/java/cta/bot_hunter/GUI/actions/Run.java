/*
 * Base class for the run actions. Triggering sets IS_RUNNING to true in the runtime state;
 * subclasses then start their own mode, and actions that watch that key react to the change.
 */
package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;

public abstract class Run
    extends    AbstractConfigFrameAction
    implements StateUpdateListener
{
    public static final String version_string =
        "$Id: Run.java 126 2008-07-25 21:11:53Z devuser $";

    static final long serialVersionUID = -4173589986956016906L;

    protected Run(ConfigFrame configFrame)
    {
        super("Run", configFrame);
    }

    public void actionPerformed(ActionEvent evt)
    {
        configFrame.getRuntimeState().updateOne(Key.IS_RUNNING,
                                                Boolean.TRUE);
    }
}
