package cta.bot_hunter.GUI;

import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Presents a dialog window containing a BotHunter sensor's advice on upgrading
 * BotHunter to the newest released version of the sensor software.
 */
public class UpdateDialog implements StateUpdateListener, Runnable {
    /** Java implementation revision marker. */
    public static final String version_string =
        "$Id: UpdateDialog.java 175 2008-11-20 19:54:47Z devuser $";

    /** Configuration object supplying this object its BH process output. */
    private final ConfigFrame configFrame;

    /** Pop-up window to present the advice. */
    private JDialog dialog;

    /** Underlying JOptionPane used by dialog. */
    private final JOptionPane pane;

    /** Update message presented in most recent dialog. */
    private String previus_text;

    /**
     * Initialize the handler for update messages from the sensor's BotHunter
     * program.
     * 
     * @param configFrame
     *                Configuration object associated with this notifier.
     */
    public UpdateDialog(ConfigFrame configFrame) {
        this.configFrame = configFrame;
        this.dialog = null;
        this.pane = new JOptionPane();
        this.previus_text = "";

        // Registered in the constructor, so updates can arrive before construction completes.
        configFrame.getRuntimeState().registerInterest(this, Key.UPDATE);
    }

    /**
     * Present a notification about an update for BotHunter, if there has been
     * one. Don't stack new ones up.
     * 
     * @param updates
     *                State most recently gotten from BotHunter.
     * 
     */
    public synchronized void stateUpdated(StateMap updates) {
        String text = updates.get(Key.UPDATE);
        // Empty text and a repeat of the last message are ignored, so one advisory is shown only
        // once until the text changes.
        if (text != null && !text.equals("") && !text.equals(previus_text)) {
            previus_text = text;
            pane.setMessage(text);
            pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
            // Resets the pane so a reused pane does not carry over the answer from the previous
            // dialog.
            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            // Postpone the display to the event dispatch thread.
            SwingUtilities.invokeLater(this);
        }
    }

    /**
     * Do the actual display, as requested.
     */
    public synchronized void run() {
        // Disposes of any earlier dialog so update notices do not stack up; only the newest stays
        // visible.
        if (dialog != null)
            dialog.dispose();
        dialog = pane.createDialog(configFrame, "Update");
        // Non-modal, so the main frame stays usable while the notice is shown.
        dialog.setModal(false);
        dialog.setVisible(true);
    }
}
