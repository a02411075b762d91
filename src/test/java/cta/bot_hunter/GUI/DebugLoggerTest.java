/*
 * Formats a FINE record that carries an IllegalStateException through the formatter of
 * DebugLogger's first handler. It then checks that the message, a newline, the exception's
 * toString and an indented first frame follow one another.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/** The debug log prints a Throwable logged with a message, with its stack trace. */
public class DebugLoggerTest {

    @Test
    public void thrownIsPrintedWithItsTrace() {
        final LogRecord record = new LogRecord(Level.FINE, "Signal status exception thrown: ");
        record.setThrown(new IllegalStateException("no answer"));
        final String text =
            DebugLogger.getLogger().getHandlers()[0].getFormatter().format(record);
        // The tab before "at" is how Throwable.printStackTrace indents each stack frame.
        assertTrue(text, text.contains("Signal status exception thrown: \n"
                                       + "java.lang.IllegalStateException: no answer\n\tat "));
    }
}
