package cta.bot_hunter.GUI.mwa;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * A base class for MWA windows.
 * <p>
 * MWA stands for Multiple Window Applications. Each MWA is an application
 * completely independent, it just uses the same pool of resources (the Virtual
 * Machine). When its last window is closed, it can be terminated, and the
 * resources taken by it freed for use by other MWA.
 * </p>
 * <p>
 * Every MWA window comes with the following menus appended to its own:
 * </p>
 * <ul>
 * <li>Window</li>
 * <li>Help</li>
 * </ul>
 */
public abstract class MWAFrame extends JFrame
	implements ControlListener, Comparable<Object> {
	/**
     * The CVS ID and author.
     */
	public static final String version_string =
		"$Id: MWAFrame.java 141 2008-08-13 19:48:23Z jdoe $";
	
	/**
	 * Set only through setParentFrame, which also adds this frame to the parent's children.
	 */
	private MWAFrame parent = null;
	
	private Set<MWAFrame> children = new HashSet<MWAFrame>();
	
	/**
	 * The "Window" menu, rebuilt by {@link Control}.
	 */
	protected final JMenu windowMenu = new JMenu("Window");

	private final JMenu helpMenu = new JMenu("Help");
	
	/** Empty title. */
	private static final String UNTITLED = "<untitled>";
	
	/**
	 * Creates a window with the given title and no parent.
	 */
	public MWAFrame(String title) {
		super(title);
		createMWAFrame(title);
	}
	
	/** A cascaded window.
	 * @param title its title
	 * @param parent its parent window
	 */
	public MWAFrame(String title, MWAFrame parent) {
		this(title);
		setParentFrame(parent);
	}
	
	private void createMWAFrame(String title) {
		windowMenu.setMnemonic(KeyEvent.VK_W);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		
		// Passing null gives an empty menu bar with just the Window and Help menus; this must come
		// after the mnemonics are set on those menus.
		setJMenuBar(null);					// installs the Window and Help menus
		
		/* Size */
		setSize(getDefaultSize());
		
		/* Title */
		setTitle(title);
		
		/* Listeners */
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Uses the parent as it is when shown; the two-argument constructor sets it only
				// after this listener is added.
				Control.getInstance().frameShown(MWAFrame.this, parent);
			}
			public void componentHidden(ComponentEvent e) {
				Control.getInstance().frameHidden(MWAFrame.this);
			}
		});

		addWindowListener(
			new WindowAdapter() {
				// Children are detached before being closed so they do not remove themselves from
				// this set while it is being iterated.
				public void windowClosing(WindowEvent e) {
					for (MWAFrame frame : children) {
						frame.setParentFrame(null);
						frame.dispatchEvent(
							new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					}
					if (parent != null) parent.removeChild(MWAFrame.this);
					// The last window closing here ends the application through System.exit.
					Control.getInstance().removeControlListener(
						MWAFrame.this);
				}
				public void windowIconified(WindowEvent e) {
					// Children follow the parent when it is minimized and restored.
					for (MWAFrame frame : children) {
						frame.setExtendedState(Frame.ICONIFIED);
					}
				}
				public void windowDeiconified(WindowEvent e) {
					for (MWAFrame frame : children) {
						frame.setExtendedState(Frame.NORMAL);
					}
				}
			});

		Control.getInstance().addControlListener(this);
	}
	
	// -------------------------------------------------------------------------
	public static final GraphicsEnvironment Environment =
		GraphicsEnvironment.getLocalGraphicsEnvironment();
	/**
	 * Read once when the class loads; later display changes are not seen.
	 */
	public static final DisplayMode DefaultDisplayMode = GetDefaultDisplayMode();

	public static final DisplayMode GetDefaultDisplayMode() {
		DisplayMode ret_val = null;

		if(Environment != null && !Environment.isHeadlessInstance()) {
			GraphicsDevice gd = Environment.getDefaultScreenDevice();

			if(gd != null) {
				ret_val = gd.getDisplayMode();
			}
		}
		return ret_val;
	}	//public static final DisplayMode GetDefaultDisplayMode()

	public static int GetDisplayWidth() {
		int ret_val = 0;

		if(DefaultDisplayMode != null) {
			ret_val = DefaultDisplayMode.getWidth();
		}
		return ret_val;
	}	//public static int GetDisplayWidth()

	public static int GetDisplayHeight() {
		int ret_val = 0;

		if(DefaultDisplayMode != null) {
			ret_val = DefaultDisplayMode.getHeight();
		}
		return ret_val;
	}	//public static int GetDisplayHeight()

	/**
	 * A display size of 0 means unknown and gives width_unknown; a larger size is capped at
	 * width_max, e.g. 1920 with a maximum of 1280 gives 1280.
	 */
	public static int GetDefaultWidth(int width_unknown, int width_max) {
		int default_val = GetDisplayWidth();

		if(default_val < 1) { default_val = width_unknown; }
		else if(default_val > width_max) { default_val = width_max; }

		return default_val;
	}	//public static int GetDefaultWidth(int width_unknown, int width_max)

	public static int GetDefaultHeight(int height_unknown, int height_max) {
		int default_val = GetDisplayHeight();

		if(default_val < 1) { default_val = height_unknown; }
		else if(default_val > height_max) { default_val = height_max; }

		return default_val;
	}	//public static int GetDefaultHeight(int height_unknown, int height_max)

	public abstract int getDefaultWidth();
	public abstract int getDefaultHeight();

	public Dimension getDefaultSize() {
		return new Dimension(getDefaultWidth(), getDefaultHeight());
	}	//public Dimension getDefaultSize()

	// -------------------------------------------------------------------------
	/**
	 * Returns the standard "Help" menu for this window.
	 * 
	 * @return a "Help" menu for this window
	 */
	public JMenu getHelpMenu() {
		return helpMenu;
	}
	
	/** Returns parent window.
	 * @return this window's parent window
	 */
	public MWAFrame getParentFrame() { return parent; }

	/** Returns top parent window.
	 * @return top parent window
	 */
	public MWAFrame getTopFrame() {
		MWAFrame frame = this;
		MWAFrame parent;
		while ((parent = frame.getParentFrame()) != null) frame = parent;
		return frame;
	}

	/** Returns the children windows.
	 * @return array of children windows
	 */
	public MWAFrame[] getChildrenFrames() {
		return children.toArray(new MWAFrame[0]);
	}

	private void setParentFrame(MWAFrame parent) {
		if (parent != null) parent.addChild(this);
		this.parent = parent;
	}
	
	private void addChild(MWAFrame child) {
		if (child == null)
			throw new NullPointerException("Cannot add NULL as a child");
		children.add(child);
	}
	
	private void removeChild(MWAFrame child) {
		if (child == null)
			throw new NullPointerException("Cannot remove NULL as a child");
		children.remove(child);
	}

	public void setTitle(String title) {
		// A null or empty title becomes "<untitled>", so menus and sorting never see an empty
		// title.
		if (title == null || "".equals(title)) title = UNTITLED;
		boolean changed = ! title.equals(getTitle());
		super.setTitle(title);
		// Only a real change rebuilds every window's menu.
		if (changed) Control.getInstance().frameTitleChanged();
	}

	public void setDefaultCloseOperation(int operation) {
		// The argument is ignored: frames are always hidden on close, so componentHidden reports
		// them to Control.
		super.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	
	/**
	 * Returns a new menu bar holding this frame's own menus, moved out of the
	 * installed menu bar; the trailing "Window" and "Help" menus are left out.
	 */
	public JMenuBar getJMenuBar() {
		JMenuBar oldMenuBar = super.getJMenuBar();
		JMenuBar newMenuBar = new JMenuBar();
		int menus = oldMenuBar.getMenuCount();
		// Always takes index 0 because adding a menu to the new bar removes it from the old one;
		// the last two, Window and Help, stay behind. Calling this strips the installed bar of the
		// frame's own menus.
		for (int i = 0; i < menus - 2; i++) {
			JMenu menu = oldMenuBar.getMenu(0);
			newMenuBar.add(menu);
		}
		return newMenuBar;
	}
	
	public void setJMenuBar(JMenuBar menubar) {
		// Window and Help are always appended last; getJMenuBar relies on that order.
		if (menubar == null) menubar = new JMenuBar();
		menubar.add(windowMenu);
		menubar.add(helpMenu);
		super.setJMenuBar(menubar);
	}

	/**
	 * Updates the contents of the "Window" menu with the information about
	 * the available windows.
	 */
	public void updateWindows() {
		Control.getInstance().buildWindowsMenu(this);
	}
	
	/** Closes this window. */
	public void close() {
		// Deferred to the event thread, so Control.closeAll does not change the listener set while
		// iterating it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dispatchEvent(
					new WindowEvent(
						MWAFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** Compares with another frame. This method compares titles of those frames. */
	public int compareTo(Object o) {
		MWAFrame mwaFrame = (MWAFrame) o;
		// Throws ClassCastException for a non-MWAFrame argument.
		return String.CASE_INSENSITIVE_ORDER.compare(getTitle(), mwaFrame.getTitle());
	}
}
