package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.interaction.StderrSignal;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;

/**
 * A BotHunterGUI interface to show the tail of stderr from the
 * child.
 */
public class GetCmdStderr extends AbstractConfigFrameAction
    implements StateUpdateListener {

    /** Java/CVS source file version. */
    public static final String version_string =
        "$Id: GetCmdStderr.java 170 2008-10-24 16:00:10Z devuser $";

    /** Java serial number. */
    private static final long serialVersionUID = -1L;

    /** Content for the tooltip. */
    public static final String ShortDescription =
        "Display the last lines of stderr from the snort execution.";

    /** Signaler that requests the stderr display. */
    private final StderrSignal signaler;

    /** Whether the frame's process runs input. */
    protected final boolean runs_input = configFrame.processRunsInput();

    /**
     * Create the action for the given frame.
     */
    public GetCmdStderr(ConfigFrame configFrame) {
        super("show snort stderr", configFrame);
        signaler = new StderrSignal(configFrame);
        putValue(SHORT_DESCRIPTION, ShortDescription);

        // Change state with communication and run status
        configFrame.getRuntimeState()
            .registerInterest(this,
                              Key.HAVE_COMM,
                              Key.IS_RUNNING,
                              Key.IS_PRIOR);

        // So enabling will do something
        setEnabled(false);
    }

    /**
     * Request the stderr display.
     * 
     * @param event
     *                Nominally, the result of selecting this operation.
     */
    public void actionPerformed(ActionEvent event) {
        signaler.start();
    }

    /**
     * Enable or disable the operation as the state changes.
     */
    public void stateUpdated(StateMap updates) {
        // State changes are ignored unless the process runs input and has a rendezvous point, so
        // the action then keeps its initial disabled state.
        if (configFrame.processRunsInput()
            && configFrame.getRendezvousPoint() != null) {
            boolean isRunning = updates.getBoolean(Key.IS_RUNNING);
            boolean haveComm = updates.getBoolean(Key.HAVE_COMM);
            boolean isPrior = updates.getBoolean(Key.IS_PRIOR);
            // Enabled only for a live run with communication that is not a prior-run view, for
            // example running=true, comm=true, prior=false.
            setEnabled(isRunning && haveComm && !isPrior);
        }
    }
}
