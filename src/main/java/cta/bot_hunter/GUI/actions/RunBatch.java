/*
 * Marks the runtime as running and starts a batch run. It is enabled only while the input is
 * valid, a configuration is set and nothing is running.
 */
package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;

import java.awt.event.ActionEvent;

public class RunBatch
    extends Run
{
    static final long serialVersionUID = -4714825152022226898L;

    public RunBatch(ConfigFrame configFrame)
    {
        super(configFrame);

        putValue(SHORT_DESCRIPTION, "Run BotHunter in batch mode");

        configFrame.getRuntimeState()
            .registerInterest(this,
                              Key.CONFIGURATION,
                              Key.INPUT_PATH,
                              Key.INPUT_VALID,
                              Key.IS_RUNNING);
    }

    public void actionPerformed(ActionEvent evt)
    {
        // The superclass sets IS_RUNNING first, and only then does the frame start the batch run.
        super.actionPerformed(evt);
        configFrame.runBatch();
    }

    /**
     * Batch mode needs a valid input (the path in the input field, typed or chosen) and a
     * configuration set, and nothing already running.
     */
    public void stateUpdated(StateMap updates)
    {
        boolean notRunning = !updates.getBoolean(Key.IS_RUNNING);
        boolean isValid    = updates.getBoolean(Key.INPUT_VALID);

        // Example: a valid input and a set configuration while IS_RUNNING is true leaves the
        // action disabled.
        setEnabled(notRunning &&
                   isValid &&
                   updates.isSet(Key.CONFIGURATION));
    }
}
