/*
 * Rearranges the visible, non-iconified frames that Control reports, using the mode stored on this
 * action. It first sorts the frames by their current screen position, so the new layout keeps
 * their order. It then places them one after another from the top-left corner of the usable screen
 * area, moving the position by a fixed step each time.
 */
package cta.bot_hunter.GUI.mwa;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * This action can be used to rearrange visible MWA windows.
 */
public class ArrangeWindowsAction extends AbstractAction {
	/** The CVS ID and author. */
	public static final String version_string = "$Id: ArrangeWindowsAction.java 142 2008-08-14 05:09:31Z jdoe $";
	
	/**
     * Serial version as per spec.
     */
    static final long serialVersionUID = -3678131365767134695L;

	public ArrangeWindowsAction(String name, ArrangeMode mode) {
		super(name);
		// The mode is stored as an action property under "MODE", and actionPerformed reads it back
		// from there.
		putValue("MODE", mode);
	}
	
	/**
	 * Orders points by one axis and uses the other axis to break ties; firstX makes x the primary
	 * axis.
	 */
	private int comparePoints(Point p1, Point p2, boolean firstX) {
		double firstC1;
		double firstC2;
		double secondC1;
		double secondC2;
		if (firstX) {
			firstC1 = p1.getX();
			firstC2 = p2.getX();
			secondC1 = p1.getY();
			secondC2 = p2.getY();
		} else {
			firstC1 = p1.getY();
			firstC2 = p2.getY();
			secondC1 = p1.getX();
			secondC2 = p2.getX();
		}
		if (firstC1 < firstC2)
			return -1;
		else if (firstC1 > firstC2)
			return 1;
		if (secondC1 < secondC2)
			return -1;
		else if (secondC1 > secondC2)
			return 1;
		return 0;
	}

	public void actionPerformed(ActionEvent e) {
		ArrangeMode mode = (ArrangeMode) this.getValue("MODE");
		List<MWAFrame> arrangedWindows =
			Control.getInstance().getVisibleFrames();
		Comparator<? super MWAFrame> comp = null;
		switch (mode) {
			case CASCADE:
			// Cascade and left-to-right tiling both order windows by x first, then by y.
			case TILE_HORIZONTALLY:
				comp = new Comparator<MWAFrame>() {
					public int compare(MWAFrame o1, MWAFrame o2) {
						return comparePoints(
							o1.getLocationOnScreen(),
							o2.getLocationOnScreen(),
							true);
					}
				};
				break;
			case TILE_VERTICALLY: 
				comp = new Comparator<MWAFrame>() {
					public int compare(MWAFrame o1, MWAFrame o2) {
						return comparePoints(
							o1.getLocationOnScreen(),
							o2.getLocationOnScreen(),
							false);
					}
				};
				break;
		}
		Collections.sort(arrangedWindows, comp);
		
		Rectangle usableScreen = GraphicsEnvironment.
			getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Point location = usableScreen.getLocation();
		Dimension dimension = null;
		int dx = 0;
		int dy = 0;
		switch (mode) {
			case CASCADE:
				dx = 30;
				dy = 30;
				break;
			case TILE_HORIZONTALLY:
				// Each tile gets an equal share of the width minus one pixel, and the step adds
				// that pixel back as a gap: 1280 wide with 4 windows gives a width of 319 and a
				// step of 320.
				dimension = new Dimension(
					usableScreen.width / arrangedWindows.size() - 1,
					usableScreen.height);
				dx = dimension.width + 1;
				break;
			case TILE_VERTICALLY: 
				dimension = new Dimension(usableScreen.width,
					usableScreen.height / arrangedWindows.size() - 1);
				dy = dimension.height + 1;
				break;
		}
		
		for (Iterator<MWAFrame> i = arrangedWindows.iterator(); i.hasNext(); ) {
			MWAFrame frame = i.next();
			frame.setLocation(location);
			// Only the tiling modes set dimension, so cascaded windows keep their own size.
			if (dimension != null)
				frame.setSize(dimension);
			location.translate(dx, dy);
		}
	}

}
