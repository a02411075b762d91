/*
 * Base for signals sent to a running process, each on its own daemon thread. run sends one signal,
 * then repeats at a settable interval for as long as that thread is still the attached one. A
 * signal goes over the frame's rendezvous point when there is one; otherwise it is written to a
 * signal file once that file has emptied. Both paths hold a lock taken from the frame, show an
 * alert (and optionally a waiting indicator) that finally removes, and, when a reply is expected,
 * poll for a response and show its lines. The fields running, expires and interval are guarded by
 * this object's monitor.
 */
package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;
import com.sri.util.SignalerRendezvousResponse;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.Waiting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class AbstractSignal
    implements Runnable
{
    public static final String version_string =
        "$Id: AbstractSignal.java 178 2009-03-19 22:20:53Z devuser $";

    protected final ConfigFrame configFrame;
    protected final boolean     displayWaiting;
    private final boolean expectReply;
    /**
     * Time in ms at which the pending repeat sleep ends, or 0 when no sleep is pending; stop and
     * wait_no_more use it to decide whether to interrupt.
     */
    private long         expires;
    /**
     * Repeat period in ms; a value of 0 or less means the signal is sent only once.
     */
    private long         interval;
    /**
     * Lock obtained from the frame and held across sending and receiving.
     */
    private final Object LOCK;
    /**
     * Counts sends by this instance; only the rendezvous path increments it, and it does so under
     * LOCK.
     */
    protected int numIterations;
    private final String runMessage;
    /**
     * Thread currently attached to this signal, or null. A thread that has been detached stops
     * repeating at its next check.
     */
    private Thread       running;

    public AbstractSignal(ConfigFrame configFrame,
                          boolean displayWaiting,
                          String runMessage)
        { this(configFrame, displayWaiting, runMessage, false); }

    public AbstractSignal(ConfigFrame configFrame,
                          boolean displayWaiting,
                          String runMessage,
                          boolean expectReply)
    {
        this.configFrame   = configFrame;
        this.displayWaiting = displayWaiting;
        this.expectReply    = expectReply;
        this.expires        = 0;
        this.interval       = 0;
        this.LOCK           = configFrame.getRendezvousPointLock();
        this.numIterations  = 0;
        this.runMessage     = runMessage;
        this.running        = null;
    }

    /**
     * Name used in thread names, log lines and message titles.
     */
    abstract String getSignalName();

    /**
     * Returns the text to send. On the signal-file path rp is null, and a null result means
     * nothing is written.
     */
    abstract String getSignal(SignalerRendezvous rp);

    protected String getDisplayHeader(SignalerRendezvous rp,
                                      String[] content,
                                      long serial)
    {
        // Example: serial 7 with three lines gives "Response #7 from X signal is 3 lines:". A
        // single line leaves out the count.
        String header = "Response #" + serial
            + " from " + this.getSignalName() + " signal";

        if (content.length > 1)
            header += " is " + content.length + " lines";

        return header + ":";
    }

    protected void response_content(SignalerRendezvous rp,
                                  String[] content,
                                  long serial)
    {
        String message = getDisplayHeader(rp, content, serial);

        // Each line goes under the header on its own line, indented by two spaces.
        for (String line : content)
            message += "\n  " + line;

        ErrorMsg.plain_message(configFrame,
                               this.getSignalName(),
                               message);
    }

    protected void receive(SignalerRendezvous rp)
        throws InterruptedException
    {
        // Returns at once when no reply is expected or there is no rendezvous point, as on the
        // signal-file path.
        if (!expectReply || (rp == null)) return;

        long output_appear_polling =
            SharedProperties.GetLongProperty("output_appear_polling",
                                             2000l);
        int  output_appear_max_tries =
            SharedProperties.GetIntProperty("output_appear_max_tries", 30);
        SignalerRendezvousResponse response = null;
        // By default polls up to 30 times at 2000 ms each, so it gives up after about a minute
        // without a response.
        for (int tries=0; tries < output_appear_max_tries; tries++) {
            response = rp.waitForResponse(output_appear_polling);
            if (response != null) break;
        }

        String [] content = null;
        if (response != null) {
            content = response.getContent();
            
            // A single line MPSSystemShutdown closes the connection and counts as no content, so
            // no message is shown.
            if (content != null
                && content.length == 1
                && content[0].equals("MPSSystemShutdown")) {
                // special case to handle parent shutting down
                DebugLogger.Finer("Rendezvous-point close on shutdown: " + 
                                  rp.get_client_state());
                rp.close_connection();
                content = null;
            }
        }

        // Missing or empty content is only logged, together with the client state.
        if (content != null && content.length > 0)
            response_content(rp, content, response.getSerial());
        else
            DebugLogger.Finest("Rendezvous-point: " + 
                               rp.get_client_state());
    }

    protected int ap_display(String message)
        { return configFrame.getAlertPanel().display(message); }

    protected int ap_display(String message,
                             boolean blinking,
                             int timeout)
        { return configFrame.getAlertPanel().display(
            message, blinking, timeout); }

    /**
     * Shifts any pending expiry by the change, so the current sleep ends as if the new interval
     * had applied from its start. Example: going from 10000 to 4000 moves the expiry 6000 ms
     * earlier and interrupts the sleeper so it re-reads the expiry.
     */
    public synchronized void set_interval(long new_interval)
    {
        // Adjust the pending run interval.

        long delta = new_interval - interval;
        if (delta != 0) {
            interval = new_interval;
            if (expires > 0) {
                expires += delta;
                if (delta < 0 && running != null)
                    // Time to go again, interrupt pending sleep.
                    running.interrupt();
            }
        }
    }

    /**
     * Returns whether a repeat sleep was pending. If one was and a thread is attached, it clears
     * the expiry and interrupts, so the next signal goes out at once.
     */
    public synchronized boolean wait_no_more()
    {
        boolean ret_val = expires > 0;
        if (ret_val && running != null) {
            expires=0;
            running.interrupt();
        }
        return ret_val;
    }

    public synchronized void start()
    {
        // Does nothing while a thread is attached, so repeated calls never run two sends in
        // parallel.
        if (running == null) {
            running = new Thread(this);
            running.setName(getSignalName() + "-SignalThread-" + running.hashCode());
            running.setDaemon(true);
            running.start();
        }
    }

    public void stop()
    {
        // Detach the running thread under the lock and, if it is
        // waiting, interrupt it outside of any synchronization.

        Thread do_interrupt = null;
        synchronized(this) {
            // Interrupts only a pending repeat sleep. A thread busy sending finishes that send,
            // then repeat sees it is detached and stops.
            if (expires > 0) do_interrupt = running;
            running = null;
        }
        if (do_interrupt != null) do_interrupt.interrupt();
    }

    public void join()
        throws InterruptedException
    {
        Thread to_join = null;
        synchronized(this) { to_join = running; }
        // Waits for whichever thread was attached at the time of the call; returns at once if none
        // was.
        if (to_join != null) to_join.join();
    }

    protected synchronized boolean is_running_thread()
        { return Thread.currentThread() == running; }

    protected synchronized long wait_time(long time_now)
    {
        // Time left until expiry; 0 if not the running thread.

        long ret_val = 0;
        // A detached thread gets 0, which ends its sleep loop in repeat.
        if (is_running_thread()) ret_val = expires - time_now;

        return ret_val;
    }

    protected boolean interrupted()
    {
        boolean ret_val = true;
        // Threads other than the attached one always count as interrupted, so a detached thread
        // aborts the signal-file wait. Thread.interrupted clears the flag.
        if (is_running_thread()) ret_val = Thread.interrupted();
        return ret_val;
    }

    protected void interrupt()
        { Thread.currentThread().interrupt(); }

    protected boolean repeat()
    {
        boolean ret_val = false;
        long    wait_for = 0;
        long    time_now = 0;

        synchronized(this) {
            // Only the attached thread, with a positive interval, schedules a repeat.
            if (interval > 0 && is_running_thread()) {
                ret_val = true;
                time_now = System.currentTimeMillis();
                expires = time_now + interval;
                wait_for = wait_time(time_now);
            }
        }

        // Sleeps in a loop because interrupts wake it early. After each wake it re-reads the
        // expiry, which set_interval or wait_no_more may have moved, and a remainder of 0 or less
        // ends the wait.
        while (wait_for > 0) {
            try { Thread.sleep(wait_for); }
            catch (InterruptedException ie) {}
            time_now = System.currentTimeMillis();
            wait_for = wait_time(time_now);
        }

        synchronized(this) {
            // Cleared so that stop and wait_no_more see no pending sleep once sending resumes.
            expires = 0;
            // Checked again so a stop during the sleep ends the loop in run.
            ret_val = ret_val && is_running_thread();
        }

        return ret_val;
    }

    public void run()
    {
        String thread_string = Thread.currentThread().getName();
        DebugLogger.Finest(thread_string + " Thread started.");
        try {
            // Always sends at least once; any throwable ends the loop and is logged.
            do { send_signal(); } while (repeat());
        }
        catch (Throwable thrown) {
            DebugLogger.Fine("Signal " + getSignalName() + " exception thrown: ", thrown);
        }
        DebugLogger.Finest(thread_string + " Thread ended.");
        // Allows start() to create a new thread after this one ends; a thread already detached by
        // stop() leaves the one that start() made since in place.
        synchronized(this) { if (running == Thread.currentThread()) running = null; }
    }

    public void send_signal()
    {
        SignalerRendezvous rp = configFrame.getRendezvousPoint();
        if (rp != null) {
            // Rendezvous path. The waiting indicator and the alert started here are both removed
            // in finally, whatever the outcome.
            if (displayWaiting) Waiting.start(configFrame);

            int alertID = ap_display(runMessage, displayWaiting, -1);

            try {
                synchronized(LOCK) {
                    numIterations++;

                    // This may race between these two operations,
                    // but most rendezvous point signals don't have
                    // responses.

                    if (expectReply && rp != null) {
                        // Starts queueing and empties the queue before sending, so an older
                        // response is not taken as the reply to this signal.
                        rp.beginResponseQueueing();
                        rp.responseQueueClear();
                    }

                    String signal = getSignal(rp);

                    String result = rp.sendSignal(signal);

                    if (result == "Success") receive(rp);
                }
            } // end try.
            catch (InterruptedException e) {
                DebugLogger.Finest("Interrupted while issuing and receiving signal " + getSignalName());
            }
            catch (Throwable e) { ErrorMsg.exception(configFrame, e); }
            finally {
                configFrame.getAlertPanel().cancel(alertID);
                if (displayWaiting) Waiting.stop(configFrame);
            }
        } // end if ReceiverPoint
        else {
            String sigfileName = configFrame.getSigfile();
             
            // With neither a rendezvous point nor a signal file, nothing is sent and no alert is
            // shown.
            if (sigfileName == null) return;

            if (displayWaiting) Waiting.start(configFrame);
            int alertID = ap_display(runMessage, displayWaiting, -1);
            try {
                synchronized(LOCK) {
                    File sigfile = new File(sigfileName);
                    int max_tries =
                        SharedProperties.GetIntProperty("sigfile_reach0_max_tries", 30);
                    long wait_time =
                        SharedProperties.GetLongProperty("sigfile_reach0_polling", 1000l);
                    long feedback_wait =
                        SharedProperties.GetLongProperty("feedback_wait", 1000l);

                    // A non-empty file means the previous signal has not been consumed yet.
                    // Example: the defaults of 30 tries at 1000 ms give about 30 seconds per round
                    // before the user is asked.
                    while (sigfile.length() > 0) {
                        // Wait for the sigfile to reach zero length.
                        int tries=0;
                        while (sigfile.length() > 0 && tries < max_tries) {
                            // Checked on each poll, so stop can abort the wait.
                            if (interrupted()) throw new InterruptedException();
                            Thread.sleep(wait_time);
                            tries++;
                        }

                        // Reaching max_tries means the file stayed non-empty through the whole
                        // round.
                        if (tries == max_tries) {
                            switch (ErrorMsg.
                                    feedback(configFrame,
                                             "Timeout Expired",
                                             "Timeout of polling for sigfile to reach 0 has expired.\n" +
                                             "Please choose one of the following options.",
                                             ErrorMsg.CHOICES[2],
                                             "Delete prior signal and continue",
                                             ErrorMsg.CHOICES[4])) {
                            case 0: // Retry.
                                // If the thread was interrupted or detached, setting the flag
                                // again makes the following sleep throw, which aborts the send.
                                if (interrupted()) interrupt();
                                Thread.sleep(feedback_wait);
                                break;
                            // Truncates the file to zero length, so the outer loop ends and the
                            // new signal is written.
                            case 1: // Delete sigfile.
                                if (sigfile.exists()) {
                                    FileWriter writer = new FileWriter(sigfile, false);
                                    writer.flush();
                                    writer.close();
                                }
                                break;
                            case 2: // Abort.
                                ErrorMsg.suggest(configFrame);
                                // Abort goes through the InterruptedException handler, which only
                                // logs.
                                throw new InterruptedException("Aborted by user");
                            default:
                                // Any other answer shows an error, and the outer loop polls again.
                                ErrorMsg.display(configFrame, "Error", "Couldn't obtain feedback from user");
                            } // end switch.
                        } // end if.
                    } // end while.

                    String signal = getSignal(rp);
                    if (signal != null) {
                        // Overwrites the file with the signal and a line separator. receive then
                        // returns at once because rp is null here.
                        FileWriter writer = new FileWriter(sigfile);
                        writer.write(signal + System.getProperty("line.separator"));
                        writer.close();
                        receive(rp);
                    }
                }
            }
            catch (InterruptedException e)
                { DebugLogger.Finest("Interrupted while issuing and receiving signal " + getSignalName()); }
            catch (IOException e)
                { ErrorMsg.exception(configFrame, e); }
            finally {
                configFrame.getAlertPanel().cancel(alertID);
                if (displayWaiting) Waiting.stop(configFrame);
            }
        } // end if SigFile.
    }
}
