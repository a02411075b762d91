package cta.bot_hunter.GUI.mwa;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/** 
 * Icon that draws tree lines in a <code>JMenu</code> item to show the nesting
 * depth of a window.
 */
public class WindowTreeIcon implements Icon {
	/** The CVS ID and author. */
	public static final String version_string =
		"$Id: WindowTreeIcon.java 142 2008-08-14 05:09:31Z jdoe $";

	/**
	 * Horizontal pixels per nesting level; an icon at depth 3 is 45 pixels wide.
	 */
	private static final int widthInc = 15;
	
	private int height = 10;
	private int depth;
	private int[] branches;
	
	/**
	 * Creates a new icon for a composite menu item with specified depth.
	 * @param item a composite menu item
	 * @param depth depth of a composite menu item
	 * @param branches array of indexes of parent levels, which have one or
	 * 			more sibling branches below
	 */
	public WindowTreeIcon(JMenuItem item, int depth, int[] branches) {
		this.depth = depth;
		// Matches the icon height to the item's text line so vertical lines join between items.
		height = item.getFontMetrics(item.getFont()).getHeight();
		this.branches = branches;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (depth > 0 && c instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) c;
			int gap = item.getIconTextGap();
			// The elbow for this item sits in the column of its own level, one indent left of the
			// icon's right edge.
			int xStart = x + (depth - 1) * widthInc + gap + 2;
			int yEnd = y + getIconHeight() / 2;
			g.drawPolyline(
				new int[]{xStart, xStart, x + getIconWidth()},
				new int[]{y, yEnd, yEnd},
				3);
			for (int i = 0; i < branches.length; i++) {
				// Each listed level gets a full-height vertical line, continuing the connector to
				// a later sibling at that level.
				int xBranch = x + (branches[i] - 1) * widthInc + gap + 2;
				g.drawPolyline(
					new int[]{xBranch, xBranch},
					new int[]{y, y + getIconHeight()},
					2);
			}
		}
	}

	public int getIconWidth() {
		return depth * widthInc;
	}

	public int getIconHeight() {
		return height;
	}

}
