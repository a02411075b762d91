/*
 * Keeps one closable tab per opened input file, keyed by its path. Whenever the selection changes,
 * it reports the selected tab's path to the runtime state as INPUT_PATH. openTab either creates a
 * tab with a fresh ProfileViewer or clears and reselects the existing one, and updateCount writes
 * the profile count into that tab's title.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.state.Key;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class manages the batch input tabs, which serve a dual function.
 * 
 * First and foremost, they provide "current selection" reporting to the
 * runtime state interface and persistence management to remember files
 * opened previously between invocations of the program. The tabs are
 * otherwise mostly a convenience for keeping track of and pulling up
 * multiple input files quickly.
 * 
 * @see ProfileViewer
 */
public final class InputTabs extends ProfileTabs implements ChangeListener {
	public static final String version_string = "$Id: InputTabs.java 142 2008-08-14 05:09:31Z devuser $";
	
	private static final long serialVersionUID = -7480133208887258408L;

	public InputTabs(ConfigFrame configFrame) {
		super(configFrame);

		addChangeListener(this);
	}

	/**
	 * Reports the input path of the selected tab to the runtime state.
	 */
	public void stateChanged(ChangeEvent e) {
		Component c = getSelectedComponent();
		String input = null;
		// When nothing is selected, or the selected tab is not a ProfileTab, a null input path is
		// reported.
		if (c instanceof ProfileTab)
			input = getKey( ((ProfileTab)c).getProfileViewer() );
		configFrame.getRuntimeState().updateOne(Key.INPUT_PATH, input);
	}

	/**
	 * This will open a new or existing input file tab. Title will be set to the
	 * file name of the tab.
	 * 
	 * @param input new input filename
	 */
	public ProfileViewer openTab(String input) {
		if (input == null) {
			throw new NullPointerException("Cannot open profile tab with NULL as key");
		}

		ProfileTab profileTab;
		
		if (isNew(input)) {
			String name = ConfigFrame.getFilename(input);
			profileTab = new ProfileTab(new ProfileViewer(configFrame, this, name + " - ", "profiles.batch"));
			
			addTab(name, null, profileTab,  input);
			// Fires a change event right after the tab is added, so the change listeners,
			// including stateChanged here, run for the new tab.
			fireStateChanged();
		} else {
			profileTab = getProfileTab(input);
			// Reopening a known path reuses its tab and clears the viewer so the caller can refill
			// it.
			profileTab.getProfileViewer().clear();
		}
		
		setSelectedComponent(profileTab);
		
		return profileTab.getProfileViewer();
	}

	/**
	 * Sets the input name and count for tab headers with non-zero counts.
	 * 
	 * @param profileViewer view containing name and count information 
	 * @param count number of profiles extracted from this file
	 */
	public void updateCount(ProfileViewer profileViewer, int count) {
		String input = getKey(profileViewer);
		// A count of 12 for data.txt gives "data.txt (12)"; a count of 0 leaves just the file
		// name.
		String title = ConfigFrame.getFilename(input) + (count == 0 ? "" : " (" + count + ")");

		int index = indexOfComponent( getProfileTab(input) );
		setTitleAt(index, title);
	}
}
