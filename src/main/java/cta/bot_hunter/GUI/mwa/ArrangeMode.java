package cta.bot_hunter.GUI.mwa;

/**
 * Defines modes in which MWA windows can be arranged.
 * 
 */
public enum ArrangeMode {
	/** Cascade. Each window is placed diagonally below and to the right of
	 * the previous one, keeping its size.
	 */
	CASCADE,
	/** Horizontally tiled. Windows are placed side by side from left to
	 * right, each taking the full height of the screen area.
	 */
	TILE_HORIZONTALLY,
	/** Vertically tiled. Windows are placed one above the other from top to
	 * bottom, each taking the full width of the screen area.
	 */
	TILE_VERTICALLY;
	
	/** The CVS ID and author. */
	public static final String version_string = "$Id: ArrangeMode.java 142 2008-08-14 05:09:31Z jdoe $";
}
