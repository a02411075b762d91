package cta.bot_hunter.GUI.interaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Container class for a message.  Contains a <code>text</code> member
 * with the text of the message, and a <code>date</code> with the time
 * the message was written.
 *
 */
public final class Message {

    /**
     * The version of this class from which the active instance was
     * compiled.
     */
    public static final String version_string =
        "$Id: Message.java 128 2008-07-28 19:32:35Z jdoe $";

    /** Default, reusable formatter for dates */
    public final static DateFormat DefaultFormat =
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");

    /**
     * The text of the message without any accompanying date
     */
    public final String text;

    /**
     * The date and time on which the message was initiated or
     * recevied.
     */
    public final Date date;

    /**
     * date is in milliseconds since the epoch, as taken by Date(long).
     */
    public Message(String text, long date) {
        this.text = text;
        this.date = new Date(date);
    }

    /**
     * The text of the message <em>without</em> any date information.
     *
     * @see #text
     */
    @Override
    public final String toString() {
        // Returns only the text. Use dateString for the time.
        return text;
    }

    /** @return a String representation of {@link #date} using {@link #DefaultFormat}. */
    public final String dateString() {
        return DefaultFormat.format(this.date);
    }

    /**
     * @param format_string a string conforming to {@link SimpleDateFormat}
     * @return a string representation of {@link #date} using the formatter
     *         specified by <code>format_string</code>
     */
    public final String dateString(String format_string) {
        // A new formatter is built on every call. An invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException.
        return this.dateString(new SimpleDateFormat(format_string));
    }

    /**
     * @param format the desired formatting object
     * @return a string representation of {@link #date} using the formatter given
     */
    public final String dateString(DateFormat format) {
        return format.format(this.date);
    }

} // end Message
