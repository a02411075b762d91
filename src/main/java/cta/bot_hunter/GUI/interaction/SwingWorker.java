package cta.bot_hunter.GUI.interaction;

import javax.swing.SwingUtilities;

/**
 * Runs a task on a thread of its own, away from the event thread.
 * <p>
 * A subclass puts the work in {@link #construct()}; once that returns, its
 * value is kept and {@link #finished()} runs on the event dispatch thread.
 * {@link #get()} waits for the value.
 */
public abstract class SwingWorker {

    /** Source file version, compatible with RCS/CVS $Id$ */
    public static final String version_string =
        "$Id: SwingWorker.java $";

    /** Value returned by construct(); guarded by this. */
    private Object value = null;

    /** The worker thread while construct() runs, null once it is done; guarded by this. */
    private Thread thread;

    /**
     * Prepare the worker thread; it runs construct() once started by
     * {@link #start()}.
     */
    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
                public void run() {
                    finished();
                }
            };

        thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        setValue(construct());
                    } finally {
                        clearThread();
                    }
                    // Only after the value is set and the thread cleared, so finished() may call
                    // get() without waiting.
                    SwingUtilities.invokeLater(doFinished);
                }
            }, getClass().getSimpleName() + "-worker");
    }

    /**
     * Compute the value to be returned by {@link #get()}; runs on the worker
     * thread.
     *
     * @return the value of the work, or null
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after {@link #construct()} has
     * returned. The default does nothing.
     */
    public void finished() {
    }

    /** Start the worker thread. */
    public void start() {
        Thread t = getThread();
        if (t != null)
            t.start();
    }

    /**
     * Interrupt the worker thread, if it is still running, and forget it, so
     * that {@link #get()} no longer waits for it.
     */
    public void interrupt() {
        Thread t = getThread();
        if (t != null)
            t.interrupt();
        clearThread();
    }

    /**
     * Wait for the worker thread to finish, then return the value created by
     * {@link #construct()}.
     *
     * @return the value; null if the calling thread is interrupted while waiting
     */
    public Object get() {
        while (true) {
            Thread t = getThread();
            if (t == null)
                return getValue();
            try {
                t.join();
            } catch (InterruptedException e) {
                // keep the interrupt for the caller to see
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /** @return the value produced by construct(), null until then */
    protected synchronized Object getValue() {
        return value;
    }

    private synchronized void setValue(Object x) {
        value = x;
    }

    private synchronized Thread getThread() {
        return thread;
    }

    private synchronized void clearThread() {
        thread = null;
    }
}
