package com.sri.util;

/**
 * Stand-in for the outside utility library's thread class: a named thread that can be asked to
 * end. {@link #terminate()} raises a flag and interrupts the thread; the thread's loop checks
 * {@link #terminated()} and ends.
 */
public class LoggerThread extends Thread {
    private volatile boolean terminated = false;

    public LoggerThread(String name) {
        super(name);
    }

    public LoggerThread(Runnable target, String name) {
        super(target, name);
    }

    /**
     * Asks the thread to end, and wakes it from any sleep or wait.
     */
    public void terminate() {
        terminated = true;
        interrupt();
    }

    /**
     * @return whether {@link #terminate()} has been called
     */
    public boolean terminated() {
        return terminated;
    }
}
