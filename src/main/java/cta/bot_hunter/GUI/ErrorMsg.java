package cta.bot_hunter.GUI;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

//
// Error Messages and User Feedback
// Throttles messages sent to user so only one is on display at a time.
//

public final class ErrorMsg {
    public static final String version_string =
	"$Id: ErrorMsg.java 178 2009-03-19 22:20:53Z jdoe $";

    // The leading word to an exception display begins with A or AN and
    // is based on whether the following letter is a vowel or a consonant.
    private static final String VOWELS = "AEIOUaeiou";

    /**
     * One shared pane; its monitor serializes every display so only one message is up at a time.
     */
    private static final JOptionPane pane = new JOptionPane ();

    // Once a dialog is present, we force it to stay up for a minimum delay
    // so users feel like they had time to read the message.
    private static JDialog dialog = null;
    private static long expires = 0;
    private static final long minimum = 10 * 1000; // milliseconds

    private static AbstractButton createRadioButton (String name) {
        AbstractButton button = new JRadioButton (name);
        button.setActionCommand (name);
        return button;
    }

    public static final String [] CHOICES = {
        "Send status signal and check again if process running",
        "Send shutdown signal and check again if process finished",
        "Wait and check again",
        "Remove signal file and continue",
        "Abort action"
    };

    /**
     * Shows msg with one radio button per choice, choice1 preselected, and blocks until the dialog
     * closes. Returns the chosen index (choice1 is 0, choice2 is 1, moreChoices from 2 on), or -1
     * on failure or no match.
     */
    public static int feedback (
            Component frame, String title, String msg,
            String choice1, String choice2,
            String ... moreChoices
    ) {
        DebugLogger.Warning (title + ": " + msg);
        ButtonGroup group = new ButtonGroup ();
        AbstractButton button = createRadioButton (choice1);
        button.setSelected (true);
        group.add (button);
        group.add (createRadioButton (choice2));
        for (String choice : moreChoices)
            group.add (createRadioButton (choice));
        // radio buttons and message string to put in dialog
        Object [] message = new Object [moreChoices.length + 3];
        // Message text goes first
        message [0] = msg;

        // Need to use Enumeration to look through ButtonGroup values
        Enumeration <AbstractButton> e = group.getElements ();
        // Slot 0 holds msg and the buttons fill slots 1 onward, e.g. two extra choices give five
        // slots: the text plus four buttons.
        for ( int i = 0 ; e.hasMoreElements () && i < group.getButtonCount () ; ++i) {
            message [i+1] = e.nextElement ();
        }

        // The lock is held until the user answers, so other messages wait for this dialog.
        synchronized (pane) {
            JDialog dispose_of = hide_prior_dialog ();
            if (null != dispose_of) dispose_of.dispose ();
            ErrorMsg.dialog = null;
            pane.setMessage (message);
            pane.setMessageType (JOptionPane.ERROR_MESSAGE);
            pane.setValue (JOptionPane.UNINITIALIZED_VALUE);
            JDialog temp_dialog = pane.createDialog (frame, title);
            // We do not maintain these in ErrorMsg.dialog because they
            // are problematic for timing management.  This is a one-shot
            // dialog deal -- no pattern directing fix to problem.

            try {
                // Blocks until the modal dialog closes, so the selection read next is the user's
                // final answer.
                DialogSetVisible (temp_dialog, true, true);
                String choice = group.getSelection().getActionCommand();
                if (choice1.equals (choice)) return 0;
                if (choice2.equals (choice)) return 1;
                for (int i = 0 ; i < moreChoices.length ; i++) {
                    if (moreChoices[i].equals(choice)) return 2 + i;
                }
            } catch (Exception ex) {
              exception (frame, ex);
            } finally {
              temp_dialog.dispose ();
            }

            return -1;
        }
    }

    public static void suggest (Component frame) {
        displayWithType (frame, "Persisting Problem?",
                "If the problem persists, please contact the System Administrator" +
                "\nand have BotHunter manually terminated.",
                JOptionPane.WARNING_MESSAGE
        );
    }

    public static void exception (Component frame, Throwable e) {
        exception (frame, e, "");
    }

    public static void exception (Component frame, Throwable e, String extra) {
	// At WARNING level or finer the stack trace goes to stderr; otherwise only configuration
	// errors print their message there.
	if (DebugLogger.LogLevelWarning ()) {
	    e.printStackTrace ();
	} else if (e instanceof InvalidConfiguration) {
            System.err.println (e.getMessage ());
        }
        // The title uses the simple class name, e.g. java.lang.IllegalStateException gives "An
        // IllegalStateException occurred"; an exception without a message shows only extra.
        String [] names = e.getClass ().getName ().split ("\\.");
        String name = names [names.length - 1];
        display (frame,
            ((VOWELS.indexOf (name.charAt (0)) >= 0 ? "An " : "A ") +
            name + " occurred"),
            (null == e.getMessage () ? "" : e.getMessage ()) + extra);
    }

    public static void display (Component frame, String title, String msg) {
        displayWithType (frame, title, msg, JOptionPane.ERROR_MESSAGE);
    }

    public static void warning (Component frame, String title, String msg) {
        displayWithType (frame, title, msg, JOptionPane.WARNING_MESSAGE);
    }

    public static void plain_message (Component frame, String title, String msg) {
        displayWithType (frame, title, msg, JOptionPane.PLAIN_MESSAGE);
    }

    private static void displayWithType (
            Component frame, String title, String msg, int msg_type
    ) {
        DebugLogger.Warning (title + ": " + msg);

        JDialog dispose_of = null;

	synchronized (pane) {
            // Waits out the prior dialog's minimum display time before the pane is reused.
            dispose_of = hide_prior_dialog ();
            pane.setMessage (msg);
            pane.setMessageType (msg_type);
            pane.setValue (JOptionPane.UNINITIALIZED_VALUE);
            dialog = pane.createDialog (frame, title);
            // Starts this dialog's minimum display period, checked by the next message.
            expires = System.currentTimeMillis () + minimum;
            // Does not wait for the user; off the dispatch thread it only queues the show.
            DialogSetVisible (dialog, true);
        }
        if (null != dispose_of) dispose_of.dispose ();
    }

    // Return: The prior dialog that needs to be disposed of.  Do this
    // outside the critical section; though this application does not really
    // multi-task dialogs, it's just good manners.
    private static JDialog hide_prior_dialog () {
	// Java monitors are reentrant, so callers already holding the pane lock enter directly.
	synchronized (pane) {
	    // Any prior dialog on display is still on the screen.
	    // Make sure it has been on the screen long enough to be read
	    // before overwriting it with the next error while honoring
	    // the minimum delay.
	    if (null != dialog) {
                // E.g. 2500 ms left sleeps 1000, 1000, then 500; a user closing the dialog ends
                // the wait within a second.
                while (dialog.isVisible ()) {
                    // Recompute each time to absorb possible system timer
                    // corrections or other program delays.
                    long delay = expires - System.currentTimeMillis ();
                    // If we have only a few milliseconds to wait,
                    // it is not worth sleeping -- a Thread.sleep can
                    // round up to system resolution (often centy-secs).
                    if (delay < 100) break;
                    try {
                        // Make sure each sleep does not exceed invocation interval.
                        if (delay > 1000) delay = 1000;
                        DebugLogger.Finest ("Waiting " + delay +
                                " millisec for old dialog.");
                        Thread.sleep (delay);
                    } catch (InterruptedException ie2) {
                        // ignore and loop around
                    }
                }
                // It has been here the required delay or the user was reading
                // it long enough and has hit OK.
                DialogSetVisible (dialog, false);
	    }
            // Null when no tracked dialog exists.
            return dialog;
	}
    }

    private static void DialogSetVisible (
            final JDialog dialog, final boolean visible
    ) {
        try {
            // With wait_for_it false only invokeLater is used, which throws neither exception; the
            // catches only satisfy the checked signature.
            DialogSetVisible (dialog, visible, false);
        } catch (InterruptedException ie) { // ignored
        } catch (InvocationTargetException ite) { // ignored
        }
    }
    // Some routines do not wish to use the GUI event interface to hide
    // dialogs from the Event Dispatch Thread.  They want direct access to
    // the dialog window.  Force configuration through the dispatch thread.
    private static void DialogSetVisible (
            final JDialog dialog, final boolean visible, final boolean wait_for_it
    ) throws InterruptedException, InvocationTargetException {
        // invokeAndWait throws if called on the dispatch thread, so act directly there.
        if (SwingUtilities.isEventDispatchThread ())
            dialog.setVisible (visible);
        else {
            Runnable to_run = new Runnable () {
                public void run () { dialog.setVisible (visible); }
            };
            if (wait_for_it)
                SwingUtilities.invokeAndWait (to_run);
            else
                SwingUtilities.invokeLater (to_run);
        }
    }

} // ErrorMsg
