package cta.bot_hunter.GUI.interaction;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Abstract utility class that handles BotHunter invocation routines.</p>
 */
public abstract class Runner extends SwingWorker
{
	public static final String version_string =
		"$Id: Runner.java 178 2009-03-19 22:20:53Z devuser $";

	protected final ConfigFrame configFrame;

	protected final String configurationPath;
	protected boolean isAborted;

	/**
	 * Builds the runner.
	 * @param configFrame the main configuration frame
	 * @param configurationPath complete path of the configuration to apply
	 */
	public Runner (final ConfigFrame configFrame, final String configurationPath)
	{
		this.configFrame = configFrame;
		this.configurationPath = configurationPath;
		isAborted = false;
	}

	/**
	 * Builds the command line of the BotHunter run.
	 * @return listing of arguments of command line.
	 */
	protected List <String> get_command() {
		List <String> command = new ArrayList <String> ();
		command.add ("java");
		// This property is set only in the child JVM that runs BotHunter, not in this GUI's JVM.
		command.add ("-Dgui.localhost.hasGraphics=false");
		command.add ("-jar");

		String installDir =
			SharedProperties.GetProperty ("install.dir");
		// An empty install.dir falls back to the GUI's working directory. For example, with
		// install.jar "x.jar" the argument becomes "<user.dir>/x.jar".
		if ("".equals (installDir))
			installDir = System.getProperty ("user.dir");
		command.add (installDir +
				File.separator +
				SharedProperties.GetProperty ("install.jar")
				);

		// bypass interaction
		command.add ("noprompt");

		return command;
	}

	/**
	 * <p>Responsible for executing a process for a run of BotHunter.</p>
	 * @param what name of the run, used in log messages
	 * @return an object that will allow reading the stdout of the process
	 */
	protected BufferedReader start_process (final String what) {
		ProcessBuilder pb = new ProcessBuilder();
		// The child runs in the configuration directory, so its relative paths resolve against it.
		pb.directory (new File (configurationPath));
		List <String> command = get_command();
		pb.command (command);
		// Stderr is merged into stdout, so one reader sees both streams and no second pipe is left
		// unread.
		pb.redirectErrorStream (true);
		DebugLogger.Fine ("Forking " + what + " run: " + command);

		Process p = null;
		try {
			// If start fails, p stays null, the run is marked aborted and null is returned.
			p = pb.start();
		} catch (Throwable t) {
			isAborted = true;
			ErrorMsg.exception (configFrame, t);
		}
		BufferedReader br = null;
		if (p != null) {
			// we have no use for data written to stdin
			try {
				// Closing stdin means any read by the child ends at once instead of waiting for
				// input.
				p.getOutputStream().close();
			} catch (Throwable t) {
				// having failed to close stdin is not itself an
				// issue worth reporting to the user
				DebugLogger.Finer ("Error closing process stdin stream: ", t);
			}
			try {
				br = new BufferedReader
					(new InputStreamReader (p.getInputStream()));
			} catch (Throwable t) {
				isAborted = true;
				DebugLogger.Finer ("Error closing process stdin stream: ", t);
			}
		}
		// This is null when the process could not start or its output could not be wrapped, so
		// callers must check.
		return br;
	}

	/**
	 * <p>Executes a process for a run of BotHunter (see
	 * start_process()) then relays error lines of its output to the user
	 * in a pop-up window.</p>
	 */
	protected void run_process (final String what) {
		run_process (what, null);
	}

	/**
	 * <p>Executes a process for a run of BotHunter (see
	 * start_process()) then relays error lines of its output to the user
	 * in a pop-up window. Reading stops at the first line starting with
	 * termOnStartsWith, if given.</p>
	 */
	protected void run_process (final String what, final String termOnStartsWith) {
		// This alert is cancelled at the end even when the process never started.
		int alertID = configFrame.getAlertPanel()
			.display ("Starting BotHunter " + what + " run", true, -1);

		BufferedReader br = start_process (what);
		if (br != null) {
			try {
				String line;
				String prefix = "  " + what + ": ";
				while ( (line = br.readLine()) != null) {
					DebugLogger.Finer (prefix + line);
					// The terminating line is checked before the "ERROR:" test, so it is never
					// reported as an error. The process is neither waited for nor stopped here.
					if (termOnStartsWith != null && line.startsWith (termOnStartsWith)) {
						break;
					}
					// Each error line shows its own dialog, but reading continues to the end of
					// the output.
					if (line.contains ("ERROR:")) {
						ErrorMsg.display (configFrame,
								"Startup Error", line);
						isAborted = true;
					}
				}
			} catch (IOException ioe) {
				isAborted = true;
				ErrorMsg.exception (configFrame, ioe);
			} catch (Throwable t) {
				DebugLogger.Finer ("Error reading process stdout stream: ", t);
			}

			try {
				br.close();
			} catch (Throwable t) {
				// popping up a window at this point would just confuse the
				// user, so we only log it
				DebugLogger.Finest ("Error closing process stdout stream: ", t);
			}
		}

		configFrame.getAlertPanel().cancel (alertID);
	}
}
