package cta.bot_hunter.GUI.interaction;

import com.sri.util.SignalerRendezvous;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;

/**
 * <p>This client-side sends the restart_input signal to
 * BotHunter via a sigfile.</p>
 * 
 * <p>This signal requests BotHunter to restart snort.</p>
 *
 * <p>The response holds the number of times BotHunter restarted snort,
 * followed by a delimiter (;), and the GUI shows it in a dialog.</p>
 */
public final class RestartInputSignal extends AbstractSignal
{
	public static final String version_string =
		"$Id: RestartInputSignal.java 155 2008-09-11 20:20:17Z devuser $";

	/**
	 * Constructor.
	 * @param configFrame reference to the main frame
	 */
	public RestartInputSignal (final ConfigFrame configFrame)
	{
		super (configFrame,
			true, /* displayWaiting */
			"Requesting BotHunter to restart snort",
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
		return "restart_input";
	}

	/**
	 * Returns the signal name as can appear in a dialog.
	 * @return the name of the signal
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#getSignalName()
	 */
	String getSignalName() {
		return "BotHunter restart snort request";
	}

	/**
	 * Handles the flow of response from the signal.
	 * @param rp if non-null, the rendezvous point,
	 * otherwise without.
	 * @param content content of the response
	 * @param serial unique serial number of the socket connection
	 * @see cta.bot_hunter.GUI.interaction.AbstractSignal#response_content(SignalerRendezvous, String[], long)
	 */
	protected void response_content (final SignalerRendezvous rp,
		String[] content, final long serial)
	{
		String message = "BotHunter has restarted snort";

		// Only the text before the first ';' is used as the count. The content array must hold at
		// least one element.
		String[] parts = content[0].split(";");
		// The count is compared as text. "1" gives "BotHunter has restarted snort." and "3" gives
		// "BotHunter has restarted snort 3 times."
		if (parts[0].equals("1")) {
			message = message + ".";
		} else {
			message = message + " " + parts[0] + " times.";
		}

		ErrorMsg.plain_message (configFrame,
				"snort restart",
				message);
	}
}
