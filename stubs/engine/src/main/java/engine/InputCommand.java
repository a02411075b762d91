/*
 * Part of the stand-in for the detection engine that the GUI starts: runs the live input command
 * (input_source 1) the way the engine runs its packet sensor, reading alerts from its stdout.
 * See Engine for what the stand-in covers.
 */
package engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs {@code sh -c <command>} and feeds each stdout line to the engine as an alert. The last
 * lines of its stderr are kept. A command that cannot start or ends with an error status is
 * started again after a wait (a retry); {@link #restart()} stops it and starts it again at once
 * (a restart). A command that ends with status 0 has no more input; it waits for a restart.
 */
final class InputCommand implements Runnable {

    private final Engine engine;
    private final String command;
    private final long retryWait;
    private final int keepLines;

    /** Last stderr lines, oldest first. */
    private final Deque<String> stderr = new ArrayDeque<String>();

    private Process process;
    private boolean stopped;
    private boolean restartRequested;
    private long retries;
    private long lastRetry;
    private long restarts;
    private long lastRestart;

    /**
     * @param command the shell command line
     * @param retryWait milliseconds to wait before a retry
     * @param keepLines stderr lines kept
     */
    InputCommand(Engine engine, String command, long retryWait, int keepLines) {
        this.engine = engine;
        this.command = command;
        this.retryWait = retryWait;
        this.keepLines = keepLines;
    }

    public void run() {
        while (!isStopped()) {
            Process p = null;
            try {
                ProcessBuilder pb = new ProcessBuilder("sh", "-c", command);
                synchronized (this) {
                    if (stopped) {
                        break;
                    }
                    p = pb.start();
                    process = p;
                }
            } catch (IOException e) {
                note("cannot start input command: " + e.getMessage());
                retry();
                continue;
            }
            final Process running = p;
            try {
                running.getOutputStream().close();
            } catch (IOException e) {
                // the command gets no input from us either way
            }
            Thread err = new Thread(new Runnable() {
                public void run() {
                    keepStderr(running.getErrorStream());
                }
            }, "input-stderr");
            err.setDaemon(true);
            err.start();

            long lineNo = 0;
            try {
                BufferedReader out = new BufferedReader(
                    new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = out.readLine()) != null) {
                    engine.alertLine(line, ++lineNo, "input command");
                }
            } catch (IOException e) {
                // the command was stopped
            }
            int status;
            try {
                status = running.waitFor();
                err.join(1000);
            } catch (InterruptedException e) {
                break;
            }

            synchronized (this) {
                process = null;
                if (stopped) {
                    break;
                }
                if (restartRequested) {
                    restartRequested = false;
                    continue;
                }
            }
            if (status != 0) {
                note("input command exited with status " + status);
                retry();
            } else {
                note("input command ended");
                synchronized (this) {
                    while (!stopped && !restartRequested) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    restartRequested = false;
                }
            }
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    /** Counts a retry and waits before it, unless stopped or restarted meanwhile. */
    private synchronized void retry() {
        retries++;
        lastRetry = System.currentTimeMillis();
        long until = lastRetry + retryWait;
        long left;
        while (!stopped && !restartRequested && (left = until - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return;
            }
        }
        restartRequested = false;
    }

    /**
     * Stops the running command and starts it again.
     *
     * @return the number of restarts so far
     */
    synchronized long restart() {
        restarts++;
        lastRestart = System.currentTimeMillis();
        restartRequested = true;
        if (process != null) {
            destroyTree(process);
        }
        notifyAll();
        return restarts;
    }

    /** Stops the command for good. */
    synchronized void stop() {
        stopped = true;
        if (process != null) {
            destroyTree(process);
        }
        notifyAll();
    }

    /** @return the kept stderr lines, oldest first */
    synchronized String[] stderrLines() {
        return stderr.toArray(new String[0]);
    }

    synchronized long retries() {
        return retries;
    }

    /** @return time of the last retry, 0 for none */
    synchronized long lastRetry() {
        return lastRetry;
    }

    synchronized long restarts() {
        return restarts;
    }

    /** @return time of the last restart, 0 for none */
    synchronized long lastRestart() {
        return lastRestart;
    }

    private void keepStderr(InputStream in) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                keep(line);
            }
        } catch (IOException e) {
            // the command was stopped
        }
    }

    /** Adds a note of the stand-in's own among the stderr lines. */
    private void note(String text) {
        keep("[engine] " + text);
    }

    private synchronized void keep(String line) {
        stderr.addLast(line);
        while (stderr.size() > keepLines) {
            stderr.removeFirst();
        }
    }

    /**
     * Stops the shell and the commands it started. The commands are found through the process
     * handles of Java 9 and later; under Java 8 only the shell is stopped.
     */
    private static void destroyTree(Process p) {
        List<Object> children = new ArrayList<Object>();
        Method destroy = null;
        try {
            Class<?> handle = Class.forName("java.lang.ProcessHandle");
            Object h = Process.class.getMethod("toHandle").invoke(p);
            Object stream = handle.getMethod("descendants").invoke(h);
            for (Object child : ((java.util.stream.Stream<?>) stream).toArray()) {
                children.add(child);
            }
            destroy = handle.getMethod("destroy");
        } catch (Exception e) {
            // Java 8: no process handles
        }
        p.destroy();
        for (Object child : children) {
            try {
                destroy.invoke(child);
            } catch (Exception e) {
                // already gone
            }
        }
    }
}
