package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Operation to choose a configuration directory.
 */
public class ChooseConfig extends AbstractConfigFrameAction {

    /** Java/CVS source file version. */
    public static final String version_string =
        "$Id: ChooseConfig.java 142 2008-08-14 05:09:31Z devuser $";

    /** Open dialog, reused for each action. */
    private static final JFileChooser fileChooser = new JFileChooser();

    /** Java serial number. */
    static final long serialVersionUID = -5842128133849389969L;

    // One-time initialization.
    static {
        fileChooser.setApproveButtonText("Choose");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Choose Configuration Directory");
        fileChooser.setAcceptAllFileFilterUsed(true);
    }

    /**
     * Create and initialize the choose-config operation.
     * 
     * @param name
     *                Operation name, for menu item name etc.
     * @param configFrame
     *                Frame support, serving as parent of the modal dialog window.
     */
    public ChooseConfig(String name, ConfigFrame configFrame) {
        super(name, configFrame);
        this.putValue(SHORT_DESCRIPTION,
                      "Choose directory with a BotHunter configuration");
    }

    /**
     * Open the dialog and reset the main frame from the selected directory.
     * Remember the directory to get back the same place later.
     * 
     * @param actionEvent
     *                Represents the triggering of this action.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // An empty last.directory gives File(""), which JFileChooser treats as a non-existent
        // directory and replaces with its default directory.
        fileChooser.setCurrentDirectory(new File(
            SharedProperties.getInstance().getProperty(
                                                       "last.directory", "")));
        int returnVal = fileChooser.showDialog(configFrame, null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The chooser's current directory is stored, which is the parent being browsed, not
            // the chosen directory itself.
            SharedProperties.getInstance()
                .setProperty("last.directory",
                             fileChooser.getCurrentDirectory().getAbsolutePath());
            try {
                // A failure to open the configuration is reported and does not undo the saved
                // last.directory.
                configFrame.openConfiguration(fileChooser.getSelectedFile()
                    .getCanonicalPath());
            } catch (Exception e) {
                ErrorMsg.exception(configFrame, e);
            }
        }
    }
}
