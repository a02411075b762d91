package cta.bot_hunter.GUI;

import com.sri.util.LoggerThread;
import com.sri.util.Utilities;

import java.util.Vector;

//
// MemoryMonitor
//

public class MemoryMonitor extends LoggerThread implements SharedPropertiesUpdate {
    public static final String version_string =
	"$Id: MemoryMonitor.java 178 2009-03-19 22:20:53Z jdoe $";

    private static MemoryMonitor Monitor = null;
    
    /**
     * Lazily creates and starts the single monitor; after MonitorEnd a new one with the next
     * number is started.
     */
    public static final synchronized MemoryMonitor MonitorStart() {
	if (null == Monitor) {
	    Monitor = new MemoryMonitor();
	    Monitor.start();
	}
	return Monitor;
    }

    public static final synchronized void MonitorEnd() {
	if (null != Monitor) {
	    Monitor.terminate();
	    Monitor = null;
	}
    }

    /**
     * Starts the monitor if needed; RemoveListener never does.
     */
    public static final synchronized void AddListener (Listener listener) {
	MemoryMonitor monitor = MonitorStart();
	monitor.add_listener (listener);
    }

    public static final synchronized void RemoveListener (Listener listener) {
	if (null != Monitor) Monitor.remove_listener (listener);
    }


    // Make give a small integer number to each named thread.
    private static int MonitorCounter = 0;
    private final static synchronized int MonitorCount() {
	return ++MonitorCounter;
    }

    protected double percent_threshold;
    protected long polling_interval;
    protected long size_threshold;
    protected final Vector <Listener> listeners = new Vector <Listener> ();
    protected long last_limit = 0;
    protected long last_remaining = 0;

    public MemoryMonitor () {
	super ("MemoryMonitor-" + MonitorCount());
        // Daemon, so it never keeps the JVM alive.
        this.setDaemon (true);
        this.setPriority (MIN_PRIORITY);
	sharedPropertiesUpdate ();
	SharedProperties.AddUpdateNotifier (this);
    }

    public synchronized void sharedPropertiesUpdate () {
	// Percent of maximum memory as threashold for system memory warning.
	percent_threshold = SharedProperties.GetDoubleProperty (
	    "memory_monitor_percent", 10.0
	);

	// How frequently to check the system free memory
	// to detect if the threshold has been crossed.
        polling_interval = SharedProperties.GetLongProperty (
            "memory_monitor_poll", 30 * 1000
        );

	// Free memory trigger point for issuing a warning message.
        size_threshold = SharedProperties.GetLongProperty (
            "memory_monitor_limit", 8 * 1024
        );

        // Present task does not need sub-sec notification.
        // Don't risk excess CPU utilization does to a too low setting.
        if (polling_interval < 100) polling_interval = 100;
    } //sharedPropertiesUpdate

    /**
     * Uses the larger of the byte limit and the percentage value, the latter only when the percent
     * lies strictly between 0 and 100.
     */
    public synchronized long low_memory_threshold () {
	long ret_val = size_threshold;
	if (0.0 < percent_threshold && percent_threshold < 100.0) {
	    long pcent_val = Utilities.JVMPercentMaxMemory (percent_threshold);
	    if (ret_val < pcent_val) ret_val = pcent_val;
	}
	return ret_val;
    } //low_memory_threshold

    public void add_listener (Listener listener) {
	if (null != listener && !listeners.contains (listener)) {
	    listeners.add (listener);
	}
    } //add_listener

    public void remove_listener (Listener listener) {
	listeners.remove (listener);
    } //remove_listener

    public void memory_check() {
        long free_limit = low_memory_threshold ();
        // A limit of zero or less disables checking, and the last_ fields then stay unchanged.
        if (free_limit > 0) {
            // Get current sample
            long remaining = Utilities.JVMFreeMemory (true);
	
	    if (remaining < free_limit) {
		// True only when the previous sample was not below its limit, i.e. a new crossing; the
		// initial zeros make the first check count as one.
		boolean is_first = last_remaining >= last_limit;
		boolean no_call = true;
		for (Listener listener : listeners.toArray (new Listener [0])) {
		    try {
			listener.low_memory_warning (
			    remaining, free_limit, is_first);
			no_call = false;
		    } catch (Throwable thrown) {
		        DebugLogger.Fine ("low_memory_warning to " +
			    listener + " failed: " + thrown);
		    }
		} //end for
		// Falls back to a dialog when no listener is registered or every one threw; it repeats
		// each poll while memory stays low.
		if (no_call) {
		    ErrorMsg.warning (
			null,
			"Low Memory Condition", 
			(
			    "Low memory threshold of " + free_limit +
			    " crossed.\n" + 
			    "There are now " + remaining +
			    " bytes of free memory remaining."
			)
		    );
		} //end if
	    } 
	    else if (last_remaining < last_limit) {
		// Resolved fires only on the poll where memory climbs back above the limit.
		for (Listener listener : listeners.toArray (new Listener [0])) {
		    try {
			listener.low_memory_resolved (remaining, free_limit);
		    } catch (Throwable thrown) {
		        DebugLogger.Fine ("low_memory_resolved to " +
			    listener + " failed: " + thrown);
		    }
		} //end for
	    } //end if/else

	    last_limit = free_limit;
	    last_remaining = remaining;
	} //if
	// else no need to warn out if there is no limit set
    } //memory_check

    public void run() {
	while (!terminated()) {
	    try {
		memory_check();
		sleep (polling_interval);
	    } catch (Throwable thrown) {
		// An interrupt just ends the sleep early; the loop then rechecks terminated().
		if (!(thrown instanceof InterruptedException)) {
		    ErrorMsg.exception (null, thrown);
		}
	    } //end catch
        } //end while
    } //run

    
    public interface Listener {
	// Receive notification asynchronously where possible.
	// Return as quickly as possible to prevent introducing
	// delays in the notification process.

	// Notification of low memory condition.
	public void low_memory_warning (
	    long remaining, long threshold, boolean is_first);
	public void low_memory_resolved (long remaining, long threshold);
    }

} //MemoryMonitor
