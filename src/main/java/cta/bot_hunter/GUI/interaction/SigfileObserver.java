package cta.bot_hunter.GUI.interaction;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.state.Key;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * <p>Thread that monitors presence of the signal file. The
 * configuration window gets a window listener that interrupts the
 * thread when the window is closing.</p>
 */
public final class SigfileObserver extends Thread
{
	public static final String version_string =
		"$Id: SigfileObserver.java 178 2009-03-19 22:20:53Z devuser $";

	private final ConfigFrame configFrame;
	private final String configuration;

	private long feedback_wait;
	private long sigfile_appear_polling;
	private long sigfile_disappear_polling;
	private long sigfile_reach0_polling;

	/**
	 * Constructor. Initializes the polling parameters and registers a
	 * window listener that interrupts this thread on window closing.
	 *
	 * @param configFrame reference to the main frame
	 * @param configuration name of the observed configuration
	 */
	public SigfileObserver (final ConfigFrame configFrame, final String configuration)
	{
		this.configFrame = configFrame;
		this.configuration = configuration;

		// All four intervals default to 15000 ms.
		feedback_wait = SharedProperties.GetLongProperty
			("feedback_wait", 15000);
		sigfile_appear_polling = SharedProperties.GetLongProperty
			("sigfile_appear_polling", 15000);
		sigfile_disappear_polling = SharedProperties.GetLongProperty
			("sigfile_disappear_polling", 15000);
		sigfile_reach0_polling = SharedProperties.GetLongProperty
			("sigfile_reach0_polling", 15000);

		// The default thread name is kept inside the new name so that several observers stay
		// distinguishable.
		setName ("Sigfile Observer (" + getName() + ")");

		configFrame.addWindowListener (new WindowAdapter() {
				public void windowClosing (final WindowEvent event) {
					// Because sleep throws on a pending interrupt, this ends run() through the
					// outer InterruptedException handler.
					SigfileObserver.this.interrupt();
				}
			});
	}

	/**
	 * <p>Runs the observation logic according to the parameters specified
	 * at its constructor and in SharedProperty's the following parameters are
	 * recognized
	 * <dl>
	 * <dt>feedback_wait</dt>
	 * <dd>Amount of time it will wait following the presentation to the user of
	 * a feedback dialog (default: 15000ms)</dd>
	 * <dt>sigfile_appear_polling</dt>
	 * <dd>Amount of time it will wait between polling for presence of sigfile</dd>
	 * <dt>sigfile_disappear_polling</dt>
	 * <dd>Amount of time it will wait between polling for absence of sigfile</dd>
	 * <dt>sigfile_reach0_polling</dt>
	 * <dd>Amount of time it will wait between polling for the length of sigfile
	 * to reach 0</dd>
	 * </dl></p>
	 */
	public void run() {
		DebugLogger.Finest ("SigfileObserver thread started.");

		try {
			final cta.bot_hunter.GUI.state.State runtimeState =
				configFrame.getRuntimeState();

			while (true) {
				String sigfileName;
				// The sigfile name is re-read on every pass. Null means no sigfile exists yet.
				if ( (sigfileName = configFrame.getSigfile()) == null) {
					// we wait until sigfile appears (or we are interrupted)
					if (isInterrupted()) throw new InterruptedException();
					Thread.sleep (sigfile_appear_polling);
					continue;
				}
				DebugLogger.Finer ("Sigfile " + sigfileName + " appeared.");

				File sigfile = new File (sigfileName);

				// HAVE_COMM is set as soon as a sigfile is seen, before it is known whether
				// BotHunter runs.
				configFrame.getRuntimeState().updateOne (Key.HAVE_COMM, Boolean.TRUE);

				// parseBoolean(null) is false, so an unknown running state is treated as not
				// running and the leftover check applies.
				if (! ( Boolean.parseBoolean
						(runtimeState.getCurrent (Key.IS_RUNNING))
						)
				) {
					try {
						// the signal file may be left-over from a prior run;
						// while it is non-empty, we wait for it to be emptied

						while (sigfile.length() > 0) {
							// The sleep comes before the recheck, so a file emptied meanwhile does
							// not prompt the user.
							Thread.sleep (sigfile_reach0_polling);
							if (sigfile.length() > 0) {
								switch (ErrorMsg.feedback (configFrame,
									"Existing Signal File",
									"An existing and non-empty signal file has been found.\n" +
										"If it was left-over from a prior run, it will be safe to delete it.\n" +
										"Please choose one of the following options.",
									ErrorMsg.CHOICES[2],
									ErrorMsg.CHOICES[3],
									ErrorMsg.CHOICES[4] + " (GUI will no longer permit starting BotHunter then)"
									)) {
								case 0: // wait some more
									Thread.sleep (feedback_wait);
									break;
								case 1: // delete sigfile
									if (sigfile.exists()) {
										// After deletion, length() of the missing file is 0, so
										// the enclosing loop ends.
										sigfile.delete();
									}
									break;
								case 2:	// Cancel
									// Cancel leaves run() entirely, and this configuration is no
									// longer observed.
									return;
								default:
									ErrorMsg.display (configFrame, "Error",
											"Couldn't obtain feedback from user");
								}
							}
						}

						// if the signal file is still there, sending status request
						// to test whether BotHunter is running
						if (sigfile.exists()) {
							// This is a test probe without a waiting display. join blocks the
							// observer until the probe is done. On failure, IS_RUNNING stays
							// unchanged.
							StatusSignal probe = new StatusSignal (configFrame, false, true);
							probe.start();
							probe.join();
							if (probe.wasSuccess()) {
								// a received status means BotHunter is running
								runtimeState.updateOne (Key.IS_RUNNING, Boolean.TRUE);
								runtimeState.updateOne (Key.HAVE_COMM, Boolean.TRUE);
							}
						}
					} catch (InterruptedException ie) {
						// SigfileObserver got interrupted: observation ends below
						throw ie;
					} catch (Throwable e) {
						ErrorMsg.exception (configFrame, e);
					}
				}

				// waiting for signal file to disappear
				while (sigfile.exists()) {
					if (isInterrupted()) throw new InterruptedException();
					Thread.sleep (sigfile_disappear_polling);
				}
				DebugLogger.Finer ("Sigfile " + sigfileName + " disappeared.");
				// As when a rendezvous point goes unpublished, the running state and the
				// communication are cleared, so Run is offered again while the next sigfile is
				// awaited.
				runtimeState.updateMultiple (ConfigFrame.ClearActiveState);
			}
		} catch (InterruptedException e) {
			// SigfileObserver got interrupted (for instance, by closing
			// of the configuration window)
			DebugLogger.Finer ("Ending sigfile observation for configuration " + configuration);
		} finally {
			DebugLogger.Finest ("SigfileObserver thread ended.");
		}
	}
}
