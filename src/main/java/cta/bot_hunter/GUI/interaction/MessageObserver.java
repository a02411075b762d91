package cta.bot_hunter.GUI.interaction;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Properties;

/**
 * Watch a file to which CTA_BotHunter writes a message, and inform
 * the state of any new messages.
 */
public final class MessageObserver extends Thread implements StateUpdateListener {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: MessageObserver.java 178 2009-03-19 22:20:53Z jdoe $";


    /** File type when interpreted as text */
    public static final String FileTypeText =
        "text";

    /** File type when interpreted as properties */
    public static final String FileTypeProperties =
        "properties";


    /** Parent of this object */
    private final ConfigFrame configFrame;

    /** Key in state map used for display */
    private final Key key;

    /** Full path to file to watch */
    private final String path;

    /** FileType when interpreted as text or properties */
    private final String file_type;

    /**
     * Number of milliseconds between checking an inactive output file
     * for having become active
     */
    private final long output_appear_polling;

    /** Timestamp of most recently handled output update */
    private long lastRead = 0;


    /* Properties that may be specified in the output message file */
    /** Name of package (e.g. bothunter-gui) */
    public static final String PackageNameProp = "upd_package_name";

    /** Message from server to end-user */
    public static final String PackageNoticeProp = "package_notice";

    /** Time-stamp of update release */
    public static final String PackageTimestampProp = "update_timestamp";

    /** URL from which to obtain update */
    public static final String PackageURLProp = "update_url";

    /** Version of package (e.g. 0.6.7) */
    public static final String PackageVersionProp = "upd_package_version";


    /**
     * Prepare to watch the given output file, optionally parse its
     * contents, and inform the state of new messages.
     */
    public MessageObserver(ConfigFrame configFrame, Key key) {
        // Registering for IS_RUNNING lets stateUpdated end this thread. The registration is undone
        // there.
        this.configFrame = configFrame;
        this.key = key;
        this.path = configFrame.getOutputPath(key);
        this.file_type = configFrame.getOutputType(key);
        this.output_appear_polling =
            SharedProperties.GetLongProperty("output_appear_polling",
                1000L);
        configFrame.getRuntimeState().registerInterest(this, Key.IS_RUNNING);
    }

    /**
     * Continue watching the output file and update the state with
     * each new message; this method doesn't return until
     * MessageObserver.run is interrupted.
     */
    @Override
    public void run() {
        // Keys without an output path or type get no watcher, and the thread ends at once.
        if ( path == null || file_type == null ) {
            DebugLogger.Finest("No output watcher for key " + key);
            return;
        }
        DebugLogger.Finer("Polling output file " + this.path + " type " + file_type);

        String content;
        File outputFile = new File(this.path);
        try {
            while (true) {
                // lastRead holds the last handled modification time, so an unchanged file is not
                // reported twice. While the file is absent, the key is set to null on every poll.
                if (outputFile.exists() && outputFile.lastModified() > lastRead) {
                    this.lastRead = outputFile.lastModified();
                    DebugLogger.Finest("Output file " + this.path + " was modified.");

                    content = null;

                    // For any other type content stays null, and a Message with null text is still
                    // posted.
                    if (file_type == FileTypeProperties)
                        content = readProperties(outputFile);
                    else if(file_type == FileTypeText)
                        content = readTextFile(outputFile);

                    // The time is read again here. If the file changed since the check above, this
                    // can be later than lastRead, and the next pass reports the file again.
                    this.configFrame.getRuntimeState().updateOne(this.key, new Message(content, outputFile.lastModified()));
                    // Check again right away without waiting
                    continue;
                } else
                    if ( ! outputFile.exists() )
                        configFrame.getRuntimeState().updateOne(this.key, null);

                // This is checked before sleeping. An interrupt during the sleep ends the loop
                // through the same catch.
                if (isInterrupted())
                    throw new InterruptedException();

                Thread.sleep(this.output_appear_polling);
            }
        } catch (InterruptedException e) {
            // Do nothing.
        } catch (Throwable t) {
            // Any other failure also ends the watcher.
            DebugLogger.Finest("Ending output watcher for file " + this.path);
        }
        DebugLogger.Finest("Ending output watcher for file " + this.path);
    } // end run

    /**
     * Interrupt the polling thread when {@link Key#IS_RUNNING} is <code>false</code>
     *
     * @see cta.bot_hunter.GUI.state.StateUpdateListener#stateUpdated(cta.bot_hunter.GUI.state.StateMap)
     */
    public void stateUpdated(StateMap updates) {
        // Deregistering before the interrupt stops further updates from reaching this observer
        // while it ends.
        final boolean isRunning = updates.getBoolean(Key.IS_RUNNING);
        if ( ! isRunning ) {
            //  No longer running.
            DebugLogger.Finest("Interrupting output watcher for file " + this.path);
            configFrame.getRuntimeState().deregisterInterest(this);
            interrupt();
        }
    }

    /**
     * Joins lines with '\n' and adds none at the end; for example, lines "a" and "b" give "a\nb".
     * An empty file gives "". A read error is reported, and the lines read so far are kept.
     */
    private String readTextFile(File file) {
        BufferedReader br = null;
        StringBuilder sb = null;
        String line;
        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (Exception e) {
            ErrorMsg.exception(this.configFrame,e);
        }
        if (br != null) {
            try {
                br.close();
            } catch(Throwable t) {
                DebugLogger.Finest("Failure closing " + file + ": ", t);
            }
        }

        String ret_val = "";
        if (sb != null)
            ret_val = sb.toString();
        return ret_val;
    }

    /**
     * Returns "" unless both the package name and version are set. The URL, notice and timestamp
     * lines are added only when present. For example, name x and version 1.2 give "New x code
     * version 1.2 is available.".
     */
    private String readProperties(File file) {
        StringBuilder sb = null;
        String content;

        Properties p = new Properties();
        SharedProperties.LoadProperties(file, p, this.configFrame);

        String package_name = p.getProperty(PackageNameProp);
        String package_notice = p.getProperty(PackageNoticeProp);
        String package_timestamp = p.getProperty(PackageTimestampProp);
        String package_url = p.getProperty(PackageURLProp);
        String package_version = p.getProperty(PackageVersionProp);

        if (package_name != null && package_version != null) {
            sb = new StringBuilder();
            sb.append("New ");
            sb.append(package_name);
            sb.append(" code version ");
            sb.append(package_version);
            sb.append(" is available.");
            if(package_url != null) {
                sb.append('\n');
                sb.append("  URL:       ");
                sb.append(package_url);
            }
            if(package_notice != null) {
                sb.append('\n');
                sb.append("  notice:    ");
                sb.append(package_notice);
            }
            if(package_timestamp != null) {
                sb.append('\n');
                sb.append("  timestamp: ");
                sb.append(package_timestamp);
            }
        }

        content = "";
        if (sb != null)
            content = sb.toString();
        return content;
    }

} // end MessageObserver
