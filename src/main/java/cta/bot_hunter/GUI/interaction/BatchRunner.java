package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.Waiting;
import cta.bot_hunter.GUI.panels.ProfileViewer;
import cta.bot_hunter.GUI.parser.ReadLineWrapper;
import cta.bot_hunter.GUI.recent.RecentBuffer;
import cta.bot_hunter.GUI.state.Key;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Run CTA_BotHunter in batch mode on a background thread.  When
 * CTA_BotHunter has completed, parse the resulting profiles.
 */
public final class BatchRunner extends Runner {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: BatchRunner.java 178 2009-03-19 22:20:53Z jdoe $";

    /*
     * Instance objects
     */

    /** Path to file for batch mode */
    private final String inputPath;

    /** Profile pane showing output from batch mode */
    private final ProfileViewer profileViewer;

    /** List of recently run input files */
    private final RecentBuffer recentBuffer;


    /*
     * Configuration parameters
     */

    /** Milliseconds to block waiting for user to respond */
    private final long feedback_wait =
        SharedProperties.GetLongProperty("feedback_wait", 15000L);

    /** Milliseconds to wait for a shutdown signal to take effect */
    private final long shutdown_wait =
        (SharedProperties.GetIntProperty("sigfile_disappear_max_tries",10) - 1) *
        SharedProperties.GetLongProperty("sigfile_disappear_polling", 15000L);


    /*
     * Methods
     */

    public BatchRunner(ConfigFrame configFrame, ProfileViewer profileViewer,
        String configurationPath, String inputPath, RecentBuffer recentBuffer) {
        super(configFrame, configurationPath);

        this.inputPath = inputPath;
        this.profileViewer = profileViewer;
        this.recentBuffer = recentBuffer;
    } // end constructor

    /**
     * Needs at least two choices: the first two fill the dialog's fixed slots and any others are
     * passed as extra options.
     */
    protected int error_feedback(String message, List<String> choices) {
        return ErrorMsg.feedback(configFrame, "Error", message, choices.get(0),
            choices.get(1), choices.subList(2, choices.size()).toArray(new String[0]));
    }

    /**
     * Loops until the signal file is gone, asking the user on each pass. Only Cancel or an
     * interrupt leaves with the file still present, and both set isAborted.
     */
    protected void clear_sigfile() {
        String filename = this.configFrame.getSigfile();
        if(filename != null) {
            File file = new File(filename);
            while(file.exists()) {
                List<String> choices = new ArrayList<String>();
                final int offset;
                // The shutdown choice is offered only for an empty signal file. Subtracting offset
                // keeps the case numbers fixed: with an empty file the first entry gives 0 - 1 =
                // -1 (shutdown) and the second gives 0 (ignore); with a non-empty file the first
                // entry gives 0 (ignore).
                if(file.length() == 0) {
                    offset = 1;
                    choices.add(ErrorMsg.CHOICES[1]);
                } else {
                    offset = 0;
                }
                choices.addAll(Arrays.asList(ErrorMsg.CHOICES).subList(2,
                    ErrorMsg.CHOICES.length));

                int result = this.error_feedback("Did not expect to find an existing signal file,\n"+
                    "which indicates that BotHunter might be already\nrunning in batch mode.\n"+
                    "Please choose one of the following options.", choices) - offset;

                try {
                    switch(result) {
                        case -1: {
                            AbstractSignal signal = new ShutdownSignal(this.configFrame,false);
                            signal.start();
                            // Waits the shorter of the two delays, with defaults min(15000,
                            // 135000) = 15000 ms. The signal is then stopped and the loop
                            // checks the file again.
                            Thread.sleep(Math.min(feedback_wait, shutdown_wait));
                            signal.stop();
                            break;
                        }
                        case 0: {
                            //Ignore, keep going.
                            Thread.sleep(this.feedback_wait);
                            break;
                        }
                        case 1: {
                            //Delete Signal File
                            if(file.exists()) {
                                file.delete();
                            }
                            break;
                        }
                        case 2: {
                            //Cancel
                            isAborted = true;
                            ErrorMsg.suggest(configFrame);
                            return;
                        }
                        default: {
                            //Didn't get any feedback from the user, ask again
                            ErrorMsg.display(this.configFrame, "Error", "Couldn't obtain feedback from user");
                            break;
                        }
                    }
                } catch(InterruptedException exception) {
                    // An interrupt during any wait counts as a cancellation.
                    isAborted = true;
                    return;
                }
            }
        }
    }

    /**
     * Repeats until connect reports NotPublished, asking the user each time. Unlike clear_sigfile,
     * shutdown is always offered, so result needs no offset.
     */
    protected void clear_rendezvous_point(SignalerRendezvous rp) {
        String comm_result = rp.connect();
        while(comm_result != "NotPublished") {
            DebugLogger.Finest("Rendezvous-point batch mode connect status: "+comm_result);
            List<String> choices = new ArrayList<String>();
            choices.add(ErrorMsg.CHOICES[2]); //Ignore
            choices.add(ErrorMsg.CHOICES[1]); //Shutdown
            choices.add(ErrorMsg.CHOICES[4]); //Cancel Run

            int result = this.error_feedback("This BotHunter configuration is already\n"+
                "(or soon will be) running in batch mode\n"+
                "from some other source.\n"+
                "Please choose one of the following options.", choices);

            try {
                switch(result) {
                    case 0: {
                        //Ignore, keep going.
                        Thread.sleep(this.feedback_wait);
                        break;
                    }
                    case 1: {
                        //Shutdown
                        AbstractSignal signal = new ShutdownSignal(this.configFrame,false);
                        signal.start();
                        // Waits the full shutdown_wait before connecting again, by default (10 -
                        // 1) * 15000 = 135000 ms.
                        Thread.sleep(this.shutdown_wait);
                        signal.stop();
                        break;
                    }
                    case 2: {
                        //Cancel Run
                        isAborted = true;
                        ErrorMsg.suggest(configFrame);
                        return;
                    }
                    default: {
                        //User closed dialog or wouldn't answer
                        ErrorMsg.display(configFrame, "Error", "Couldn't obtain feedback from user");
                        break;
                    }
                }
            } catch(InterruptedException exception) {
                isAborted = true;
                return;
            }
            comm_result = rp.connect();
        }
    }

    /**
     * Change the batch mode command so that it refers to the input
     * file.
     */
    @Override
    protected List<String> get_command() {
        // The list from super must be modifiable. The input path goes last.
        List<String> command = super.get_command();
        command.add(inputPath);
        return command;
    } // end get_command

    /**
     * Perform the CTA_BotHunter run which is done in a background thread.
     */
    @Override
    public Object construct() {
        // Grey out the display while the batch process is running
        Waiting.start(configFrame);

        //
        //  Before attempting to execute BotHunter CLI, need to
        //  confirm that the specified signalfile (if any) is not
        //  already in use (esp run in batch mode).  If it is, it may
        //  be safe to remove it.
        //

        SignalerRendezvous rp = configFrame.getRendezvousPoint();
        // When a rendezvous point is configured, it is checked instead of the signal file.
        if(rp != null) {
            this.clear_rendezvous_point(rp);
        } else {
            this.clear_sigfile();
        }

        //Stop if any of the signalfile checks are cancelled
        if(isAborted) {
            // No process starts if the user cancelled or the wait was interrupted. In that case
            // the old output file is also left in place.
            return null;
        }

        // Clobber any old output file, the one finished() reads
        // TODO What if CLI is writing to a different output file than UI thinks???
        final File output = new File(outputPath());
        if ( output.exists() ) {
            output.delete();
        }

        run_process("batch");
        configFrame.getAlertPanel().display("Finished BotHunter batch run");

        return null;

    } // end construct

    /**
     * The file the run's profiles are written to. One known extension is dropped from the end of
     * the input path before the postfix is added. For example, "trace.pcap" becomes "trace" plus
     * batch.output.postfix, while "trace.csv" keeps its full name.
     */
    private String outputPath() {
        return this.inputPath.replaceAll(
            "\\.((alerts)|(log)|(pcap)|(tcpd)|(txt)|(gz))$", "") +
            SharedProperties.getInstance().getProperty("batch.output.postfix");
    }

    /**
     * Parse the output from CTA_BotHunter and display the parsed
     * profiles.
     */
    @Override
    public void finished() {
        // Aborted runs skip parsing but still reach the resets at the end.
        if ( !isAborted ) {
    // TODO if stderr isn't empty on failure, show to user for investigation???

            final String path = outputPath();
            final File outputFile = new File(path);
            DebugLogger.Finer("Parsing BotHunter output file " + outputFile.getAbsolutePath());
            try {
                final BufferedReader br = new BufferedReader(new FileReader(outputFile));
                profileViewer.clear();
                // The whole file is parsed, from offset 0 to its current length.
                final SwingWorker worker = profileViewer.readProfiles(new ReadLineWrapper() {
                    public String readLine() throws IOException {
                        return br.readLine();
                    }
                }, 0, outputFile.length(), path);
                // The reader is closed once the worker is done with it.
                new Thread() {
                    public void run() {
                        worker.get();
                        try { br.close(); } catch (IOException e) {} // ignore
                    }
                }.start();
                // Update recent buffer only if the output file was found
                recentBuffer.add(this.inputPath);
            } catch (FileNotFoundException e1) {
                ErrorMsg.display(this.configFrame, "Error during Batch Run", "An error occurred while running the file\n " + inputPath
                                     + "\nin batch mode: Expected output file\n " + outputFile.getAbsolutePath()
                                     + "\nnot found.\nClosing tab for this run.");
                // Without an output file, the tab for this run is removed rather than left empty.
                configFrame.getModePanel().getInputTabs().remove(configFrame.getModePanel()
                   .getInputTabs().getProfileTab(inputPath));
            }
        }
        // Un-grey the display, since batch process is finished
        configFrame.getRuntimeState().updateOne(Key.IS_RUNNING, null);
        // Both resets run whether or not the run was aborted.
        Waiting.stop(configFrame);
    } // end finished

} // end BatchRunner
