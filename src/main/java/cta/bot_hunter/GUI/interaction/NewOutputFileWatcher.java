package cta.bot_hunter.GUI.interaction;

import com.sri.util.LoggerThread;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.State;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * While signaled to search, look for a new output file in the given
 * configuration directory matching the given filename pattern.  Newly
 * detected files <em>must</em> have a <code>lastModified()</code>
 * time greater than {@link #minimum_age} and be in the
 * given directory.  The <em>newest</em> of these will
 * overwrite the watcher's current {@link #output_file} and be
 * registered in appropriate components of the GUI.
 * <p>
 * The {@link #runtimeState} {@link Key#OUTPUT_PATH} is updated
 * with the absolute path of the newest file found.
 * <p>
 * {@link #run()} is the heart of the thread {@link #thread} started
 * by {@link #start()}, and ended by {@link #stop()}.  The
 * <code>thread</code> is active so long as {@link #is_active_thread()}
 * returns true.
 * <p>
 * {@link #setConfigPattern(String,String,long)} resets the
 * configuration directory in which to search for files, the filename
 * pattern used to recognize the file and the timestamp a file must be
 * after to be considered the output file.
 */
public class NewOutputFileWatcher implements Runnable, FilenameFilter, StateUpdateListener {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: NewOutputFileWatcher.java 178 2009-03-19 22:20:53Z jdoe $";

    /** Directory from which to select an output file */
    private File config_dir;

    /** Earliest <code>modifedTime</code> a file must have */
    private long minimum_age;

    /**
     * Number of milliseconds between checking an inactive output file
     * for having become active
     */
    private final long output_appear_polling;

    /** File registered as current output by {@link #runtimeState}. */
    private String output_file;

    /** Pattern which must match a file's name to be acceptable. */
    private Pattern pattern;

    /** Most recent {@link State} containing current files & values */
    private final State runtimeState;

    /** Current thread searching for new output files */
    private LoggerThread thread;

    /**
     * The current OUTPUT_PATH counts as already known, so only a different file triggers an
     * update.
     */
    public NewOutputFileWatcher(String configuration, String pattern,
                                long minimum_age, State runtimeState) {
        this.config_dir = new File(configuration);
        this.minimum_age = minimum_age;
        this.output_appear_polling =
            SharedProperties.GetLongProperty("output_appear_polling", 1000L);
        this.output_file = runtimeState.getCurrent(Key.OUTPUT_PATH);
        this.pattern = Pattern.compile(pattern);
        this.runtimeState = runtimeState;
        this.thread = null;
        this.runtimeState.registerInterest(this, Key.OUTPUT_PATH, Key.IS_RUNNING);
    } // end constructor

    /**
     * Only true if
     * <ol>
     * <li> last modified time is later than #minimum_age
     * <li> name matches the search #pattern
     * </ol>
     *
     * @param name local filename not a full pathname
     */
    public synchronized boolean accept(File directory, String name) {
        boolean ret_val = false;
        File path = new File(directory, name);
        // The bound is strict: a file modified exactly at minimum_age is rejected. A missing file
        // has lastModified 0. Synchronized so minimum_age and pattern are read together while
        // setConfigPattern changes them.
        if (path.lastModified() > this.minimum_age) {
            Matcher matcher = this.pattern.matcher(name);
            ret_val = matcher.matches();
        }
        return ret_val;
    }

    /**
     * Don't search past/future date or outside search pattern/directory.
     *
     * @param configuration the new configuration (used to set the directory path)
     * @param pattern regular expression to match run type & output file suffix
     * @param minimum_age earliest <code>modifedTime</code> a file must have
     */
    public synchronized void setConfigPattern(String configuration, String pattern, long minimum_age) {
        // A search in progress keeps the directory it is listing, but its later accept calls see
        // the new pattern and age.
        this.config_dir = new File(configuration);
        this.pattern = Pattern.compile(pattern);
        this.minimum_age = minimum_age;
    }

    /**
     * If the runtimeState no longer has isRunning, {@link #thread} is
     * stopped.
     *
     * @see #stop()
     * @see cta.bot_hunter.GUI.state.StateUpdateListener#stateUpdated(cta.bot_hunter.GUI.state.StateMap)
     */
    public synchronized void stateUpdated(StateMap updates) {
        // output_file follows the state, so a path set elsewhere is not posted back as new.
        this.output_file = updates.get(Key.OUTPUT_PATH);
        final boolean isRunning = updates.getBoolean(Key.IS_RUNNING);
        if ( ! isRunning )
            stop();
    }

    /**
     * Search for files matching pattern in config
     * directory with a modification time greater than
     * minimum_age.  If the newest one differs from the
     * current output file, update the runtime state with it.
     */
    public void searchForOutputFile() {
        File found = null;
        // listFiles returns null when the directory is missing or cannot be read. That counts as
        // no file found.
        File[] outputFiles = config_dir.listFiles(this);
        if (outputFiles != null) {
            for (int i = 0; i < outputFiles.length; i++) {
                // The newest file wins. On equal times, the earlier entry in listing order is
                // kept.
                if (found == null)
                    found = outputFiles[i];
                else
                    // use the newest file in the directory
                    if (found.lastModified() < outputFiles[i].lastModified())
                        found = outputFiles[i];
            }
        }

        if (found != null) {
            String abs_path = found.getAbsolutePath();
            // Posting only a changed path keeps repeated polls from announcing the same file
            // again.
            if (this.output_file == null || ! abs_path.equals(this.output_file)) {
                DebugLogger.Finest("New output file detected: " + abs_path);
                runtimeState.updateOne(Key.OUTPUT_PATH, abs_path);
            }
        }
    }

    public static long thread_counter = 0;

    /**
     * If no thread is active, create a new thread and start it up.
     *
     * @see #run()
     */
    public synchronized void start() {
        // A second start while a thread is active does nothing.
        if (this.thread == null) {
            // The static counter gives each new thread a distinct name, e.g.
            // NewOutputFileWatcher-1 then NewOutputFileWatcher-2.
            NewOutputFileWatcher.thread_counter++;  // Gurantees name is different each restart
            final String name = NewOutputFileWatcher.class.getSimpleName() +
                "-" + NewOutputFileWatcher.thread_counter;
            this.thread = new LoggerThread(this, name);
            this.thread.start();
        }
    }

    /**
     * If the {@link #thread} is active, make it inactive.
     *
     * @see #run()
     */
    public void stop() {
        LoggerThread to_end = null;

        // Stop the current thread
        synchronized (this) {
            // Clearing the field under the lock makes the running loop's is_active_thread check
            // fail. terminate is then called after the lock is released.
            to_end = this.thread;
            this.thread = null;
        }

        if ( to_end != null ) {
            DebugLogger.Finest("Terminating new-output watcher for " + to_end.getName());
            to_end.terminate();
        }
    }

    protected synchronized void inactive_thread() {
        // Clears the field only if it still names this thread, so a thread started after stop is
        // left alone.
        if (Thread.currentThread() == this.thread)
            this.thread = null;
    }

    protected synchronized boolean is_active_thread() {
        return Thread.currentThread() == this.thread;
    }

    /**
     * Search for new output file every {@link #output_appear_polling}
     * milliseconds.  Specifically, look for a file in
     * {@link #config_dir} matching {@link #pattern} and having a
     * {@link File#lastModified()} time greater than
     * {@link #minimum_age}.
     * <p>
     * If an acceptable {@link File} is found then update {@link
     * #runtimeState} with its absolute path.
     *
     * Ends when {@link #thread} no longer refers to the running thread.
     *
     * @see #searchForOutputFile()
     * @see #start()
     * @see #stop()
     */
    public void run() {
        String myNameIs = Thread.currentThread().getName();

        DebugLogger.Finest(myNameIs +
            ": Beggining search for match of " + this.pattern.pattern() +
            " in " + this.config_dir);

        try {
            // The only way out of the loop is losing ownership of thread. An interrupt alone just
            // logs, and the search runs again.
            while ( is_active_thread() ) {

                // Interval to wait (approximately) between searches
                try {
                    this.searchForOutputFile();

                    Thread.sleep(this.output_appear_polling);
                } catch (InterruptedException e) {
                    DebugLogger.Finest("Interrupted while waiting for output file to appear");
                }

            }
        } catch(Throwable t) {
            DebugLogger.Fine("NewOutputFileWatcher: Unexpected exception: ",t);
        }

        // Releases the field if an exception ended the loop while this thread still owned it.
        inactive_thread();

        DebugLogger.Finest(myNameIs + ": Search ended.");

    }

} // end NewOutputFileWatcher
