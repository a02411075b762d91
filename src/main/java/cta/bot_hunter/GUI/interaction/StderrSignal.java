package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;

import cta.bot_hunter.GUI.ConfigFrame;

/**
 * <p>This client-side requests from BotHunter via a sigfile the stderr
 * lines of snort that BotHunter retained.</p>
 */
public final class StderrSignal extends AbstractSignal
{
	public static final String version_string =
		"$Id: StderrSignal.java 155 2008-09-11 20:20:17Z devuser $";

	/**
	 * Constructor
	 * @param configFrame reference to the main frame
	 */
	public StderrSignal (final ConfigFrame configFrame)
	{
		// expectReply is true, so the received lines are shown under the header from
		// getDisplayHeader.
		super (configFrame,
			true, /* displayWaiting */
			"Requesting snort's stderr lines retained by BotHunter",
			true  /* expectReply */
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
		return "show_input_cmd_stderr";
	}

	/**
	 * Returns the signal name as can appear in a dialog.
	 * @return the name of the signal
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#getSignalName()
	 */
	String getSignalName() {
		return "stderr from snort";
	}

	/**
	 * <p>Builds the header line shown above the stderr lines, stating
	 * how many lines were received.</p>
	 */
	protected String getDisplayHeader (final SignalerRendezvous rp,
		final String[] content, final long serial)
	{
		String header = "Last ";
		// With 5 lines the header reads "Last 5 lines of output from stderr of snort:". With one
		// line or none it reads "Last line of output from stderr of snort:".
		if (content.length > 1) {
			header = header + content.length +
				" lines of output from stderr of snort:";
		} else {
			header = header + "line of output from stderr of snort:";
		}
		return header;
	}
}
