package cta.bot_hunter.GUI.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Operation to quit the application.
 */
public class Quit extends AbstractAction {

    /** Java/CVS source file version. */
    public static final String version_string =
        "$Id: Quit.java 142 2008-08-14 05:09:31Z devuser $";

    /** Java serial number. */
    static final long serialVersionUID = 675558388228379482L;

    /** Create Quit object. */
    public Quit() {
        super("Quit");
        // Uses the platform menu shortcut modifier, so this is Ctrl+Q or Cmd+Q depending on the
        // system.
        this.putValue(ACCELERATOR_KEY,
                      KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit
                          .getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /** Also initialize mnemonic for menu application. */
    public Quit(Integer mnemonic) {
        this();
        this.putValue(MNEMONIC_KEY, mnemonic);
    }

    /**
     * Exit the program.
     * 
     * @param actionEvent
     *                Represents the triggering of this action.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // Shutdown hooks still run, so SharedProperties saves its values on quit.
        System.exit(0);
    }
}
