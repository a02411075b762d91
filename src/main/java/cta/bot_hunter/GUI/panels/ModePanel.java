/*
 * Holds the main area for the two run modes, and each switch method puts either the prior-results
 * tabs or the input tabs in as the only child. The prior tabs' first tab is a split pane with the
 * status panel on the left and the current profiles viewer on the right. The divider position is
 * saved to and restored from persistence. Count changes from the current viewer update its border
 * title and the Current tab title, and changed counts are forwarded to listeners such as the
 * status panel.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public final class ModePanel extends ConfigPanel implements SwitchingPanel, ProfileCountListener {
	public static final String version_string = "$Id: ModePanel.java 178 2009-03-19 22:20:53Z devuser $";

	private static final long serialVersionUID = -7788639195988098222L;

	/** Property key for storing the last position of the divider. */
	private static final String DIVIDER_LOC = "divider.location";
	
	/**
	 * Fractional divider position, about a third of the width. It is used when no saved position
	 * exists or when the divider reports a negative location.
	 */
	private static final double DefaultDividerLoc = 0.32;

	/** Title border showing the pipe profile caption. */
	private final TitledBorder pipeTitle = BorderFactory.createTitledBorder(" Profiles ");

	/** Status panel. */
	private final StatusPanel statusPanel = new StatusPanel( getConfigFrame() );

	/** Pane showing current piped profiles. */
	private final ProfileViewer profileViewer = new ProfileViewer( getConfigFrame(), this, "", "profiles.current" );

	/** The split pane between the status panel and the pipe profile panel. */
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	/** Current (pipe) and prior (reading files) profiles. */
	private final PriorTabs priorTabs;

	/** Input (currently opened) profiles. */
	private final InputTabs inputTabs;

	/** Listeners */
	private final Set<ProfileCountListener> listeners = new HashSet<ProfileCountListener>();
	
	/**
	 * Last count passed to updateCount; a count is forwarded only when it differs from this value.
	 */
	private int lastProfiles = 0;
	
	public ModePanel(ConfigFrame configFrame) {
		super(configFrame);

		getPersistence().addPersistent(statusPanel);
		getPersistence().addPersistent(profileViewer);

		splitPane.setLeftComponent( new TitlePanel(
			BorderFactory.createTitledBorder(" Status "), statusPanel) );
		splitPane.setRightComponent( new TitlePanel(pipeTitle, profileViewer) );
		
		((BasicSplitPaneUI)(splitPane.getUI())).getDivider().addComponentListener( new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent ce) {
				// Every divider move stores its pixel location. A negative location is first
				// replaced by the default fraction and read again, and only a non-negative value
				// is saved.
				int location = splitPane.getDividerLocation();
				if (location < 0) {
					splitPane.setDividerLocation(DefaultDividerLoc);
					location = splitPane.getDividerLocation();
				}
				if (location >= 0) {
					getPersistence().setProperty(DIVIDER_LOC, "" + location);
				}
			}
		});
		
		// Log when the status panel reports a count that differs from the
		// last count seen here.
		statusPanel.addProfileCountListener(new ProfileCountListener() {
			@Override
			public void updateCount(ProfileViewer profileViewer, int count) {
				// Only logs a mismatch with the last forwarded count; nothing else changes.
				if (count != lastProfiles) {
					DebugLogger.Finest("Counts differ: Should read output file again?");
				}
			}
		});

		/* Current and prior tabbed panes. */
		priorTabs = new PriorTabs(getConfigFrame(), splitPane);
		getPersistence().addPersistent(priorTabs);

		inputTabs = new InputTabs(getConfigFrame());
		getPersistence().addPersistent(inputTabs);

		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setLayout(new BorderLayout());

		// Registering the status panel here makes updateCount forward changed counts to it.
		addProfileCountListener(statusPanel);
	}

	public StatusPanel getStatusPanel() { return statusPanel; }
	public ProfileViewer getProfileViewer() { return profileViewer; }
	public PriorTabs getPriorTabs() { return priorTabs; }
	public InputTabs getInputTabs() { return inputTabs; }

	public void switchPipeMode() {
		wipe();
		add(priorTabs, BorderLayout.CENTER);
		revalidate();
	}

	public void switchBatchMode() {
		wipe();
		add(inputTabs, BorderLayout.CENTER);
		revalidate();
	}

	public void switchEmptyMode() {
		if (wipe())
			revalidate();
	}

	/**
	 * Reports whether any child was removed, so switchEmptyMode revalidates only when the panel
	 * actually changed.
	 */
	private boolean wipe() {
		boolean result = getComponents().length > 0;
		removeAll();
		return result;
	}

	/**
	 * All we do here is repaint title label with new count, and forward
	 * any changed count on to the registered listeners, such as the
	 * status panel.
	 * 
	 * @param profileViewer reference to view triggering count update
	 * @param count new profile count for supplied entry
	 */
	public void updateCount(ProfileViewer profileViewer, int count) {
		// A count of 5 gives " 5 Profiles " and "Current (5)"; a count of 0 gives " Profiles " and
		// "Current".
		pipeTitle.setTitle(" " + (count==0 ? "" : (count + " ")) + "Profiles ");
		priorTabs.setCurrentTitle("Current" + (count==0 ? "" : (" (" + count + ")")));
		priorTabs.repaint();
		
		if (count != lastProfiles) {
			DebugLogger.Finest("Count changed: mode sending to status " + count);
			for (ProfileCountListener listener : listeners) {
				// Listeners receive a null viewer with the count.
				listener.updateCount(null, count);
			}
		}
		lastProfiles = count;
	}
	
	protected void addProfileCountListener(ProfileCountListener listener) {
		listeners.add(listener);
	}
	
	protected void removeProfileCountListener(ProfileCountListener listener) {
		listeners.remove(listener);
	}
	
	public void updateFromProperties(Properties properties) {
		String location = properties.getProperty(DIVIDER_LOC, null);
		// A saved value is a pixel location and must parse as an integer. Without one, the default
		// fraction is used.
		if (location != null)
			splitPane.setDividerLocation(Integer.parseInt(location));
		else
			splitPane.setDividerLocation(DefaultDividerLoc);
	}
	
	private class TitlePanel extends JPanel {
		private static final long serialVersionUID = -2405791034934264395L;

		TitlePanel(TitledBorder title, Component component) {
			super(new BorderLayout());
			// The title is centered and wrapped in 5-pixel empty borders both outside and inside
			// the titled border.
			title.setTitleJustification( TitledBorder.CENTER );
			setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createCompoundBorder( title,
					BorderFactory.createEmptyBorder(5, 5, 5, 5))));
			add(component, BorderLayout.CENTER);
		}
	}
}
