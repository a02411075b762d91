package cta.bot_hunter.GUI.actions;

import cta.anonymizer.util.CTAInputFileFilter;
import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;
import cta.bot_hunter.GUI.state.Key;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;

/**
 * Operation to choose an input file.
 */
public class ChooseInput extends AbstractConfigFrameAction implements
                                                         Persistent {

    /** Java/CVS source file version. */
    public static final String version_string =
        "$Id: ChooseInput.java 142 2008-08-14 05:09:31Z devuser $";

    /** Java serial number. */
    static final long serialVersionUID = 194142293519102962L;

    /** Name of persistent value of last-selected directory. */
    private static final String LAST_DIR_PROP = "last.input.directory";

    /** Implementation of persistence. */
    private final Persistence persistence = new Persistence(this);

    /** Open dialog, reused for each action. */
    private static final JFileChooser fileChooser = new JFileChooser();

    // One-time initialization.
    static {
        // The chooser is static, so filters and settings are shared by all ChooseInput instances,
        // while the remembered directory is per instance.
        fileChooser.setApproveButtonText("Choose");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Choose Input File");
        fileChooser.setAcceptAllFileFilterUsed(true);
        (new CTAInputFileFilter()).addFiltersToChooser(fileChooser);
    }

    /**
     * Initialize the choose-input operation.
     * 
     * @param name
     *                Operation name, for menu item name etc.
     * @param configFrame
     *                Frame support, serving as parent of the modal dialog window.
     */
    public ChooseInput(String name, ConfigFrame configFrame) {
        super(name, configFrame);
        this.putValue(SHORT_DESCRIPTION, "Choose input file for batch run");
    }

    /**
     * Open the dialog and set the input path from the selected file. Remember
     * the directory so as to get back to the same place later.
     * 
     * @param event
     *                Represents the triggering of this action.
     */
    public void actionPerformed(ActionEvent event) {
        // The start directory comes from this object's Persistence rather than SharedProperties,
        // keeping it separate from the config directory.
        fileChooser.setCurrentDirectory(new File(persistence.getProperty(
                                                                         LAST_DIR_PROP, "")));
        int returnVal = fileChooser.showDialog(configFrame, null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            persistence
                .setProperty(LAST_DIR_PROP,
                             fileChooser.getCurrentDirectory().getAbsolutePath());
            try {
                String input = fileChooser.getSelectedFile().getCanonicalPath();
                // Publishing the path through runtime state notifies every listener interested in
                // INPUT_PATH.
                configFrame.getRuntimeState().updateOne(Key.INPUT_PATH,
                                                        input);
            } catch (Exception e) {
                // Errors are reported against the chooser, not the frame.
                ErrorMsg.exception(fileChooser, e);
            }
        }
    }

    /**
     * Persistence mechanism: nothing to update.
     */
    public void updateFromProperties(Properties ignored) {
    }

    /**
     * Persistence mechanism: return local record.
     * 
     * @return Access to the local Persistence object.
     */
    public Persistence getPersistence() {
        return persistence;
    }
}
