/*
 * Configures one package logger when the class loads and exposes it through static level checks
 * and per-level logging calls. The level comes from the debug system property, else DEBUG_LEVEL,
 * and is mirrored into com.sri.util.Logger's numeric level. A console handler with its own line
 * format is the logger's only output. Callers can use the LogLevel predicates to skip building
 * messages that would be discarded.
 */
package cta.bot_hunter.GUI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class DebugLogger {
    public static final String version_string =
	"$Id: DebugLogger.java 178 2009-03-19 22:20:53Z jdoe $";

    private static Logger logger = null;

    static {
	logger = Logger.getLogger ("cta.bot_hunter.GUI");
	logger.setUseParentHandlers (false);
	com.sri.util.Logger.LogSetThreadName (true);

	try {
		// With neither property set the text is empty, and Level.parse rejects it like any unknown
		// name, landing in the catch below with logging off; names such as FINE or numbers such as
		// 500 parse.
		String debug_level = System.getProperty ("debug");
		if (debug_level == null) debug_level = System.getProperty ("DEBUG_LEVEL", "");
		if (debug_level != null) debug_level = debug_level.toUpperCase ();
		logger.setLevel (Level.parse (debug_level));
	} catch (IllegalArgumentException ie) {
		logger.setLevel (Level.OFF);
		com.sri.util.Logger.LogSetLevel (6);
	}

	// Applied only when no LogLevel property is given; the most verbose enabled level wins, e.g.
	// debug=FINER fails the FINEST check and sets 2.
	String log_level = System.getProperty ("LogLevel");
	if (log_level == null) {
		if (LogLevelFinest ()) {
			com.sri.util.Logger.LogSetLevel (1);
		} else if (LogLevelFiner ()) {
			com.sri.util.Logger.LogSetLevel (2);
		} else if (LogLevelFine ()) {
			com.sri.util.Logger.LogSetLevel (4);
		}
	}
 
	ConsoleHandler ch = new ConsoleHandler();
	ch.setFormatter(new SimpleFormatter() {
		private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		public String format(LogRecord rec) {
			// An attached Throwable follows the message with its stack trace.
			StringWriter thrown = new StringWriter();
			if (rec.getThrown() != null) rec.getThrown().printStackTrace(new PrintWriter(thrown));
			// Layout: timestamp, level right-aligned in seven columns, raw message, newline, then
			// any stack trace.
			return String.format("%s %7s: %s\n%s",
				df.format(rec.getMillis()),
				rec.getLevel().toString(),
				rec.getMessage(),
				thrown);
		}
	});
	// ConsoleHandler defaults to INFO, so without matching the logger's level, FINE and lower
	// records would be dropped here.
	ch.setLevel (logger.getLevel());
	logger.addHandler (ch);
	logger.fine ("Debug logging initialized");
    }

    public static synchronized Logger getLogger () {
	return logger;
    }

    public static boolean LogLevelWarning () {
        return logger.isLoggable (Level.WARNING);
    }

    public static boolean LogLevelFine () {
        return logger.isLoggable (Level.FINE);
    }

    public static boolean LogLevelFiner () {
        return logger.isLoggable (Level.FINER);
    }

    public static boolean LogLevelFinest () {
        return logger.isLoggable (Level.FINEST);
    }

    public static void Warning (String message) {
	logger.warning (message);
    }

    public static void Info (String message) {
	logger.info (message);
    }

    public static void Fine (String message) {
	logger.fine (message);
    }

    public static void Finer (String message) {
	logger.finer (message);
    }

    public static void Finest (String message) {
	logger.finest (message);
    }

    public static void Warning (String message, Throwable t) {
	logger.log (Level.WARNING, message, t);
    }

    public static void Fine (String message, Throwable t) {
	logger.log (Level.FINE, message, t);
    }

    public static void Finer (String message, Throwable t) {
	logger.log (Level.FINER, message, t);
    }

    public static void Finest (String message, Throwable t) {
	logger.log (Level.FINEST, message, t);
    }
}
