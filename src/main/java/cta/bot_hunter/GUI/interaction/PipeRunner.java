package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;

import cta.bot_hunter.GUI.ConfigFrame;

/**
 * Run CTA_BotHunter on a background thread, unless it is already
 * running.
 */
public final class PipeRunner extends Runner {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: PipeRunner.java 158 2008-09-30 19:14:55Z rroe $";


    /*
     * Methods
     */

    public PipeRunner(ConfigFrame configFrame,
        String configurationPath) {
        super(configFrame, configurationPath);
    } // end constructor

    /**
     * Perform the CTA_BotHunter run which is done in a background thread.
     */
    @Override
    public Object construct() {
        boolean start_bot_hunter = false;
        SignalerRendezvous rp = configFrame.getRendezvousPoint();
        if(rp != null) {
            // A process starts only when the rendezvous point is not published, or when neither a
            // rendezvous point nor a signal file is configured. Otherwise this runner starts
            // nothing.
            start_bot_hunter = (rp.getState() == "NotPublished");
        } else {
            String sigfileName = configFrame.getSigfile();
            start_bot_hunter = (sigfileName == null);
        }
        if (start_bot_hunter) {
            run_process("live", "Started CTA_BotHunter process:");
        }

        return null;
    } // end construct

    /**
     * Indicate the CTA_BotHunter run has started.
     */
    @Override
    public void finished() {
        // Shown whenever not aborted, including when construct started no process.
        if ( ! isAborted ) {
            configFrame.getAlertPanel().display("BotHunter run started");
        }
    } // end finished

} // end PipeRunner
