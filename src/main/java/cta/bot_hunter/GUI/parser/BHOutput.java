/*
 * Splits line-based profile text from a ReadLineWrapper into BotProfile objects, closing a profile
 * at each separator line and filling its fields from "key: value" lines whose key matches an
 * OutputKeys parse key. construct runs the parse and returns true or false; finished then marks
 * the worker done, adds the collected profiles to the table model in one call only when that
 * result was true, and removes the alert shown when parsing began. Progress is a character count
 * that getCurrent scales down, and cancel stops the read loop between lines.
 */
package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.interaction.SwingWorker;
import cta.bot_hunter.GUI.tables.ProfileTableModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Parse data file and update profile window.
 */
public class BHOutput extends SwingWorker {

    public static final String version_string = "$Id: BHOutput.java 178 2009-03-19 22:20:53Z devuser $";

    /**
     * getCurrent divides the character count by this, so 25,500 characters read reports 25.
     */
    public static final long PROGRESS_RESOLUTION = 1000;

    /**
     * Matches lines such as "=== SEPARATOR ===", with any surrounding whitespace.
     */
    public static final Pattern SeparatorPattern = Pattern
            .compile("^\\s*=+\\s+SEPARATOR\\s+=+\\s*$");
    /**
     * Splits on a colon and the whitespace after it, so "Score: 0.5" gives "Score" and "0.5".
     */
    public static final Pattern HeaderPattern = Pattern.compile(":\\s*");

    private final ConfigFrame configFrame;
    private final ReadLineWrapper readLineWrapper;
    private final ProfileTableModel model;
    private final String path;
    private final List<BotProfile> profiles = new ArrayList<BotProfile>();

    /**
     * Kept so finished can cancel the same alert that parseDataInput displayed.
     */
    private int alertID;

    private AtomicLong progress = new AtomicLong(0);
    private boolean isDone = false;
    /**
     * Volatile because cancel may be called from a thread other than the one running the read
     * loop.
     */
    private volatile boolean cancelled = false;

    public BHOutput(ConfigFrame configFrame, ReadLineWrapper readLineWrapper,
            ProfileTableModel model, String path) {
        this.readLineWrapper = readLineWrapper;
        this.model = model;
        this.configFrame = configFrame;
        this.path = path;
    }

    /**
     * Fake progress based on chars read.
     */
    public int getCurrent() {
        return (int) (progress.longValue() / PROGRESS_RESOLUTION);
    }

    public String getMessage() {
        return profiles.size() + " profiles read";
    }

    public boolean isDone() {
        return isDone;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public Object construct() {
        try {
            parseDataInput();
        } catch (Exception e) {
            ErrorMsg.exception(configFrame, e,
                    "\nError while parsing bot profiles from\n  " + path);
            // Returning false makes finished skip the model update, so profiles read before the
            // failure are dropped.
            return false;
        }
        return true;
    }

    /**
     * Parse profiles from file into profile list, adding in model if
     * successful.
     */
    private void parseDataInput() throws IOException, ParseException {
        alertID = configFrame.getAlertPanel().display(
                "Reading profiles from file...", false, -1);
        StringBuilder profileBuilder = new StringBuilder();
        BotProfile bp = new BotProfile();
        String line;
        while (!cancelled && (line = readLineWrapper.readLine()) != null) {
            // The +1 counts the line terminator that readLine strips.
            progress.addAndGet(line.length() + 1);
            if (SeparatorPattern.matcher(line).matches()) {
                // A profile is stored at each separator even if it has no fields; the separator
                // line itself is not part of the body.
                bp.set_body(profileBuilder.toString());
                profiles.add(bp);
                profileBuilder = new StringBuilder();
                bp = new BotProfile();
            } else {
                profileBuilder.append(line);
                profileBuilder.append('\n');

                // A limit of 2 keeps later colons, such as those in times like 13:06:34, inside
                // the value.
                String[] tokens = HeaderPattern.split(line, 2);
                if (tokens.length > 1) {
                    OutputKeys key = OutputKeys.KeyMatch(tokens[0]);
                    if (key != null) {
                        // A null result, from "<unobserved>" or a failed parse, leaves the field
                        // unset.
                        Object value = key.parse_value(tokens[1]);
                        if (value != null) {
                            bp.set(key, value);
                        }
                    }
                }
            }
        }
        // Header can be pulled in for comparisons, so better have some
        // minimal fields.
        if (!cancelled && profileBuilder.length() > 0 && bp.num_fields() > 3) {
            // Text after the last separator is kept only if it has more than three fields, so a
            // short trailing fragment is discarded.
            bp.set_body(profileBuilder.toString());
            profiles.add(bp);
        }
    }

    /**
     * @see cta.bot_hunter.GUI.interaction.SwingWorker#finished()
     */
    @Override
    public void finished() {
        isDone = true;
        // The cast relies on construct returning a Boolean.
        if ((Boolean) get()) {
            model.addProfilesInBulk(profiles);
        }
        // The alert is removed whether or not profiles were added.
        configFrame.getAlertPanel().cancel(alertID);
    }
}
