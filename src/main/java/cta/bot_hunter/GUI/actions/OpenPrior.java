package cta.bot_hunter.GUI.actions;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Operation to open a previous run result.
 */
public class OpenPrior extends AbstractConfigFrameAction implements
                                                                 StateUpdateListener {

    /** Java/CVS source file version. */
    public static final String version_string =
        "$Id: OpenPrior.java 178 2009-03-19 22:20:53Z devuser $";

    /** Java serial number. */
    private static final long serialVersionUID = 3571028852313589432L;

    /**
     * Path of the current output file (if any), which is excluded from the
     * choice.
     */
    private String outputPath = null;

    /** Open dialog, reused for each request. */
    private final JFileChooser fileChooser = new JFileChooser();

    /** Pattern to filter out files. */
    private final Pattern pattern;

    /**
     * Constructor for operation on file, has the selection name. The
     * defaults are defined by the name generation used for the output. The
     * template has %dt replaced by .*.
     */
    public OpenPrior(String name, ConfigFrame configFrame,
                     String output_text_fn) {
        super(name, configFrame);
        this.putValue(SHORT_DESCRIPTION,
                      "Open result of a prior BotHunter run in this configuration");

        // First, take fixed aspects of the file name, then fault in the variable
        // component
        pattern =
            Pattern.compile(output_text_fn.replaceAll("\\.", "\\\\.")
                .replaceAll("%dt", ".*"));

        // Fill in output path when known, and don't take action on memory-full.
        configFrame.getRuntimeState().registerInterest(this,
                                                       Key.OUTPUT_PATH,
                                                       Key.LOW_MEMORY);

        // Build file choice dialog
        fileChooser.setApproveButtonText("Open");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Open Prior Run");
        fileChooser.setAcceptAllFileFilterUsed(true);

        // And restrict to files that match the pattern.
        FileFilter filter = new FileFilter() {
                public String getDescription() {
                    return "BotHunter Result Files";
                }

                public boolean accept(File file) {
                    // The current output file is hidden so it is never opened as a prior run.
                    if (file.getAbsolutePath().equals(outputPath))
                        return false;
                    if (file.isFile()) {
                        Matcher m = pattern.matcher(file.getName());
                        return m.matches();
                    }
                    // Directories fail this filter, so with this filter active the user cannot
                    // browse into subfolders.
                    return false;
                }
            };

        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
    }

    /**
     * Track the name of the output file because it is not to be opened as means
     * to view a prior test result.
     * 
     * @see cta.bot_hunter.GUI.state.StateUpdateListener#stateUpdated(cta.bot_hunter.GUI.state.StateMap)
     */
    public void stateUpdated(StateMap updates) {
        // Overwritten on every update, becoming null whenever the update map lacks OUTPUT_PATH.
        this.outputPath = updates.get(Key.OUTPUT_PATH);

        // Enable only if enough memory.
        this.setEnabled(!updates.getBoolean(Key.LOW_MEMORY));
    }

    /**
     * Manage the menu selection.
     * 
     * @param actionEvent
     *                Nominally, the result of selecting the load-prior operation.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // Start in the configuration directory; if it does not exist, fall
        // back to the home directory.
        File start_directory =
            new File(configFrame.getRuntimeState().getCurrent(Key.CONFIGURATION));
        // Falls back to user.home; if that is unset too, the chooser keeps its previous directory.
        if (!start_directory.isDirectory()) {
            DebugLogger.Fine("Config directory does not exist: " + start_directory);
            start_directory = null;
            String home_dir = System.getProperty("user.home");
            if (home_dir != null) {
                DebugLogger.Finest("Switching to home directory: "
                                   + home_dir);
                start_directory = new File(home_dir);
            }
        }
        if (start_directory != null)
            fileChooser.setCurrentDirectory(start_directory);

        int returnVal = fileChooser.showDialog(configFrame, null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                configFrame.openPriorRun(fileChooser.getSelectedFile()
                    .getCanonicalPath());
            } catch (Exception e) {
                ErrorMsg.exception(configFrame, e);
            }
        }
    }
}
