/*
 * Shows a borderless window that sits below the configuration frame and follows it. Listeners on
 * the owner re-snap its bounds when the owner moves or resizes, hide it when the owner hides or is
 * minimized, and restore its earlier visibility when the owner is restored. The content pane is a
 * grid with a heading in row 0 and three PanelElement rows for the message of the day, a coupon
 * and a release notice. Each setter hands a Message to its row. The row renders the text as HTML
 * with clickable web links, shows or hides itself, and repacks the window so its height follows
 * the visible rows.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.interaction.Message;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Drawer window attached below the configuration frame. It shows a heading
 * describing the repository, and rows for the message of the day, a coupon
 * and a release notice. Rows without a message are hidden.
 * 
 * @see ConfigFrame
 * @see cta.bot_hunter.GUI.interaction.Message
 */
public final class DrawerWindow extends JWindow {
	public static final String version_string = "$Id: DrawerWindow.java 178 2009-03-19 22:20:53Z devuser $";
	
	private static final long serialVersionUID = 4425804967682392741L;
	
	// -  -  -  -  -  -  -  -  -  -  -  -  -  -  -  -  -  -
	// Swing user interface components and variables.

	private final Frame owner;
	/**
	 * Visibility saved when the owner is minimized, so restoring the owner shows the drawer again
	 * only if it was showing before.
	 */
	private boolean wasVisible = false;
	
	// The top label organizes the window as pertaining to a certain repository.
	private final JLabel heading_label = new JLabel(" ");
	// Main pane for displaying administrative messages.
	private PanelElement MOTDPane;
	// Pane for displaying coupon text.
	private PanelElement couponPane;
	// Pane for displaying release messages.
	private PanelElement updatePane;
	
	// Text display panes.
	private static final int fontSize = ProfileViewer.profileFont.getSize();
	/**
	 * Pixel padding used in three places: the root pane's empty border, the inset on each side
	 * when snapping below the owner, and the extra height given to each message pane.
	 */
	private static final int padding = 10;
	
	/**
	 * Default constructor. Currently we need to pass in a reference to the main
	 * window since the effect of this popup is tied to it in various ways.
	 * 
	 * @param owner main configuration window that launched this drawer
	 * @throws HeadlessException
	 */
	public DrawerWindow(final ConfigFrame owner) throws HeadlessException {
		// important so we can reposition when this moves / resizes.
		this.owner = owner;

		// Follow the owner when it moves, resizes or hides.
		owner.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateSizeAndPosition();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				updateSizeAndPosition();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				setVisible(false);
			}
		});

		// Hide and show ourself when our parent is minimized / restored.
		owner.addWindowListener(new WindowAdapter() {
			@Override
			public void windowIconified(WindowEvent e) {
				// Must be read before setVisible(false) below, otherwise the saved state would
				// always be false.
				wasVisible = isVisible();
				setVisible(false);
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				setVisible(wasVisible);
			}
		});

		// Activating or focusing the drawer brings the owner frame to the front as well.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				owner.toFront();
			}

			@Override
			public void windowGainedFocus(WindowEvent e) {
				owner.toFront();
			}
		});

		// Style / set defaults.
		this.getRootPane().setBorder(BorderFactory.createEmptyBorder(padding,padding,padding,padding));
		this.getRootPane().setOpaque(true);

		// Layout the heading. We change this whenever the user selects a new
		// repository server / port combination.
		Container container = this.getContentPane();
		// Column 0 holds the row labels, column 1 the message panes and column 2 the dates. The
		// heading spans columns 0 and 1 in row 0, and the panes use rows 1, 3 and 5.
		container.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		// centered
		c.anchor = GridBagConstraints.CENTER;
		// expand horizontally to fill..
		c.fill = GridBagConstraints.HORIZONTAL;
		// ..two grid cells 
		c.gridwidth = 2;
		// currently our first grid column
		c.gridx = 0;
		// currently our first row
		c.gridy = 0;
		
		// Let our heading grow larger first. This will be "before"
		// everything else, so it gets first crack at space availability.
		c.weightx = 1.0;
		
		// Pad our text display a little bit.
		c.insets = new Insets(5,5,5,5);
		
		container.add(heading_label, c);
		
		// MOTD Pane - row 1
		MOTDPane = new PanelElement(1, container, "MOTD:");
		// Coupon Pane
		couponPane = new PanelElement(3, container, "Coupon:");
		// Update Pane
		updatePane = new PanelElement(5, container, "Release:");
		
		// Resize / display
		this.pack();
	} // Default constructor
	
	/**
	 * Row of widgets displaying a single message: label, text and date.
	 */
	private class PanelElement {
		// Variables.
		private JLabel label;
		private JLabel date;
		private JEditorPane display_pane;
		
		// Active if containing message information, has been set active by something else.
		private boolean is_active;
		
		// Constructor simply sets up the display widget.
		PanelElement(int row, Container container, String label_text) {
			// One constraints object is reused for the label, date and pane, and each widget sets
			// anchor, position and insets again. Fill and weightx are set last, so they apply only
			// to the pane.
			GridBagConstraints c = new GridBagConstraints();
			
			label = new JLabel(label_text);
			label.setHorizontalTextPosition(JLabel.RIGHT);
			c.anchor = GridBagConstraints.EAST;
			c.gridx = 0;
			c.gridy = row;
			c.insets = new Insets(0,5,5,0);
			container.add(label, c);
			
			date = new JLabel("");
			date.setHorizontalTextPosition(JLabel.LEFT);
			c.anchor = GridBagConstraints.EAST;
			c.gridx = 2;
			c.gridy = row;
			c.insets = new Insets(0,0,5,5);
			container.add(date, c);
			
			// Text display for this row's message.
			display_pane = createEditorPane();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 1;
			c.gridy = row;
			c.insets = new Insets(0,5,5,5);
			// Grow larger first if the frame is resized. This is before the date widget.
			c.weightx = 1.0;
			container.add(display_pane,c);
			
			// Initially inactive.
			setActive(false);
		}
		
		/**
		 * Indicates whether or not this panel is currently visible.
		 * 
		 * @return true if this innards containing this element are currently active
		 * @see #setActive(boolean)
		 */
		synchronized boolean isActive() {
			return is_active;
		}
		
		/**
		 * Sets if this entry is visible.
		 * 
		 * @param new_active flag to set active
		 * @see #isActive()
		 */
		synchronized void setActive(boolean new_active) {
			is_active = new_active;
			
			// Label, date and pane are hidden or shown together, then the window validates and
			// packs so its height follows the rows. The constructor calls this with false, so
			// every row stays hidden until a message arrives.
			label.setVisible(is_active);
			date.setVisible(is_active);
			display_pane.setVisible(is_active);

			DrawerWindow.this.validate();
			// Resize to let everything flow inside us.
			DrawerWindow.this.pack();
		} // setActive( new_active )
		
		/**
		 * HELPER FUNCTION
		 * 
		 * Sets the information for this entry. May make it active if it has something useful.
		 */
		synchronized boolean update(Message msg) {
			// If we have somethinng useful, then update text and make us active.
			boolean ret_val = (msg != null && msg.text != null && ! msg.text.equals(""));

			// A row is shown only for a non-null message with non-empty text. A null message, null
			// text or "" all take the else branch and hide the row.
			if (ret_val) {
				// Height is one font line per text line plus one spare line, plus padding. For
				// "a\nb", split gives 2 pieces, so lines is 3 and the height is 3 * fontSize + 10.
				// Trailing newlines are dropped by split and add no height.
				int lines = (msg.text.split("\\n")).length + 1;

				display_pane.setPreferredSize(new Dimension(0, fontSize * lines + padding));

				// Every http or https URL, in any letter case and running up to the next whitespace,
				// is wrapped in an anchor whose target and text are the URL itself. Newlines then
				// become <br>, so a link ends at the end of its line.
				display_pane.setText(
					"<html>" +
					msg.text
					.replaceAll("([hH][tT][tT][pP][sS]{0,1})://(\\S+)", "<a href=\\\"$1://$2\\\">$1://$2</a>")
					.replaceAll("\\n", "<br>") +
					"</html>"
				);

				date.setText(msg.dateString(SharedProperties.GetProperty("repmsg_date_fmt")));
			} else {
				// An empty row goes back to single-line height and blank HTML. The date label
				// keeps its old text but is hidden by setActive.
				display_pane.setPreferredSize(new Dimension(0, fontSize + padding));
				display_pane.setText("<html></html>");
			}
			
			setActive(ret_val);
			
			return ret_val;
		} // Update pane with new message.
	} // private class PanelElement

	/**
	 * Creates a new Editor pane that is used for intercepting click
	 * operations on embedded hyperlink elements.
	 * 
	 * This code basically justs handles clicks on links and assumes the
	 * target is a web page.
	 */
	private JEditorPane createEditorPane(){
		JEditorPane editorPane = new JEditorPane();
		// With this client property, HTML text is drawn in the font set below instead of the HTML
		// default font.
		editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		
		// Need the same font size as the profileFont.
		editorPane.setFont(ProfileViewer.profileFont);
		// Use the text field's formatting.
		editorPane.setBorder(UIManager.getBorder("TextField.border"));
		editorPane.setBackground(UIManager.getColor("TextField.background"));
		// Single line, but allow it to grow if we resize bigger.
		editorPane.setPreferredSize(new Dimension(0, fontSize + padding));
		// Read-only.
		editorPane.setEditable(false);
		// Format text like html markup.
		editorPane.setContentType("text/html");
		
		// Links in the message text are shown as hyperlinks, and the user
		// can click on them just like regular web links.
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks (ACTIVATED) open a link; the ENTERED and EXITED events from hovering
				// are ignored.
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					ConfigFrame.openURLinBrowser(e.getURL().toString());
				}
			}
		});
		return editorPane;
	}

	/**
	 * Sets the heading (repository description addressing repository
	 * application and URL).
	 * 
	 * @param repository_host repostiory hostname for output descriptions
	 * @param repository_style style of repository for output descriptions
	 * @param repository_port port on which this repository communicates
	 */
	public void setHeading(String repository_host, String repository_style, String repository_port) {
		// For example, host h, style s and port p give "Repository h through s on port p".
		heading_label.setText(
				"Repository " + repository_host +
				" through " + repository_style +
				" on port "	+ repository_port );
	}

	/**
	 * Sets the latest MOTD display information.
	 * 
	 * @param MOTD
	 */
	public boolean setMOTD(Message MOTD){
		// Returns true when the message is shown, false when its row was hidden.
		return MOTDPane.update(MOTD);
	}

	/**
	 * Sets the coupon display, hiding it if no coupon is supplied.
	 */
	public boolean setCoupon(Message coupon) {
		return couponPane.update(coupon);
	} // setCoupon( Message )

	/**
	 * SUpplies an update message, or makes "update" compnoent go
	 * invisible if no current update is known.
	 */
	public boolean setUpdate(Message update_text) {
		return updatePane.update(update_text);
	} // setUpdate( Message )

	/**
	 * Snaps this window below the owner frame, matching its width less
	 * the padding on each side. Called when the owner moves or resizes
	 * and when this window is shown.
	 */
	private void updateSizeAndPosition() {
		// For an owner at (100, 50) sized 600 by 400, the drawer goes to x 110, y 450 with width
		// 580 and keeps its own height.
		Rectangle ownerR = owner.getBounds();
		Rectangle drawerR = this.getBounds();
		
		// Sit just below the owner, keeping our own height.
		this.setBounds(
			ownerR.x + padding, ownerR.y + ownerR.height,
			ownerR.width - 2 * padding, drawerR.height
		);
	} // updateSizeAndPosition()

	/**
	 * This overrides the standard approach to setting our visibility.
	 * In addition to toggling that, it also snaps our size and position
	 * to match the parent frame, and brings the parent frame to the front.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		// The superclass call runs first. When showing, the bounds are then snapped to the owner;
		// when hiding, both steps are skipped.
		super.setVisible(visible);

		if(visible) {
			updateSizeAndPosition();
			// Since we are on top, bring the owner frame to our same layer.
			owner.toFront();
		}
	}
} // class DrawerWindow
