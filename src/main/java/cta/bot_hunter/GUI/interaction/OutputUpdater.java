package cta.bot_hunter.GUI.interaction;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.panels.ProfileViewer;
import cta.bot_hunter.GUI.parser.ReadLineWrapper;
import cta.bot_hunter.GUI.state.Key;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Constantly update profiles from the output file {@link #outputPath}
 * and end when this thread is interrupted.  The polling interval is
 * given by the <code>output_update_polling</code> property.
 * <p>
 * The profile viewer is cleared once when watching starts; on each
 * update, profiles are read from where the previous read ended.
 * <p>
 * Unlike {@link MessageObserver}, this is <em>not</em> in charge of
 * shutting-down itself when the {@link ConfigFrame#getRuntimeState()}
 * says {@linkplain Key#IS_RUNNING} is false.
 */
public final class OutputUpdater extends Thread {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: OutputUpdater.java 178 2009-03-19 22:20:53Z jdoe $";

    /** Parent of this object */
    private final ConfigFrame configFrame;

    /** Output path to follow */
    private final String outputPath;

    public OutputUpdater(ConfigFrame configFrame, String outputPath) {
        this.configFrame = configFrame;
        this.outputPath = outputPath;
    }

    /**
     * Use a custom inner class implementation of {@link
     * ReadLineWrapper} because we are using a {@link
     * RandomAccessFile} as this is an interactive process.
     */
    private static final class OutputAccessReader implements ReadLineWrapper {
        RandomAccessFile outputAccess = null;
        OutputAccessReader(RandomAccessFile f) {
            this.outputAccess = f;
        }
        public String readLine() throws IOException {
            return this.outputAccess.readLine();
        }
    }

    /**
     * Poll the output file and parse newly written profiles until
     * this thread is interrupted.
     */
    @Override
    public void run() {
        final ProfileViewer profileViewer = configFrame.getModePanel().getProfileViewer();
        profileViewer.clear();

        DebugLogger.Finer("Start watching profiles in " + this.outputPath);

        // Both markers start at 0, so an existing non-empty file is parsed on the first pass.
        long lastModified = 0;
        long lastFileSize = 0;
        long filePointer = 0;

        final long output_update_polling =
            SharedProperties.GetLongProperty("output_update_polling", 1000L);

        RandomAccessFile outputAccess = null;
        try {
            File outputFile = new File(this.outputPath);
            outputAccess = new RandomAccessFile(outputFile, "r");

            while (true) {
                if (isInterrupted()) {
                    // This is the local thread we own, so we may interrupt
                    // ourselves to indicate time to stop running; however we cannot
                    // interrupt the swing event queue thread which runs parse so...
                    throw new InterruptedException();
                }

                SwingWorker worker;
                long curFileSize, lastModification;
                // Waits until the file grows or its modification time advances.
                while (true) {
                    curFileSize = outputFile.length();
                    lastModification = outputFile.lastModified();

                    // Update if file has grown or has been modified
                    if (lastFileSize < curFileSize || lastModification > lastModified)
                        break;
                    else  {
                        // File.lastModified returns 0 for a missing file, which is taken here as
                        // the file having disappeared. IS_RUNNING is cleared before the dialog.
                        // The thread ends either way: if it was interrupted, the check below
                        // throws.
                        if(lastModification == 0) {
                            // Output file has disappeared
                            this.configFrame.getRuntimeState().updateOne(Key.IS_RUNNING, null);
                            // invokeAndWait blocks this thread until the dialog on the event
                            // thread is answered.
                            SwingUtilities.invokeAndWait(new PopUpErrorDialog());
                            if ( ! isInterrupted()) {
                                throw new InterruptedException();
                            }
                        }
                    }

                    if(isInterrupted()) {
                        throw new InterruptedException();
                    }

                    sleep(output_update_polling);
                }

                // Size is recorded before parsing, but the modification time only after a
                // successful parse.
                lastFileSize = curFileSize;
                DebugLogger.Finer(String.format("Parsing BotHunter output file %s from location %d",
                    outputFile.getAbsolutePath(), filePointer));
                // Parsing resumes where the previous read ended, so profiles already shown are not
                // read again.
                outputAccess.seek(filePointer);

                worker = this.configFrame.getModePanel().getProfileViewer()
                .readProfiles(new OutputAccessReader(outputAccess),
                    filePointer, outputAccess.length(), this.outputPath);

                // get blocks until the parse finishes, so the file pointer read below is where the
                // parse stopped. A null result ends the updater.
                if (worker.get() == null)
                    throw new InterruptedException("Output parser was interrupted");

                lastModified = lastModification;

                filePointer = outputAccess.getFilePointer();
                DebugLogger.Finer(String.format("BotHunter output file %s is at location %d",
                    outputFile.getAbsolutePath(), filePointer));
            }

        } catch (InterruptedException e) {
            DebugLogger.Finest("Output updater interrupted ");
        } catch (Exception e) {
// TODO Disambiguate ? catch(ExecutionException e)
// TODO Disambiguate ? catch(FileNotFoundException e)
            ErrorMsg.exception(this.configFrame, e);
        } finally {
            // The file is closed on every exit path.
            if(outputAccess != null) {
                try {
                    outputAccess.close();
                } catch(Exception e) {
                    DebugLogger.Finest("Error closing \"" + this.outputPath + "\": ", e);
                }
            }
        }

    } // end run

    private final class PopUpErrorDialog implements Runnable {
        public void run() {
            int option = JOptionPane.showOptionDialog(
                configFrame,
                "Output file\n  "+outputPath+"\nhas disappeared or an I/O error occurred.\n"+
                "Would you like to shutdown BotHunter?",
                "Problem With Output File",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                null
            );
            // Choosing No or closing the dialog leaves BotHunter running.
            if(option == JOptionPane.YES_OPTION) {
                DebugLogger.Finest("Shutting down per user's request");
                new ShutdownSignal(configFrame,true).start();
            }
        }
    } // end PopUpErrorDialog

} // end OutputUpdater
