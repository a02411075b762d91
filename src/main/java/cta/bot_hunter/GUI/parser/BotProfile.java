/*
 * Holds one parsed profile: typed field values keyed by OutputKeys plus the raw profile text. get
 * turns a value into a TipTextObject for a table cell, taking the content from the key's formatter
 * and the tip from the value itself when it is a TipTextProvider, otherwise from the key. Every
 * accessor except compareFields is synchronized on the profile.
 */
package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.tables.TipTextObject;
import cta.bot_hunter.GUI.tables.TipTextProvider;

import java.util.EnumMap;
import java.util.Map;

public class BotProfile {

    public static final String version_string = "$Id: BotProfile.java 172 2008-11-10 23:03:54Z devuser $";

    /**
     * EnumMap iterates in enum declaration order, which fixes the field order in toString.
     */
    private final Map<OutputKeys, Object> fields = new EnumMap<OutputKeys, Object>(
            OutputKeys.class);
    private String body = "";
    private int index = -1;

    public synchronized void clear() {
        fields.clear();
        body = "";
        index = -1;
    }

    public synchronized TipTextObject get(OutputKeys key) {
        Object value = fields.get(key);
        // A missing key yields an empty TipTextObject, not null.
        TipTextObject ret_val = new TipTextObject();
        if (value != null) {
            ret_val.content = key.format(value);
            if (value instanceof TipTextProvider) {
                ret_val.tip = ((TipTextProvider) value).tipText();
            } else {
                ret_val.tip = key.tipText(value);
            }
        }
        return ret_val;
    }

    /**
     * For comparing / pulling raw-ish content.
     *
     * @param key
     * @return field object content
     */
    public synchronized Object getObject(OutputKeys key) {
        return fields.get(key);
    }

    /**
     * Pulls integer representation. Use default value of -1.
     *
     * @param key
     * @return int content, -1 if value is null
     */
    public synchronized int getInt(OutputKeys key) {
        return getInt(key, -1);
    }

    public synchronized int getInt(OutputKeys key, int default_value) {
        int ret_val = default_value;
        Object value = fields.get(key);
        if (value != null) {
            // type_check only logs; a value that is not a Number still falls back to the default.
            key.type_check(value);
            if (value instanceof Number) {
                // intValue truncates, so a Float score of 0.75 gives 0.
                ret_val = ((Number) value).intValue();
            }
        }
        return ret_val;
    }

    public synchronized String get_body() {
        return body;
    }

    public synchronized int num_fields() {
        return fields.size();
    }

    public synchronized void set(OutputKeys key, Object value) {
        fields.put(key, value);
    }

    /**
     * Stores the position as the index field.
     *
     * @param value
     */
    public synchronized void set_index(int value) {
        // Stored as an Integer so the index column sorts through the Integer branch of
        // OutputKeys.compareFields.
        fields.put(OutputKeys.index, new Integer(value));
    }

    /**
     * Set entire profile body string.
     *
     * @param value profile body text
     */
    public synchronized void set_body(String value) {
        body = value;
    }

    /**
     * @param key
     * @param other
     * @return comparison result of the two field values
     */
    public int compareFields(OutputKeys key, BotProfile other) {
        // Each profile's value is read under that profile's own lock; a missing value sorts before
        // any present one.
        return key.compareFields(this.getObject(key), other.getObject(key));
    }

    @Override
    public synchronized String toString() {
        String ret_val = "{";

        if (index >= 0) {
            ret_val = ret_val + " pos=" + index;
        }

        for (OutputKeys key : fields.keySet()) {
            Object value = fields.get(key);
            if (value != null) {
                ret_val = ret_val + " " + key + "=" + value;
            }
        }
        int bl = body.length();
        if (bl > 0) {
            // Only the body length is shown, keeping the string short.
            ret_val = ret_val + " body_length=" + bl;
        }

        return ret_val + " }";
    }
}
