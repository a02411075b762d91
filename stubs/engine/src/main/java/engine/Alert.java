/*
 * Part of the stand-in for the detection engine that the GUI starts: one line of the stand-in's
 * own alert format (not the engine's real input). See Engine for what the stand-in covers.
 */
package engine;

import java.net.InetAddress;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One alert: a time, a victim address, a dialog class and a peer address, written on one line
 * separated by white space, for example
 * <pre>2026-12-18T10:00:00Z 10.0.0.5 egg 192.0.2.7</pre>
 * Blank lines and lines starting with '#' are no alerts.
 */
final class Alert {

    /** Dotted IPv4 address, each part checked for its range separately. */
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    /** Characters of an IPv6 literal (at least one ':'). */
    private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");

    /**
     * The dialog classes of a bot's life, each named after the profile list it fills, with the
     * weight it adds to the score and the words that name it in the input.
     */
    enum DialogClass {
        INFECTOR("Infector List", 0.25, "infect", "inbound", "infection"),
        EGG("Egg Source List", 0.35, "egg"),
        CC("C & C List", 0.45, "cc", "c&c", "cnc"),
        PEER("Peer Coord. List", 0.45, "peer"),
        RESOURCE("Resource List", 0.25, "resource", "attack", "scan");

        /** Key of the profile list, as the GUI parses it. */
        final String listKey;
        /** Added to the score of a victim once this class is seen. */
        final double weight;
        /** Lower-case words naming this class in the input. */
        private final String[] words;

        DialogClass(String listKey, double weight, String... words) {
            this.listKey = listKey;
            this.weight = weight;
            this.words = words;
        }

        /**
         * @param word a dialog-class word from the input, in any letter case
         * @return the class it names, or null
         */
        static DialogClass named(String word) {
            String lower = word.toLowerCase(Locale.ROOT);
            for (DialogClass c : values()) {
                for (String w : c.words) {
                    if (w.equals(lower)) {
                        return c;
                    }
                }
            }
            return null;
        }
    }

    final Instant time;
    final String victim;
    final DialogClass dialog;
    final String peer;

    private Alert(Instant time, String victim, DialogClass dialog, String peer) {
        this.time = time;
        this.victim = victim;
        this.dialog = dialog;
        this.peer = peer;
    }

    /**
     * Parses one input line.
     *
     * @param line the line, without its terminator
     * @return the alert, or null for a blank or comment line
     * @throws IllegalArgumentException saying what is wrong with a malformed line
     */
    static Alert parse(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return null;
        }
        String[] fields = text.split("\\s+");
        if (fields.length != 4) {
            throw new IllegalArgumentException("expected 4 fields (time victim class peer), found "
                + fields.length);
        }
        Instant time;
        try {
            time = Instant.parse(fields[0]);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("bad time \"" + fields[0]
                + "\" (expected e.g. 2026-12-18T10:00:00Z)");
        }
        DialogClass dialog = DialogClass.named(fields[2]);
        if (dialog == null) {
            throw new IllegalArgumentException("unknown dialog class \"" + fields[2]
                + "\" (expected infect, egg, cc, peer or resource)");
        }
        return new Alert(time, address(fields[1]), dialog, address(fields[3]));
    }

    /**
     * Checks an address literal; host names are refused, so that nothing is ever looked up.
     *
     * @return the address in its usual text form
     */
    private static String address(String text) {
        if (IPV4.matcher(text).matches()) {
            for (String part : text.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    throw new IllegalArgumentException("bad address \"" + text + "\"");
                }
            }
            return text;
        }
        if (IPV6.matcher(text).matches()) {
            try {
                // A literal with a ':' is only parsed, never resolved.
                return InetAddress.getByName(text).getHostAddress();
            } catch (Exception e) {
                // reported below
            }
        }
        throw new IllegalArgumentException("bad address \"" + text + "\"");
    }
}
