/*
 * Callback through which a new profile count is passed on; ModePanel forwards counts with a null
 * viewer.
 */
package cta.bot_hunter.GUI.panels;

/**
 * Interface for all profile count listeners.
 * 
 * @see ModePanel
 * @see InputTabs
 */
public interface ProfileCountListener {
	public static final String version_string = "$Id: ProfileCountListener.java 142 2008-08-14 05:09:31Z devuser $";
	
	/**
	 * Notifies of a new profile count for the supplied view.
	 * 
	 * @param profileViewer view whose count changed
	 * @param new_count new profile count
	 */
	public void updateCount(ProfileViewer profileViewer, int new_count);
}
