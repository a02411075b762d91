package cta.bot_hunter.GUI.mwa;

/**
 * Multiple Window Application control listener.
 */
public interface ControlListener {
	/** The CVS ID and author. */
	public static final String version_string =
		"$Id: ControlListener.java 142 2008-08-14 05:09:31Z jdoe $";
	
	/** Updates list of avaliable windows. */
	public void updateWindows();
	/** Closes this window. */
	public void close();
}
