package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.SharedPropertiesUpdate;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * Enumerated set of output profile field keys.
 *
 *          <pre>
 *            {@code
 *               Score: 0.0000000
 *          Infected Target: 203.0.113.9
 *             Infector List: 203.0.113.9({@literal <unobserved>})
 *           Egg Source List: 203.0.113.9({@literal <unobserved>})
 *                 C & C List: 203.0.113.9({@literal <unobserved>})
 *         Peer Coord. List: 203.0.113.9({@literal <unobserved>})
 *            Resource List: 203.0.113.9({@literal <unobserved>})
 *              Start Time: 11/12/2006 13:06:34
 *                End Time: 11/12/2006 13:11:34
 *                Gen Time: 11/13/2006 02:00:31
 *          }
 * </pre>
 *
 */
public enum OutputKeys {

    /**
     * parse_key must equal the text before the first colon exactly; column_name is only the
     * display label.
     */
    score("Score", "Score", Float.class),
    infected_target("Infected Target", "Victim IP", AddressList.class),
    infector("Infector List", "Infector IP", AddressList.class),
    egg_source("Egg Source List", "Egg Source IP", AddressList.class),
    c_and_c("C & C List", "C & C IP", AddressList.class),
    peer_coord("Peer Coord. List", "Peer Coord IP", AddressList.class),
    resource("Resource List", "Resource IP", AddressList.class),
    report_start("Observed Start", "Start Time", Date.class),
    report_end("Report End", "End Time", Date.class),
    gen_time("Gen. Time", "Gen Time", Date.class),
    // index records the position of a profile; it is not parsed from the
    // output file.
    index(null, "Pos", Integer.class);
    public static final String version_string = "$Id: OutputKeys.java 178 2009-03-19 22:20:53Z devuser $";
    /**
     * Parsed dates must carry milliseconds and a time zone name; text without them fails to parse,
     * and the field is left unset. Used under its own lock, as SimpleDateFormat is not thread-safe.
     */
    public static final SimpleDateFormat dateParseFormat =
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS z");
    /**
     * Replaced on every shared-properties update, so a new display format takes effect without
     * restarting.
     */
    public static SimpleDateFormat dateShowFormat = GetShowFormat();
    /**
     * The first address ends at the first whitespace, "(" or comma.
     */
    public static final Pattern IPListDelims = Pattern.compile("[\\s\\(,]");
    public static final Pattern WhitespaceDelims =
            Pattern.compile("\\s+");

    static {
        SharedProperties.AddUpdateNotifier(new SharedPropertiesUpdate() {

            public void sharedPropertiesUpdate() {
                dateShowFormat = GetShowFormat();
            }
        });
    }
    /**
     * Only a value exactly equal to this is skipped; lists like "addr(<unobserved>)" still parse,
     * with count 1.
     */
    public static final String Unobserved = "<unobserved>";
    public final String parse_key; // field key seen in profiles
    public final String column_name; // column label
    public final Class value_type;

    OutputKeys(String parse_key, String column_name, Class value_type) {
        this.parse_key = parse_key;
        this.column_name = column_name;
        this.value_type = value_type;
    }

    /**
     * Uses parse_key field to match.
     *
     * @param key_part
     * @return key if matched else null
     */
    public static OutputKeys KeyMatch(String key_part) {
        OutputKeys ret_val = null;
        // Exact, case-sensitive match; the first key in declaration order wins.
        for (OutputKeys key : OutputKeys.values()) {
            if (key.parse_key != null && key.parse_key.equals(key_part)) {
                ret_val = key;
                break;
            }
        }
        return ret_val;
    }

    /**
     * Returns enum constant names, not column labels.
     */
    public static final String[] KeyList() {
        String[] ret_val = new String[OutputKeys.values().length];
        int i = 0;
        for (OutputKeys key : OutputKeys.values()) {
            ret_val[i++] = "" + key;
        }
        return ret_val;
    }

    /**
     * Returns null for Unobserved, on any logged parse failure, and for types with no branch here,
     * such as Integer.
     */
    public Object parse_value(String value_part) {
        Object ret_val = null;
        if (!Unobserved.equals(value_part)) {
            try {
                if (value_type == String.class) {
                    ret_val = value_part;
                } else if (value_type == Date.class) {
                    synchronized (dateParseFormat) {
                        ret_val = dateParseFormat.parse(value_part);
                    }
                } else if (value_type == Float.class) {
                    // Score: 0.1234567890 hex:xxxx
                    String tokens[] = WhitespaceDelims.split(value_part, 2);
                    if (tokens.length > 0) {
                        ret_val = new Float(tokens[0]);
                    }
                } else if (value_type == InetAddress.class) {
                    // only the first address is used
                    String tokens[] = IPListDelims.split(value_part, 2);
                    ret_val = InetAddress.getByName(tokens[0]);
                } else if (value_type == AddressList.class) {
                    ret_val = new AddressList(value_part); // list of addrs
                }
            } catch (Throwable t) {
                DebugLogger.Fine(this + ".parse_value(\"" + value_part + "\") failed: ", t);
            }
        }
        return ret_val;
    }

    /**
     * Quick type checking; does no casting.
     *
     * @param value will generate debug log if of wrong type
     */
    public void type_check(Object value) {
        if (value != null && !value_type.isInstance(value)) {
            DebugLogger.Fine(this + ".type_check found "
                    + value.getClass().getName() + "; invalid type, expected: "
                    + value_type.getName());
        }
    }

    private static final SimpleDateFormat GetShowFormat() {
        // Without the preference the parse format is used; an invalid pattern is reported and also
        // falls back.
        SimpleDateFormat ret_val = dateParseFormat;
        try {
            String format_string = SharedProperties.GetProperty("prof_timefmt");
            if (format_string != null) {
                ret_val = new SimpleDateFormat(format_string);
            }
        } catch (Throwable thrown) {
            ErrorMsg.exception(null, thrown);
        }
        return ret_val;
    }

    /**
     * Formats a date using the display format from the preferences, falling
     * back to the parse format.
     *
     * @param value
     * @return string representation
     */
    public String time_format(Date value) {
        if (dateShowFormat == null) {
            dateShowFormat = dateParseFormat;
        }
        // The display format may be the parse format, which parser threads use too.
        synchronized (dateParseFormat) {
            return dateShowFormat.format(value);
        }
    }

    public String format(Object value) {
        String ret_val = "";
        if (value != null) {
            type_check(value);
            Class is_type = value.getClass();
            if (Date.class.isAssignableFrom(is_type)) {
                ret_val = time_format((Date) value);
            } else if (Float.class.isAssignableFrom(is_type)) {
                // avoids exponential format.
                ret_val = String.format("%.2f", value);
            } else if (InetAddress.class.isAssignableFrom(is_type)) {
                ret_val = ((InetAddress) value).getHostAddress();
            } else {
                // base class version
                ret_val = value.toString();
            }
        }
        return ret_val;
    }

    /** 
     * Provides tip text for various fields. Default gives nothing.
     *
     * @param value
     * @return tip text, or null
     */
    public String tipText(Object value) {
        return null;
    }

    /**
     * Provide representative string for column width calc.
     *
     * @return value prototype
     */
    public String prototypeValue() {
        // Used only for column width; AddressList columns get this default.
        String ret_val = "xxxxxxxx";
        if (value_type == Date.class) {
            // Follows the current display format, so width tracks the time-format preference.
            ret_val = time_format(PrototypeDate);
        } else if (value_type == Float.class) {
            ret_val = "999.99";
        } else if (value_type == InetAddress.class) {
            ret_val = "255.255.255.255";
        } else if (value_type == Integer.class) {
            ret_val = "999";
        }
        return ret_val;
    }

    /**
     * Numeric value types are aligned right, addresses left. Otherwise
     * default is centered.
     *
     * @return JLabel.LEFT, JLabel.CENTER or JLabel.RIGHT
     */
    public int horizontalAlignment() {
        int ret_val = JLabel.CENTER;
        if (value_type == Float.class) {
            ret_val = JLabel.RIGHT;
        } else if (value_type == AddressList.class) {
            ret_val = JLabel.LEFT;
        } else if (value_type == InetAddress.class) {
            ret_val = JLabel.LEFT;
        } else if (value_type == Integer.class) {
            ret_val = JLabel.RIGHT;
        }
        return ret_val;
    }

    /**
     * General compare routine between two Objects potentially of the field
     * value type. Handles null values at start of order; values of different
     * types sort by class name; otherwise the comparison of the value type
     * decides.
     *
     * @param thing1 value to compare
     * @param thing2 value to compare
     * @return negative, 0, or positive
     */
    public int compareFields(Object thing1, Object thing2) {
        int ret_val = 0;
        // Nulls sort first; two nulls compare equal.
        if (thing1 == null) {
            if (thing2 != null) {
                ret_val = -1;
            }
        } else if (thing2 == null) {
            ret_val = 1;
        } else {
            type_check(thing1);
            type_check(thing2);
            Class t1_type = thing1.getClass();
            Class t2_type = thing2.getClass();
            if (t1_type != t2_type) {
                // insane, we already warned - just sort by name as 
                // primary order.
                ret_val = t1_type.getName().compareTo(t2_type.getName());
            } else if (AddressList.class.isAssignableFrom(t1_type)) {
                ret_val = ((AddressList) thing1).compareTo((AddressList) thing2);
            } else if (Date.class.isAssignableFrom(t1_type)) {
                ret_val = ((Date) thing1).compareTo((Date) thing2);
            } else if (Integer.class.isAssignableFrom(t1_type)) {
                ret_val = ((Integer) thing1).compareTo((Integer) thing2);
            } else if (Float.class.isAssignableFrom(t1_type)) {
                // Float.compareTo places NaN last and -0.0 before 0.0.
                ret_val = ((Float) thing1).compareTo((Float) thing2);
            } else if (InetAddress.class.isAssignableFrom(t1_type)) {
                ret_val = AddressList.CompareAddresses((InetAddress) thing1,
                        (InetAddress) thing2);
            } else {
                // oops; we really shouldn't arrive here.
                ret_val = thing1.toString().compareTo(thing2.toString());
            }
        }
        return ret_val;
    }
    /**
     * Created at class load; only the width of its formatted text matters.
     */
    public static final Date PrototypeDate = new Date();
}
