package com.sri.util;

/**
 * Stand-in for the outside utility library's logger: holds the level and the thread-name
 * setting that the GUI gives it, and prints the few messages of these stand-in classes to
 * standard error when their level is high enough.
 * <p>
 * Levels, as the GUI maps its own: 1 finest, 2 finer, 4 fine, 6 nothing at all.
 */
public final class Logger {
    private static volatile int level = 5;
    private static volatile boolean thread_name = false;

    private Logger() {
    }

    /**
     * Messages below this level are dropped.
     *
     * @param new_level 1 (everything) up to 6 (nothing)
     */
    public static void LogSetLevel(int new_level) {
        level = new_level;
    }

    /**
     * @param with_name whether each message names the thread that logged it
     */
    public static void LogSetThreadName(boolean with_name) {
        thread_name = with_name;
    }

    /**
     * Prints one message of the given level, when that level is not below the current one.
     */
    static void Log(int message_level, String message) {
        if (message_level >= level) {
            System.err.println((thread_name ? "[" + Thread.currentThread().getName() + "] " : "")
                               + message);
        }
    }
}
