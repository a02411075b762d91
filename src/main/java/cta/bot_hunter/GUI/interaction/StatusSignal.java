package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;
import com.sri.util.SignalerRendezvousResponse;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>This client-side sends the status signal to
 * BotHunter via a sigfile, either with rendezvous point synchronization
 * or through an output file, and passes the received status to the
 * status panel.</p>
 * 
 * @see SharedProperties
 */
public final class StatusSignal extends AbstractSignal
{
	public static final String version_string =
		"$Id: StatusSignal.java 178 2009-03-19 22:20:53Z devuser $";

	/**
	 * The same delimiter is written into the signal and used to split the response, so both must
	 * agree.
	 */
	public static final char DELIMITER =
		';';
	public static final String DELIMITER_STRING =
		Character.toString (DELIMITER);

	public static final String INFO_SIGNAL_FORMAT =
		"info " +
			"delimiter='" + DELIMITER_STRING +
			"' output_name='%s' output_spec=[$info_query_spec]";

	/**
	 * The rendezvous variant names java.lang.String instead of an output file.
	 */
	public static final String INFO_SIGNAL_RENDEZVOUS =
		String.format (INFO_SIGNAL_FORMAT, "java.lang.String");

	/**
	 * This counter is static, so failures add up across all status requests and any success resets
	 * it.
	 */
	private static AtomicInteger consecutiveFailures = new AtomicInteger (0);

	private final double OUTPUT_APPEAR_IF_TEST =
		SharedProperties.GetDoubleProperty ("output.appear.if.test", 15000.0);

	private final boolean isTest;
	private boolean wasSuccess;

	/**
	 * Path of the file BotHunter writes the status output to.
	 */
	private String outputName;

	// cached signal description
	private String signal;

	/**
	 * Constructor
	 * @param configFrame reference to the main frame
	 * @param displayWaiting tells whether it is necessary to display that GUI is
	 * waiting or not
	 * @param isTest whether this status signal is meant to assess whether BotHunter
	 * is running or not (which adjusts the max-tries and the dialogs shown)
	 */
	public StatusSignal (final ConfigFrame configFrame,
		final boolean displayWaiting, final boolean isTest)
	{
		super (configFrame, displayWaiting,
			"Requesting status update" +
			(isTest ? " to test whether BotHunter is already running" : "")
			);
		this.isTest = isTest;
		wasSuccess = false;
		signal = null;
		outputName = null;
	}

	/**
	 * Returns the signal description that will appear in the corresponding
	 * sigfile.
	 * @param rp if non-null, the signal with rendezvous point synchronization,
	 * otherwise without.
	 * @return the signal description
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#getSignal(SignalerRendezvous)
	 */
	String getSignal (final SignalerRendezvous rp) {
		if (rp != null) {
			// The rendezvous signal is rebuilt on each call. Clearing the queue keeps an earlier
			// response from being read as this one.
			signal = INFO_SIGNAL_RENDEZVOUS;

			// enqueuing for response accumulation, clearing previous
			// accumulation of response
			rp.beginResponseQueueing();
			rp.responseQueueClear();
		} else if (signal == null) {
			// file exchange not set up yet
			outputName = tempFilePath();
			// If no temporary path could be obtained, null is returned and the next call tries
			// again.
			if (outputName != null) {
				signal = String.format (INFO_SIGNAL_FORMAT,
					outputName.replaceAll ("\\\\", "/"));
			}
		}
		return signal;
	}

	/**
	 * Returns the signal name as can appear in a dialog.
	 * @return the name of the signal
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#getSignalName()
	 */
	String getSignalName() {
		return "status";
	}

	/**
	 * Tells whether a status response was received.
	 *
	 * @return whether it received some feedback back or not
	 */
	public boolean wasSuccess() {
		return wasSuccess;
	}

	/**
	 * Obtains a path for a temporary output file; the file itself is
	 * deleted again.
	 * @return the path of temporary file, or null on failure
	 */
	protected String tempFilePath() {
		String ret_val = null;
		File tempFile = null;
		try {
			// A null suffix gives the default ".tmp" suffix.
			tempFile = File.createTempFile (".sigfile_status_output", null);

			ret_val = tempFile.getCanonicalPath();
		} catch (Throwable t) {
			ErrorMsg.exception (configFrame, t);
		} finally {
			// we want BotHunter to create the file itself
			if (tempFile != null) {
				// Only the unique name is kept. The file is removed even if getting its canonical
				// path failed.
				tempFile.delete();
			}
		}
		return ret_val;
	}

	/**
	 * Waits for the status response, either at the rendezvous point or
	 * as an output file, and if it doesn't occur within the timer period,
	 * asks the user for instructions or gives up.
	 * @param rp if non-null, the rendezvous point,
	 * otherwise without.
	 * @throws InterruptedException exception given upon interruption
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#receive(SignalerRendezvous)
	 */
	protected void receive (final SignalerRendezvous rp)
		throws InterruptedException
	{
		long output_appear_polling;
		int max_tries;

		output_appear_polling = SharedProperties.GetLongProperty
			("output_appear_polling", 2000);
		// In test mode, ceil(15000 / 2000) = 8 tries, about 16 s with the defaults. Otherwise the
		// default is 30 tries.
		max_tries = isTest ?
			((int) Math.ceil (OUTPUT_APPEAR_IF_TEST / output_appear_polling)) :
			SharedProperties.GetIntProperty
				("output_appear_max_tries", 30);

		if (rp != null) {
			SignalerRendezvousResponse response = null;
			for (int tries = 0; tries < max_tries; tries++) {
				// Each wait lasts at most output_appear_polling ms, so the total is at most
				// max_tries × output_appear_polling.
				response = rp.waitForResponse (output_appear_polling);
				if (response != null) {
					break;
				}
			}

			String[] content = null;
			if (response != null) {
				content = response.getContent();

				// BotHunter reports that it has shut down
				if (content != null
						&& content.length == 1
						&& content[0].equals ("MPSSystemShutdown")) {
					DebugLogger.Finer ("Rendezvous-point close on shutdown: "
						+ rp.get_client_state());
					rp.close_connection();
					content = null;
				}
			}

			if (content != null) {
				wasSuccess = true;
				consecutiveFailures.set (0);
				
				if (configFrame.getModePanel().getStatusPanel().
						updateStatus (content, DELIMITER_STRING)) {
					// differences detected
					ap_display ("Status update received");
				}
			} else {
				// A missing rendezvous response does not add to consecutiveFailures. Only the file
				// path below counts failures.
				DebugLogger.Finest ("Rendezvous-point: "
					+ rp.get_client_state());
			}
		} else {
			// outputName is set only by getSignal without a rendezvous point, which must have run
			// first.
			File output = new File (outputName);
			output.deleteOnExit();

			try {
				int tries = 0;
				long feedback_wait = SharedProperties.GetLongProperty
					("feedback_wait", 15000);

				while (! output.exists()) {
					// tries is not reset. After a "wait some more" choice, the file is checked
					// once and the dialog returns at once if it is still missing.
					for (; ! output.exists() && (tries < max_tries); tries++) {
						if (interrupted()) interrupt();
						Thread.sleep (output_appear_polling);
					}
					if (tries == max_tries) {
						// Test mode always asks the user. Otherwise the user is asked only after
						// max_failures consecutive failures, and before that the request quietly
						// gives up.
						if (isTest) {
							switch (ErrorMsg.feedback (configFrame,
									"Cannot Obtain Status",
									"Timeout to wait for status output to appear expired.\n" +
										"The existing signal file may belong to a stale or prior BotHunter process.\n" +
										"Suggest to delete signal file.\n" +
										"Please choose one of the following options.",
									ErrorMsg.CHOICES[2],
									ErrorMsg.CHOICES[3],
									ErrorMsg.CHOICES[4] + " (GUI will no longer permit starting BotHunter then)"
									)) {
							case 0: // wait some more
								if (interrupted()) interrupt();
								Thread.sleep (feedback_wait);
								break;
							case 1: // delete sigfile
								File sigfile = new File (configFrame.getSigfile());
								if (sigfile.exists()) {
									sigfile.delete();
								}
								// The request returns without success after removing the sigfile.
								return;
							case 2:	// Cancel
								return;
							default:
								ErrorMsg.display (configFrame, "Error",
										"Couldn't obtain feedback from user");
							}
						} else if (consecutiveFailures.incrementAndGet() >=
									SharedProperties.GetIntProperty ("max_failures", 10)) {
							switch (ErrorMsg.feedback (configFrame,
									"Too Many Failures",
									"Encountered too many consecutive failures of\n" +
										"waiting for output file with status to appear.\n" +
										"Please choose one of the following options.",
									ErrorMsg.CHOICES[2],
									displayWaiting ?
										ErrorMsg.CHOICES[4] :
										"Cancel periodic updates (may resume by setting update interval > 0)"
									)) {
								case 0: // wait some more
									if (interrupted()) interrupt();
									// The default here is 10000 ms, not the 15000 ms used in the
									// test dialog.
									Thread.sleep (SharedProperties.GetLongProperty
										("feedback_wait", 10000));
									break;
								case 1: // cancel
									if (! displayWaiting) {
										configFrame.getToolbarPanel().turnOffUpdates();
									} else {
										ErrorMsg.suggest (configFrame);
									}
									return;
								default:
									ErrorMsg.display (configFrame, "Error",
											"Couldn't obtain feedback from user");
								}
						} else {
							return;
						}
					}
				}
				// This is reached only once the output file exists.
				wasSuccess = true;

				consecutiveFailures.set (0);

				if (configFrame.getModePanel().getStatusPanel().
						readStatus (output, DELIMITER_STRING)) {
					// differences detected
					ap_display ("Status update received");
				}
				// The same output path is named again by the next request, so the file read
				// here must not be taken for that request's answer.
				output.delete();
			} catch (InterruptedException e) {
			} catch (Exception e) {
				ErrorMsg.exception (configFrame, e);
			} finally {
				if (interrupted()) interrupt();
			}
		}
	}
}
