package com.sri.util;

/**
 * Stand-in for the outside utility library's memory figures of the running JVM.
 */
public final class Utilities {
    private Utilities() {
    }

    /**
     * @param percent a percentage, e.g. 10.0
     * @return that percentage of the most memory the JVM may use, in bytes
     */
    public static long JVMPercentMaxMemory(double percent) {
        return (long) (Runtime.getRuntime().maxMemory() * percent / 100.0);
    }

    /**
     * @param of_max true to count the memory the JVM may still claim up to its maximum, false for
     *        the free part of what it holds now
     * @return free memory in bytes
     */
    public static long JVMFreeMemory(boolean of_max) {
        Runtime runtime = Runtime.getRuntime();
        if (of_max) {
            return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        }
        return runtime.freeMemory();
    }
}
