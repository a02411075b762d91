package cta.bot_hunter.GUI.mwa;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This class is a single point for control of all application's windows.
 */
public final class Control {
	/** The CVS ID and author. */
	public static final String version_string =
		"$Id: Control.java 142 2008-08-14 05:09:31Z jdoe $";
	
	/**
	 * Holder idiom: the instance is created on first getInstance call, and class initialization
	 * makes that thread-safe.
	 */
	private static final class AppControlHolder {
		static final Control INSTANCE = new Control();
	}
	
	/** Returns the Control instance.
	 * @return the Control instance
	 */
	public static Control getInstance() { return AppControlHolder.INSTANCE; }
	
	private Control() { }
	
	/**
	 * Only parentless frames are kept here; child frames are reached through their parents.
	 * Guarded by its own monitor.
	 */
	private final List<MWAFrame> topFrames = new ArrayList<MWAFrame>();
	
	private final Set<ControlListener> listeners = new HashSet<ControlListener>();
	
	/** Notifies, that the specified frame has been made visible.
	 * @param frame a frame
	 * @param parent parent frame
	 */
	public void frameShown(MWAFrame frame, MWAFrame parent) {
		if (frame == null)
			throw new NullPointerException("Cannot add NULL as frame");
		// A child frame is not recorded here, but every listener is still told to rebuild its
		// menu.
		if (parent == null)
			synchronized (topFrames) {
				topFrames.add(frame);
			}
		notifyAboutWindows();
	}
	
	/** Notifies, that the specified frame has been made invisible.
	 * @param frame a frame
	 */
	public void frameHidden(MWAFrame frame) {
		if (frame == null)
			throw new NullPointerException("Cannot remove NULL as frame");
		synchronized (topFrames) {
			topFrames.remove(frame);
		}
		notifyAboutWindows();
	}

	/** Notifies, that title of one of the frames has been changed. */
	public void frameTitleChanged() {
		notifyAboutWindows();
	}

	/** Adds a control listener.
	 * @param cl a control listener
	 */
	public void addControlListener(ControlListener cl) {
		synchronized (listeners) {
			listeners.add(cl);
		}
	}
	
	/** Removes a control listener. Exits the application when no listeners
	 * remain.
	 * @param cl a control listener
	 */
	public void removeControlListener(ControlListener cl) {
		synchronized (listeners) {
			listeners.remove(cl);
			// Exits the whole VM when the last window's listener is removed, so every frame must
			// register once at construction.
			if (listeners.isEmpty()) System.exit(0);
		}
	}

	/** Closes all windows. */
	public void closeAll() {
		// Each listener's close is expected to come back to removeControlListener; MWAFrame.close
		// defers its closing event with invokeLater, so the set is not changed while this loop
		// runs.
		synchronized (listeners) {
			for (ControlListener listener : listeners)
				listener.close();
		}
	}
	
	private void notifyAboutWindows() {
		synchronized (listeners) {
			for (ControlListener listener : listeners)
				listener.updateWindows();
		}
	}
	
	/**
	 * Rebuilds the "Window" menu of the specified window.
	 * @param frame a window, owner of the menu
	 */
	protected void buildWindowsMenu(MWAFrame frame) {
		// The menu is cleared and rebuilt from scratch each time any window is shown, hidden or
		// renamed.
		JMenu windowsMenu = frame.windowMenu;
		windowsMenu.removeAll();
		JMenuItem menuItem = new JMenuItem("Minimize");
		menuItem.setMnemonic(KeyEvent.VK_M);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_M,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setExtendedState(Frame.ICONIFIED);
			}
		});
		windowsMenu.add(menuItem);
		menuItem = new JMenuItem("Maximize");
		menuItem.setMnemonic(KeyEvent.VK_Z);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (frame.getExtendedState() == Frame.NORMAL)
					frame.setExtendedState(Frame.MAXIMIZED_BOTH);
				else
					frame.setExtendedState(Frame.NORMAL);
			}
		});
		windowsMenu.add(menuItem);
		windowsMenu.addSeparator();
		menuItem = windowsMenu.add(new ArrangeWindowsAction("Cascade", ArrangeMode.CASCADE));
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem = windowsMenu.add(new ArrangeWindowsAction("Tile Horizontally", ArrangeMode.TILE_HORIZONTALLY));
		menuItem.setMnemonic(KeyEvent.VK_H);
		menuItem = windowsMenu.add(new ArrangeWindowsAction("Tile Vertically", ArrangeMode.TILE_VERTICALLY));
		menuItem.setMnemonic(KeyEvent.VK_V);
		windowsMenu.addSeparator();
		synchronized (topFrames) {
			// A null comparator sorts by MWAFrame.compareTo, so by title, ignoring case.
			Collections.sort(topFrames, null);
			for (MWAFrame topFrame : topFrames)
				traverse(windowsMenu, frame, topFrame, 0, new int[0]);
		}
	}
	
	/**
	 * Adds one menu item per visible frame, depth first; branches lists the levels whose vertical
	 * line must continue past this item because a later sibling follows.
	 */
	private void traverse(JMenu menu, MWAFrame frame,
		MWAFrame newFrame, int level, int[] branches
	) {
		// A hidden frame is skipped together with all its children.
		if (! newFrame.isVisible()) return;
		StringBuffer title = new StringBuffer();
		title.append(newFrame.getTitle());
		// The asterisk marks the window that owns this menu.
		if (newFrame.equals(frame)) title.append(" *");
		JMenuItem menuItem = new JMenuItem(title.toString());
		menuItem.setIcon(new WindowTreeIcon(menuItem, level, branches));
		final MWAFrame destination = newFrame;
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				destination.toFront();
			}
		});
		menu.add(menuItem);
		// Arrays.asList over a fresh array is fixed-size but sortable.
		List<MWAFrame> subframes = Arrays.asList(newFrame.getChildrenFrames());
		Collections.sort(subframes, null);
		if (subframes.size() > 0) {
			// Every child but the last adds its level to branches, so its subtree draws the line
			// down to the next sibling.
			for (Iterator<MWAFrame> i = subframes.subList(0, subframes.size() - 1).iterator(); i.hasNext(); ) {
				int[] newBranches = new int[branches.length + 1];
				System.arraycopy(branches, 0, newBranches, 0, branches.length);
				newBranches[newBranches.length - 1] = level + 1;
				traverse(menu, frame, i.next(), level + 1, newBranches);
			}
			// the last child has no sibling below, so no branch line continues at its level
			traverse(menu, frame, subframes.get(subframes.size() - 1), level + 1, branches);
		}
	}
	
	/**
	 * Walks a frame and all its descendants, keeping those that are visible and not iconified; a
	 * hidden parent's children are still examined.
	 */
	private void collect(List<MWAFrame> frameList, MWAFrame newFrame) {
		if (newFrame.getExtendedState() != Frame.ICONIFIED && newFrame.isVisible())
			frameList.add(newFrame);
		List<MWAFrame> subframes = Arrays.asList(newFrame.getChildrenFrames());
		for (MWAFrame frame : subframes)
			collect(frameList, frame);
	}
	
	/**
	 * Returns a list of visible windows, excluding iconified and hidden ones.
	 * @return a list of visible windows
	 */
	public List<MWAFrame> getVisibleFrames() {
		List<MWAFrame> visibleFrames = new ArrayList<MWAFrame>();
		synchronized (topFrames) {
			for (MWAFrame frame : topFrames)
				collect(visibleFrames, frame);
		}
		return visibleFrames;
	}
}
