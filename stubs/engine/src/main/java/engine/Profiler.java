/*
 * Part of the stand-in for the detection engine that the GUI starts: builds bot profiles from the
 * stand-in's own alerts and writes them in the text format the GUI's profile parser reads. See
 * Engine for what the stand-in covers.
 */
package engine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Collects alerts per victim. A victim becomes a profile once its alerts cover at least
 * {@code minClasses} distinct dialog classes; its score is the sum of the weights of the classes
 * seen.
 */
final class Profiler {

    /** Line that ends each profile. */
    static final String SEPARATOR = "==== SEPARATOR ====";

    /** Written for a list with no address. */
    static final String UNOBSERVED = "<unobserved>";

    /** Alerts of one victim. */
    static final class Victim {
        final String address;
        /** Per dialog class, each peer with its alert count, in order of first appearance. */
        final Map<Alert.DialogClass, Map<String, Integer>> peers =
            new EnumMap<Alert.DialogClass, Map<String, Integer>>(Alert.DialogClass.class);
        Date first;
        Date last;

        Victim(String address) {
            this.address = address;
        }
    }

    private final Map<String, Victim> victims = new LinkedHashMap<String, Victim>();
    private final int minClasses;

    /** Times as the GUI parses them, always in UTC. */
    private final SimpleDateFormat timeFormat =
        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS z", Locale.US);

    /**
     * @param minClasses distinct dialog classes that make a victim a profile
     */
    Profiler(int minClasses) {
        this.minClasses = minClasses;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Counts one alert.
     *
     * @return its victim if that victim is a profile now, else null
     */
    synchronized Victim add(Alert alert) {
        Victim v = victims.get(alert.victim);
        if (v == null) {
            v = new Victim(alert.victim);
            victims.put(alert.victim, v);
        }
        Map<String, Integer> peers = v.peers.get(alert.dialog);
        if (peers == null) {
            peers = new LinkedHashMap<String, Integer>();
            v.peers.put(alert.dialog, peers);
        }
        Integer count = peers.get(alert.peer);
        peers.put(alert.peer, count == null ? 1 : count + 1);
        Date time = Date.from(alert.time);
        if (v.first == null || time.before(v.first)) {
            v.first = time;
        }
        if (v.last == null || time.after(v.last)) {
            v.last = time;
        }
        return isProfile(v) ? v : null;
    }

    private boolean isProfile(Victim v) {
        return v.peers.size() >= minClasses;
    }

    /**
     * @return the victims that are profiles, in order of their first alert in the input
     */
    synchronized List<Victim> profiles() {
        List<Victim> ret_val = new ArrayList<Victim>();
        for (Victim v : victims.values()) {
            if (isProfile(v)) {
                ret_val.add(v);
            }
        }
        return ret_val;
    }

    /**
     * Writes one profile as text, its separator line included.
     *
     * @param v a victim that is a profile
     * @param generated the generation time to report
     */
    synchronized String format(Victim v, Date generated) {
        double score = 0;
        for (Alert.DialogClass c : v.peers.keySet()) {
            score += c.weight;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "Score: %.7f\n", score));
        sb.append("Infected Target: ").append(v.address).append('\n');
        for (Alert.DialogClass c : Alert.DialogClass.values()) {
            sb.append(c.listKey).append(": ");
            Map<String, Integer> peers = v.peers.get(c);
            if (peers == null) {
                sb.append(UNOBSERVED);
            } else {
                String comma = "";
                for (Map.Entry<String, Integer> e : peers.entrySet()) {
                    sb.append(comma).append(e.getKey()).append('(').append(e.getValue()).append(')');
                    comma = ", ";
                }
            }
            sb.append('\n');
        }
        sb.append("Observed Start: ").append(timeFormat.format(v.first)).append('\n');
        sb.append("Report End: ").append(timeFormat.format(v.last)).append('\n');
        sb.append("Gen. Time: ").append(timeFormat.format(generated)).append('\n');
        sb.append(SEPARATOR).append('\n');
        return sb.toString();
    }
}
