package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.SharedProperties;

import java.io.File;

/**
 * <p>This client-side sends the shutdown signal to
 * BotHunter via a sigfile.</p>
 *
 * <p>After this signal is issued, it waits for the rendezvous point file,
 * if present, and then the sigfile to disappear.</p>
 */
public final class ShutdownSignal extends AbstractSignal
{
	public static final String version_string =
		"$Id: ShutdownSignal.java 118 2008-07-11 18:08:15Z devuser $";

	/**
	 * Constructor.
	 * @param configFrame reference to the main frame
	 * @param displayWaiting tells whether it is necessary to display that GUI is
	 * waiting or not
	 */
	public ShutdownSignal (final ConfigFrame configFrame, final boolean displayWaiting)
	{
		// Unlike the restart and stderr signals, no expectReply flag is passed here.
		super (configFrame, displayWaiting,
			"Performing shutdown"
			);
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
		return "shutdown";
	}

	/**
	 * Returns the signal name as can appear in a dialog.
	 * @return the name of the signal
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#getSignalName()
	 */
	String getSignalName() {
		return "shutdown";
	}

	/**
	 * Simple container for the flow of the response from the signal.
	 * @param rp if non-null, the rendezvous point,
	 * otherwise without.
	 * @throws InterruptedException exception given upon interruption
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#receive(SignalerRendezvous)
	 */
	protected void receive (final SignalerRendezvous rp)
		throws InterruptedException
	{
		// The rendezvous point file is waited for before the sigfile. The status message below is
		// shown only after both are gone.
		if (rp != null) {
			// if the rendezvous point file is present, we wait for it
			// to disappear
			wait_for_removal (rp.get_path(), "rendezvous point");
		}

		String sigfileName = configFrame.getSigfile();
		if (sigfileName != null) {
			File sigfile = new File (sigfileName);
			wait_for_removal (sigfile, "signal");
		}

		ap_display ("BotHunter terminated");
	}

	/**
	 * <p>Polls for the given file to disappear, with a timeout.</p>
	 * <p>If it is found that timeout has expired before the file disappears,
	 * the user will be prompted for instructions.</p>
	 * @param path the file to wait for
	 * @param what description of the file as shown to the user
	 * @throws InterruptedException exception given upon interruption or
	 * cancellation by the user
	 */
	protected void wait_for_removal (final File path, final String what)
		throws InterruptedException
	{
		// With the defaults, one round is 30 tries × 1000 ms, about 30 s, before the user is
		// asked.
		int tries, max_tries = SharedProperties.GetIntProperty
			("sigfile_disappear_max_tries", 30);
		long sigfile_disappear_polling = SharedProperties.GetLongProperty
			("sigfile_disappear_polling", 1000);

		// Each pass of this outer loop starts a fresh round with tries reset to 0.
		while (path.exists()) {
			for (tries=0; (path.exists() && tries<max_tries); tries++) {
				if (interrupted()) interrupt();
				Thread.sleep (sigfile_disappear_polling);
			}
			// A prompt is shown only when a whole round ran out. If the file vanished earlier,
			// tries is below max_tries.
			if (tries == max_tries) {
				switch (ErrorMsg.feedback (configFrame,
					"Timeout Expired",
					"Timeout of polling for " + what + " file to disappear has expired.\n" +
						"Please choose one of the following options.",
					ErrorMsg.CHOICES[2],
					ErrorMsg.CHOICES[3],
					ErrorMsg.CHOICES[4]
					)) {
				case 0: // wait some more
					if (interrupted()) interrupt();
					// This waits feedback_wait ms, then another full round of polling follows.
					Thread.sleep (Long.parseLong
						(SharedProperties.getInstance().getProperty ("feedback_wait")));
					break;
				case 1: // delete file
					// The result of delete is ignored. If the file survives, the outer loop keeps
					// polling.
					if (path.exists()) path.delete();
					break;
				case 2:	// Cancel
					ErrorMsg.suggest (configFrame);
					// A cancel reaches the caller as an InterruptedException.
					throw new InterruptedException ("Aborted by user");
				// After this error dialog, the loop starts another polling round.
				default:
					ErrorMsg.display (configFrame, "Error",
							"Couldn't obtain feedback from user");
				}
			}
		}
	}
}
