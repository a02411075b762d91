/*
 * Stand-in for the detection engine that the GUI starts and talks to (a host program, not part of
 * the GUI and not rebuilt with it). It is not the engine: it reads a small alert format of its
 * own, builds bot profiles from it and writes them in the engine's text format, and it answers
 * the GUI through the signal file and the rendezvous point the way the GUI's code expects, so
 * that the GUI's batch, live, status, stderr, restart and shutdown jobs can run for real.
 *
 * Started as "java -jar bh-engine.jar noprompt [input]" in a configuration directory; reads
 * config/engine.properties there. "java -jar bh-engine.jar version" prints its version.
 */
package engine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Main class of the stand-in: reads the configuration, runs in batch or live mode, keeps the
 * signal file, serves signals and reports its status.
 */
public final class Engine {

    /** Printed by the "version" argument. */
    public static final String VERSION = "1.0 (engine stand-in)";

    /** Directory of the engine configuration, under the configuration directory. */
    static final String CONFIG_DIR = "config";
    /** The engine configuration file in {@link #CONFIG_DIR}. */
    static final String CONFIG_FILE = "engine.properties";
    /** Default of the batch_output_postfix key; the GUI's batch.output.postfix must agree. */
    static final String DEFAULT_BATCH_POSTFIX = ".profiles";
    /** Input extensions dropped from a batch input path, as the GUI drops them. */
    static final String BATCH_EXTENSIONS = "\\.((alerts)|(log)|(pcap)|(tcpd)|(txt)|(gz))$";

    /** Time stamp that replaces %dt in output_text_fn. */
    static final String OUTPUT_STAMP = "yyyyMMdd-HHmmss";
    /** Times shown in the status. */
    static final String STATUS_TIME = "yyyy/MM/dd HH:mm:ss z";
    /** Milliseconds between looks at the signal file. */
    static final long SIGNAL_POLL = 200;

    private static final Pattern DELIMITER = Pattern.compile("delimiter='([^']*)'");
    private static final Pattern OUTPUT_NAME = Pattern.compile("output_name='([^']*)'");
    private static final Pattern OUTPUT_SPEC = Pattern.compile("output_spec=\\[([^\\]]*)\\]");

    private final Properties config;
    private final Profiler profiler;
    private final long started = System.currentTimeMillis();
    private final String pid = pid();

    private final AtomicLong inputRecords = new AtomicLong();
    private final AtomicLong parsedRecords = new AtomicLong();
    private final AtomicLong textProfiles = new AtomicLong();

    private final CountDownLatch shutdown = new CountDownLatch(1);
    private boolean cleanedUp;

    private File sigfile;
    private Rendezvous rendezvous;
    private InputCommand command;
    private FileFollower follower;
    /** Live output file, appended to; null in batch mode or with output_text_fn=none. */
    private OutputStream output;
    /** Whether profiles are written as they are found (live mode). */
    private boolean live;

    private Engine(Properties config) {
        this.config = config;
        this.profiler = new Profiler(intKey("profile_min_classes", 2));
    }

    /**
     * Entry point: {@code version}, or {@code noprompt [input]}.
     */
    public static void main(String[] args) {
        if (args.length == 1 && args[0].equals("version")) {
            System.out.println(VERSION);
            System.exit(0);
        }
        List<String> rest = new ArrayList<String>(Arrays.asList(args));
        rest.remove("noprompt");
        if (rest.size() > 1) {
            System.out.println("ERROR: usage: java -jar bh-engine.jar noprompt [input] | version");
            System.exit(2);
        }

        Properties config = new Properties();
        File configFile = new File(CONFIG_DIR, CONFIG_FILE);
        try {
            InputStream in = new FileInputStream(configFile);
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("ERROR: cannot read engine configuration "
                + configFile.getAbsolutePath() + ": " + e.getMessage());
            System.exit(1);
        }

        Engine engine = new Engine(config);
        int status;
        if (!rest.isEmpty()) {
            status = engine.runBatch(rest.get(0));
        } else {
            status = engine.runLive();
        }
        System.exit(status);
    }

    /*
     * Runs
     */

    /**
     * Reads the whole input and writes its profiles to the input path less one known extension,
     * plus batch_output_postfix.
     */
    private int runBatch(String inputPath) {
        System.out.println("engine " + VERSION + ": batch run on " + inputPath);
        if (!begin()) {
            return 1;
        }
        try {
            long lineNo = 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(
                open(new File(inputPath)), StandardCharsets.UTF_8));
            try {
                String line;
                while (shutdown.getCount() > 0 && (line = in.readLine()) != null) {
                    alertLine(line, ++lineNo, inputPath);
                }
            } finally {
                in.close();
            }
            if (shutdown.getCount() > 0) {
                String outputPath = inputPath.replaceAll(BATCH_EXTENSIONS, "")
                    + config.getProperty("batch_output_postfix", DEFAULT_BATCH_POSTFIX);
                int count = writeBatchOutput(new File(outputPath));
                System.out.println("Wrote " + count + " profiles to " + outputPath);
            } else {
                System.out.println("Shut down before the end of the input");
            }
            return 0;
        } catch (IOException e) {
            System.out.println("ERROR: cannot read input " + inputPath + ": " + e.getMessage());
            return 1;
        } finally {
            cleanup();
        }
    }

    /**
     * Follows the live input until shut down, appending profiles to the output file as they are
     * found or updated.
     */
    private int runLive() {
        int source = intKey("input_source", 0);
        String commandLine = config.getProperty("input_command", "").trim();
        String inputFile = config.getProperty("input_file", "").trim();
        if (source == 3) {
            System.out.println("ERROR: input_source is 3 (batch) but no input file was given");
            return 1;
        } else if (source == 1 && commandLine.isEmpty()) {
            System.out.println("ERROR: input_source is 1 but input_command is not set");
            return 1;
        } else if (source == 2 && inputFile.isEmpty()) {
            System.out.println("ERROR: input_source is 2 but input_file is not set");
            return 1;
        } else if (source != 1 && source != 2) {
            System.out.println("ERROR: unknown input_source " + config.getProperty("input_source"));
            return 1;
        }
        System.out.println("engine " + VERSION + ": live run, input_source " + source);
        if (!begin()) {
            return 1;
        }
        try {
            live = true;
            String textName = config.getProperty("output_text_fn", "none").trim();
            if (!textName.equals("none")) {
                String stamp = new SimpleDateFormat(OUTPUT_STAMP, Locale.US).format(new Date());
                File file = new File(textName.replace("%dt", stamp));
                output = new FileOutputStream(file, true);
                // A run started within the second of the last one reopens its file: touched, it
                // is newer than this run's start, as the GUI's output watcher requires.
                file.setLastModified(System.currentTimeMillis());
                System.out.println("Writing profiles to " + file.getAbsolutePath());
            }

            Thread input;
            if (source == 1) {
                command = new InputCommand(this, commandLine,
                    longKey("input_retry_wait", 5000), intKey("input_stderr_lines", 20));
                input = new Thread(command, "input-command");
            } else {
                follower = new FileFollower(this, new File(inputFile), 200);
                input = new Thread(follower, "input-file");
            }
            input.setDaemon(true);
            input.start();

            // The GUI stops reading this process's output at this line.
            System.out.println("Started " + installationType() + " process: " + pid);
            System.out.flush();

            shutdown.await();
            return 0;
        } catch (IOException e) {
            System.out.println("ERROR: " + e.getMessage());
            return 1;
        } catch (InterruptedException e) {
            return 0;
        } finally {
            cleanup();
        }
    }

    /**
     * Creates the signal file, publishes the rendezvous point if configured and starts watching
     * the signal file.
     *
     * @return false, with an ERROR line printed, when that fails
     */
    private boolean begin() {
        sigfile = new File(CONFIG_DIR, ".sigfile_" + pid);
        try {
            new FileOutputStream(sigfile).close();
        } catch (IOException e) {
            System.out.println("ERROR: cannot create signal file " + sigfile + ": " + e.getMessage());
            return false;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                cleanup();
            }
        }, "engine-cleanup"));

        String rendezvousName = config.getProperty("rendezvous_file", "").trim();
        if (!rendezvousName.isEmpty()) {
            rendezvous = new Rendezvous(this, new File(rendezvousName),
                longKey("rendezvous_publish_delay", 1000));
            try {
                rendezvous.publish();
            } catch (IOException e) {
                System.out.println("ERROR: cannot publish rendezvous point " + rendezvousName
                    + ": " + e.getMessage());
                cleanup();
                return false;
            }
        }

        Thread poller = new Thread(new Runnable() {
            public void run() {
                pollSignalFile();
            }
        }, "signal-file");
        poller.setDaemon(true);
        poller.start();
        return true;
    }

    /** Stops the input, says goodbye at the rendezvous point and removes the signal file. */
    private void cleanup() {
        synchronized (this) {
            if (cleanedUp) {
                return;
            }
            cleanedUp = true;
        }
        shutdown.countDown();
        if (command != null) {
            command.stop();
        }
        if (follower != null) {
            follower.stop();
        }
        synchronized (this) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
        if (rendezvous != null) {
            rendezvous.close();
        }
        if (sigfile != null) {
            sigfile.delete();
        }
    }

    /*
     * Input and profiles
     */

    /**
     * Takes one input line: counts it, parses it and, in live mode, writes the profile of its
     * victim when that victim is a profile. A malformed line gives an ERROR line naming it.
     */
    void alertLine(String line, long lineNo, String source) {
        inputRecords.incrementAndGet();
        Alert alert;
        try {
            alert = Alert.parse(line);
        } catch (IllegalArgumentException e) {
            System.out.println("ERROR: " + source + " line " + lineNo + ": " + e.getMessage());
            return;
        }
        if (alert == null) {
            return;
        }
        parsedRecords.incrementAndGet();
        Profiler.Victim victim = profiler.add(alert);
        if (live && victim != null) {
            String text = profiler.format(victim, new Date());
            synchronized (this) {
                if (output != null && !cleanedUp) {
                    try {
                        // one write per profile, so a reader never sees half of one
                        output.write(text.getBytes(StandardCharsets.UTF_8));
                        output.flush();
                        textProfiles.incrementAndGet();
                    } catch (IOException e) {
                        System.out.println("ERROR: cannot write profile: " + e.getMessage());
                    }
                }
            }
        }
    }

    /** Writes all profiles to a new file, created whole. */
    private int writeBatchOutput(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        int count = 0;
        for (Profiler.Victim v : profiler.profiles()) {
            sb.append(profiler.format(v, now));
            count++;
        }
        writeWhole(file, sb.toString());
        textProfiles.addAndGet(count);
        return count;
    }

    /** Opens an input file, gunzipping it when it is gzipped. */
    private static InputStream open(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    /** Writes a file through a temporary one beside it, so that it appears complete. */
    private static void writeWhole(File file, String text) throws IOException {
        File temp = new File(file.getAbsoluteFile().getParentFile(), "." + file.getName() + ".part");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    /*
     * Signals
     */

    /** Reads each signal line the GUI writes into the signal file, empties the file and acts. */
    private void pollSignalFile() {
        String pending = null;
        while (shutdown.getCount() > 0) {
            try {
                Thread.sleep(SIGNAL_POLL);
            } catch (InterruptedException e) {
                return;
            }
            if (!sigfile.isFile() || sigfile.length() == 0) {
                continue;
            }
            String text;
            try {
                text = new String(Files.readAllBytes(sigfile.toPath()), StandardCharsets.UTF_8);
                // A line still being written is taken at the next look, unless it stays the same.
                if (!text.endsWith("\n") && !text.equals(pending)) {
                    pending = text;
                    continue;
                }
                pending = null;
                new FileOutputStream(sigfile).close();
            } catch (IOException e) {
                continue;
            }
            for (String line : text.split("\r?\n")) {
                handleSignal(line);
            }
        }
    }

    /**
     * Acts on one signal, from the signal file or the rendezvous point.
     *
     * @return the answer for a rendezvous client, or null for none
     */
    String[] handleSignal(String line) {
        String signal = line.trim();
        if (signal.isEmpty()) {
            return null;
        }
        String name = signal.split("\\s+", 2)[0];
        if (name.equals("info")) {
            return info(signal);
        } else if (name.equals("shutdown")) {
            shutdown.countDown();
            return null;
        } else if (name.equals("restart_input")) {
            long count = command != null ? command.restart() : 0;
            return new String[] {count + ";"};
        } else if (name.equals("show_input_cmd_stderr")) {
            String[] lines = command != null ? command.stderrLines() : new String[0];
            if (lines.length == 0) {
                lines = new String[] {"<no stderr lines retained>"};
            }
            return lines;
        }
        System.err.println("engine: unknown signal: " + signal);
        return null;
    }

    /**
     * The status signal: {@code info delimiter='d' output_name='path' output_spec=[names]}.
     * The status goes to the file path, created whole, or back as the answer when the path is
     * java.lang.String.
     */
    private String[] info(String signal) {
        String delimiter = group(DELIMITER, signal, ";");
        String outputName = group(OUTPUT_NAME, signal, "java.lang.String");
        String spec = group(OUTPUT_SPEC, signal, "");

        Map<String, String> figures = statusFigures();
        List<String> wanted = new ArrayList<String>();
        for (String item : spec.trim().split("[\\s,;]+")) {
            if (item.startsWith("$")) {
                // a configuration key holding a list of names; absent: all figures
                String value = config.getProperty(item.substring(1));
                if (value == null) {
                    wanted.addAll(figures.keySet());
                } else {
                    wanted.addAll(Arrays.asList(value.trim().split("[\\s,;]+")));
                }
            } else if (!item.isEmpty()) {
                wanted.add(item);
            }
        }
        if (wanted.isEmpty()) {
            wanted.addAll(figures.keySet());
        }

        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        Set<String> done = new HashSet<String>();
        for (String name : wanted) {
            String value = figures.get(name);
            // figures this stand-in has no source for are left out
            if (value == null || !done.add(name)) {
                continue;
            }
            if (names.length() > 0) {
                names.append(delimiter);
                values.append(delimiter);
            }
            names.append(name);
            values.append(delimiter.isEmpty() ? value : value.replace(delimiter, " "));
        }
        String[] status = {names.toString(), values.toString()};

        if (!outputName.equals("java.lang.String")) {
            try {
                writeWhole(new File(outputName), status[0] + "\n" + status[1] + "\n");
            } catch (IOException e) {
                System.err.println("engine: cannot write status to " + outputName + ": "
                    + e.getMessage());
            }
            return null;
        }
        return status;
    }

    /** The status figures this stand-in has, by the names the GUI knows. */
    private Map<String, String> statusFigures() {
        SimpleDateFormat time = new SimpleDateFormat(STATUS_TIME, Locale.US);
        long now = System.currentTimeMillis();
        Runtime rt = Runtime.getRuntime();
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("date", time.format(new Date(now)));
        f.put("started", time.format(new Date(started)));
        f.put("elapsed", Long.toString(now - started));
        f.put("memory", Long.toString(rt.totalMemory() - rt.freeMemory()));
        f.put("input_records", Long.toString(inputRecords.get()));
        f.put("parsed_records", Long.toString(parsedRecords.get()));
        f.put("text_profiles", Long.toString(textProfiles.get()));
        if (command != null) {
            f.put("command_retries", Long.toString(command.retries()));
            f.put("command_retry_last", command.lastRetry() == 0 ? "none"
                : time.format(new Date(command.lastRetry())));
            f.put("command_restarts", Long.toString(command.restarts()));
            f.put("command_restart_last", command.lastRestart() == 0 ? "none"
                : time.format(new Date(command.lastRestart())));
        }
        return f;
    }

    /*
     * Helpers
     */

    private static String group(Pattern p, String text, String otherwise) {
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1) : otherwise;
    }

    private int intKey(String key, int otherwise) {
        try {
            return Integer.parseInt(config.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private long longKey(String key, long otherwise) {
        try {
            return Long.parseLong(config.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The installation type that installed.properties of the configuration names; the start
     * line the GUI waits for carries it.
     */
    private static String installationType() {
        Properties installed = new Properties();
        try {
            InputStream in = new FileInputStream("installed.properties");
            try {
                installed.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no installation file: a plain name
        }
        return installed.getProperty("Installation_type", "engine").trim();
    }

    /** This process's id, or the start time where the id is not known. */
    private static String pid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        return at > 0 ? name.substring(0, at) : Long.toString(System.currentTimeMillis());
    }
}
