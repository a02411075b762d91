/*
 * Shows earlier result files as closable tabs beside a fixed Current tab at index 0, and sets
 * IS_PRIOR in the runtime state while a result tab is selected. openTab reads a file into a new
 * tab's viewer through a SwingWorker. A separate thread waits for the result and either drops the
 * tab or adds the path to the recent buffer.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.interaction.SwingWorker;
import cta.bot_hunter.GUI.parser.ReadLineWrapper;
import cta.bot_hunter.GUI.recent.RecentBuffer;
import cta.bot_hunter.GUI.state.Key;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PriorTabs extends ProfileTabs {
	public static final String version_string = "$Id: PriorTabs.java 178 2009-03-19 22:20:53Z devuser $";

	private static final long serialVersionUID = -7016331487143327104L;

	public PriorTabs(ConfigFrame configFrame, Component current) {
		super(configFrame);

		addTab("Current", current);

		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// IS_PRIOR is TRUE for a result tab and null, not FALSE, for the Current tab.
				if (getSelectedComponent() instanceof ProfileTab)
					PriorTabs.this.configFrame.getRuntimeState().updateOne(Key.IS_PRIOR, Boolean.TRUE);
				else
					PriorTabs.this.configFrame.getRuntimeState().updateOne(Key.IS_PRIOR, null);
			}
		});
	}

	/**
	 * This will open a new prior input tab of the profiles from the corresponding input file.
	 * 
	 * @param prior prior results file
	 * @param buffer recent buffer the file is added to once read
	 */
	public void openTab(final String prior, final RecentBuffer buffer) {
		try {
			if (prior == null) {
				throw new NullPointerException("Cannot open profile tab with NULL as key");
			}

			// A path that already has a tab is ignored; it is neither reread nor selected.
			if (isNew(prior)) {
				final String name = computeName(prior);

				final ProfileTab profileTab = new ProfileTab(
					new ProfileViewer(configFrame, this, name + " - ", "profiles.prior"));

				addTab(name, null, profileTab, prior);
				setSelectedComponent(profileTab);

				// Read in the results, replacing anything currently in the viewer.
				DebugLogger.Info("Reading prior results from " + prior);
				try {
					final BufferedReader br = new BufferedReader(new FileReader(prior));
					
					profileTab.getProfileViewer().clear();
					// Reading starts at offset 0 and is given the file's length. The viewer is
					// cleared first so the tab holds only this file's profiles.
					final SwingWorker worker = profileTab.getProfileViewer().readProfiles(
						new ReadLineWrapper() { public String readLine() throws IOException {
							return br.readLine();
						}}, 0L, new File(prior).length(), prior);

					new Thread() {
						public void run() {
							// get blocks, so it runs on its own thread. Tab removal goes back to
							// the event thread, while the recent buffer is updated from this
							// thread.
							Object value = worker.get();
							// The worker is done with the reader.
							try { br.close(); } catch (IOException e) {} // ignore
							// If we are not all set, silently remove this pane and return.
							if (value instanceof Boolean && !(Boolean)value) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										remove(profileTab);
									}
								});
							} else {
								buffer.add(prior);								
							}
						}					
					}.start();

				} catch (FileNotFoundException e) {
					ErrorMsg.exception(configFrame, e);
					// A missing file shows an error and drops the tab that was just added.
					remove(profileTab);
				}
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, is rethrown unchanged without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Strips the configured output file name pattern from the file name,
	 * leaving only the part matched by %dt.
	 * 
	 * @param prior
	 * @return string
	 */
	private String computeName(String prior) {
		String name = ConfigFrame.getFilename(prior);

		// Dots in the output_text_fn property are escaped and %dt becomes a capture group. With
		// "out_%dt.txt", the name "out_run7.txt" gives "run7"; a name that does not match, or a
		// pattern without %dt, keeps the full file name.
		Pattern pattern = Pattern.compile(
			persistence.getProperty("output_text_fn", "").replaceAll("\\.", "\\\\.").replaceAll("%dt", "(.*)"));
		Matcher m = pattern.matcher(name);

		if (m.matches() && m.groupCount() > 0)
			name = m.group(1);

		return name;
	}

	public void setCurrentTitle(String title) {
		setTitleAt(0, title);
	}

	/**
	 * Set tab name.
	 * 
	 * @param profileViewer entry whose tab should be renamed
	 * @param count number of (input) profiles to report for tab 
	 */
	public void updateCount(ProfileViewer profileViewer, int count) {
		String prior = getKey(profileViewer);
		// A count of 0 is still shown, as in "run7 (0)".
		String title = computeName(prior) + " (" + count + ")";

		int index = indexOfComponent( getProfileTab(prior) );
		setTitleAt(index, title);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so the throwable leaves as is. The
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
