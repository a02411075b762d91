/*
 * Base tabbed pane that maps each profile tab to a string key, the path passed as the tab's
 * tooltip. It keeps three lookup maps in step under one lock, so a key, a tab or its viewer can
 * each find the others. Adding a ProfileTab registers its viewer with this pane's Persistence, and
 * removing the tab unregisters it. Other components, such as a Current tab, go to the plain tabbed
 * pane and are not tracked.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ProfileTabs extends JTabbedPane implements Persistent, ProfileCountListener, ChangeListener {
	public static final String version_string = "$Id: ProfileTabs.java 143 2008-08-15 17:11:01Z devuser $";
	
	final Persistence persistence = new Persistence(this);

	/**
	 * Lock object shared by all access to the three maps below.
	 */
	private final String TABS_GUARD = "synchronizing tab map access";
	private final Map<String,ProfileTab> tabsByKey = new HashMap<String,ProfileTab>();
	private final Map<ProfileTab,String> keysByTab = new HashMap<ProfileTab,String>();
	private final Map<ProfileViewer,String> keysByProfileViewer = new HashMap<ProfileViewer,String>();

	final ConfigFrame configFrame;

	protected ProfileTabs(ConfigFrame configFrame) {
		this.configFrame = configFrame;

		addChangeListener(this);
	}
	
	/**
	 * Counts tracked ProfileTabs only, so a Current tab is not included.
	 */
	public int tab_count() { return tabsByKey.size(); }

	/**
	 * Persists the state change.
	 */
	public void stateChanged(ChangeEvent e) {
		persistence.update();
	}

	public boolean isNew(String key) {
		synchronized (TABS_GUARD) {
			return ! tabsByKey.containsKey(key);
		}
	}

	public ProfileTab getProfileTab(String key) {
		synchronized (TABS_GUARD) {
			return tabsByKey.get(key);
		}
	}

	public String getKey(ProfileViewer profileViewer) {
		synchronized (TABS_GUARD) {
			return keysByProfileViewer.get(profileViewer);
		}
	}
	
	public void addTab(String name, Icon icon, Component component, String tip) {
		super.addTab(name, icon, component, tip);
		if (component instanceof ProfileTab) {
			ProfileTab profileTab = (ProfileTab) component;
			synchronized (TABS_GUARD) {
				// The tooltip doubles as the key. Adding an existing key replaces its map entries,
				// so callers check isNew first.
				tabsByKey.put(tip, profileTab);
				keysByTab.put(profileTab, tip);
				keysByProfileViewer.put(profileTab.getProfileViewer(), tip);
			}
			persistence.addPersistent(profileTab.getProfileViewer());
			// Persistence is updated only after the new viewer has been registered with it.
			persistence.update();
		}
	}
	
	public void remove(Component component) {
		// The component leaves the pane first. For a ProfileTab, its key is looked up before the
		// maps are cleared, the viewer is dropped from persistence and its table model from the
		// shared properties notify list.
		super.remove(component);
		
		if (component instanceof ProfileTab) {
			synchronized (TABS_GUARD) {
				ProfileTab tab = (ProfileTab) component;
				String key = keysByTab.get(tab);
				persistence.removePersistent( tab.getProfileViewer() );
				tab.getProfileViewer().dispose();
				tabsByKey.remove(key);
				keysByTab.remove( tab );
				keysByProfileViewer.remove( tab.getProfileViewer() );
			}
		}
	}
	
	public void updateFromProperties(Properties properties) {
		// Nothing; we have no properties; just tabs.
	}

	public Persistence getPersistence() {
		return this.persistence;
	}
	
	class ProfileTab extends JPanel {
		private static final long serialVersionUID = 1425579911317254307L;
		private final ProfileViewer profileViewer;

		/**
		 * Creates the tab with its profile viewer and a close button.
		 * 
		 * @param profileViewer viewer for this tab's profile information
		 */
		ProfileTab(ProfileViewer profileViewer) {
			super(new BorderLayout(0, 0));

			this.profileViewer = profileViewer;

			add(this.profileViewer, BorderLayout.CENTER);

			/* Close button panel. */
			final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
			buttons.add( new JButton(new AbstractAction("Close Tab") {
				private static final long serialVersionUID = -1271063239641653908L;

				public void actionPerformed(ActionEvent e) {
					// Removes the selected tab, which is the one whose button was clicked, through
					// the overridden remove so the maps and persistence are cleaned up too.
					ProfileTabs.this.remove(getSelectedComponent());
				}
			}));
			add(buttons, BorderLayout.PAGE_END);
		}

		public ProfileViewer getProfileViewer() { return profileViewer; }
	}
}
