package cta.bot_hunter.GUI.interaction;

import cta.bot_hunter.GUI.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Asks the installed engine jar for its version, by running
 * <code>java -jar &lt;jar&gt; version</code>, which prints the version as
 * one line on stdout. Used when the one-jar version files are absent.
 */
public final class VersionRunner {

    /** Source file version, compatible with RCS/CVS $Id$ */
    public static final String version_string =
        "$Id: VersionRunner.java $";

    /** How long the version run may take, in milliseconds. */
    public static final long TIMEOUT = 5000;

    /** Text given when no version could be got. */
    public static final String UNKNOWN =
        "<br>(the engine's version could not be determined)";

    /** Path of the engine jar to ask. */
    private final String jarPath;

    /**
     * @param jarPath path of the installed engine jar
     */
    public VersionRunner(final String jarPath) {
        this.jarPath = jarPath;
    }

    /**
     * Run the jar and return its version as an HTML fragment
     * ("&lt;br&gt;version ..."), as shown by the About dialog.
     *
     * @return the version text; never null
     */
    public String getVersion() {
        final String version = runVersion();
        if (version == null)
            return UNKNOWN;
        return "<br>version " + version;
    }

    /**
     * @return the first non-empty line the jar printed on stdout, or null
     *         when the jar is missing or the run failed or took too long
     */
    private String runVersion() {
        final File jar = new File(jarPath);
        if (!jar.isFile() || !jar.canRead()
            || !jar.getName().toLowerCase().endsWith(".jar")) {
            DebugLogger.Fine("No readable engine jar at \"" + jarPath
                             + "\" to ask for its version");
            return null;
        }

        final List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "java");
        command.add("-jar");
        command.add(jar.getAbsolutePath());
        command.add("version");

        Process p = null;
        try {
            final ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(false);
            DebugLogger.Finer("Asking for the engine version: " + command);
            p = pb.start();
            p.getOutputStream().close();

            // Both streams are read on their own threads, so a full pipe cannot
            // hold the process up while we wait for it.
            final LineReader out = new LineReader(p.getInputStream(), "stdout");
            final LineReader err = new LineReader(p.getErrorStream(), "stderr");
            out.start();
            err.start();

            if (!p.waitFor(TIMEOUT, TimeUnit.MILLISECONDS)) {
                DebugLogger.Fine("Engine version run timed out after "
                                 + TIMEOUT + " ms");
                return null;
            }
            out.join(TIMEOUT);
            if (p.exitValue() != 0) {
                DebugLogger.Fine("Engine version run exited with "
                                 + p.exitValue());
                return null;
            }
            return out.getFirstLine();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Throwable t) {
            DebugLogger.Fine("Engine version run failed: ", t);
            return null;
        } finally {
            if (p != null)
                p.destroy();
        }
    }

    /**
     * Reads a stream to its end, keeping its first non-empty line.
     */
    private static final class LineReader extends Thread {
        private final BufferedReader reader;
        private String firstLine = null;

        LineReader(final InputStream in, final String what) {
            super("VersionRunner-" + what);
            setDaemon(true);
            reader = new BufferedReader(new InputStreamReader(in));
        }

        public void run() {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    DebugLogger.Finest("  version " + getName() + ": " + line);
                    line = line.trim();
                    if (line.length() > 0)
                        setFirstLine(line);
                }
            } catch (Throwable t) {
                DebugLogger.Finest("Reading version output failed: ", t);
            } finally {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }

        private synchronized void setFirstLine(final String line) {
            if (firstLine == null)
                firstLine = line;
        }

        synchronized String getFirstLine() {
            return firstLine;
        }
    }
}
