package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Icon that fills one fixed polygon in a single colour. The reported width and height come from
 * the constructor and are not derived from the polygon.
 */
public class PolygonIcon implements Icon {

	public final static String version_string = 
		"$Id: PolygonIcon.java 139 2008-08-10 02:26:19Z devuser $";
	
	protected int height = 0;
	protected int width = 0;
	protected Polygon polygon = null;
	protected Color color = Color.black;
	
	/**
	 * No-Arg constructor
	 */
	public PolygonIcon() { }
	
	/**
	 * Construct an existing polygon.
	 * 
	 * @param width Width of this icon
	 * @param height Height of this icon
	 * @param polygon Polygon to use for this icon
	 * @param color Color to use of this icon
	 */
	public PolygonIcon( int width, int height, Polygon polygon, Color color ) {
		this.width = width;
		this.height = height;
		this.polygon = polygon;
		this.color = color;
	}
	
	/**
	 * Copy constructor
	 * 
	 * @param icon PolygonIcon from which to copy
	 * @param color Color to use for this constructor
	 */
	public PolygonIcon( PolygonIcon icon, Color color ) {
		// The polygon instance is shared with the source icon, not copied, so changing it affects
		// both icons.
		this.width = icon.width;
		this.height = icon.height;
		this.polygon = icon.polygon;
		this.color = color;
	}
	
	/**
	 * Define a polygon by its coordinates.
	 * 
	 * @param width Width of icon
	 * @param height Height of icon
	 * @param xpoints X coordinates of corners in polygon
	 * @param ypoints Y coordinates of corners in polygon
	 * @param color Color with which to fill polygon
	 */
	public PolygonIcon( int width, int height, double[] xpoints,
		double ypoints[], Color color 
	) {
		// Uses zero padding and no rotation.
		this( width, height, 0, xpoints, ypoints, 0.0, color );
	}
	
	/**
	 * Define a polygon by its coordinates and a rotation.
	 * 
	 * @param width Width of icon
	 * @param height Height of icon
	 * @param xpoints X coordinates of corners in polygon
	 * @param ypoints Y coordinates of corners in polygon
	 * @param rotation Rotation, in degrees, to apply to polygon
	 * @param color Color with which to fill polygon
	 */
	public PolygonIcon( int width, int height, double[] xpoints,
		double ypoints[], double rotation, Color color 
	) {
		this( width, height, 0, xpoints, ypoints, rotation, color );
	}
	
	/**
	 * Define a polygon by its coordinates and a rotation.
	 * 
	 * @param width Width of icon
	 * @param height Height of icon
	 * @param pad Number of pixels to pad icon
	 * @param xpoints X coordinates of corners in polygon
	 * @param ypoints Y coordinates of corners in polygon
	 * @param rotation Rotation, in degrees, to apply to polygon
	 * @param color Color with which to fill polygon
	 */
	public PolygonIcon( int width, int height, int pad, double[] xpoints,
		double ypoints[], double rotation, Color color 
	) {
		// The pad is taken off the full size, and half of it is added as an offset. For example,
		// width 16 with pad 2 maps the polygon into 14 pixels starting at offset 1.
		this( 
			width, 
			height,
			MakePolygon( 
				width - pad, height - pad, pad >> 1, xpoints, ypoints, rotation
			),
			color
		);
	}
	
	/**
	 * Map an unscaled polygon to specific pixel-coordinates depending
	 * on icon size.
	 *  
	 * @param pwidth Width of polygon
	 * @param pheight Height of polygon
	 * @param bias Constant bias added to all coordinates
	 * @param xpoints X coordinates of corners in polygon
	 * @param ypoints Y coordinates of corners in polygon
	 * @param rotation Rotation, in degrees, to apply to polygon
	 * @return Polygon in pixel coordinates
	 */
	static public Polygon MakePolygon(
		int pwidth, int pheight, int bias, 
		double[] xpoints, double ypoints[], double rotation
	) {
		// Both arrays are sized from xpoints, so ypoints must be at least as long as xpoints.
		int[] xcoord = new int[ xpoints.length ];
		int[] ycoord = new int[ xpoints.length ];
		
		// Scaling by size minus one puts a unit coordinate of 1.0 on the last pixel, not one pixel
		// past it.
		final int xmax_coord = pwidth - 1;
		final int ymax_coord = pheight - 1;
		
		final double rads = Math.toRadians( rotation % 360.0 );
		final double cos_rot = Math.cos( rads );
		final double sin_rot = Math.sin( rads );
		
		// Points are given in a unit square. Each point is rotated about the centre (0.5, 0.5) and
		// then scaled. For example, with pwidth 14 and bias 1, the point x=1.0 with no rotation
		// gives 1 + floor(1.0*13) = 14. With a rotation of 90, the point (1, 0.5) gives y = 1 +
		// floor(1.0*13) = 14.
		for( int i = 0; i < xpoints.length; i++ ) {
			final double xoff = xpoints[i] - 0.5;
			final double yoff = ypoints[i] - 0.5;
			xcoord[i] = bias + (int)Math.floor(
				(0.5 + xoff * cos_rot - yoff * sin_rot) * xmax_coord
			);
			ycoord[i] = bias + (int)Math.floor(
				(0.5 + xoff * sin_rot + yoff * cos_rot) * ymax_coord
			);
		}
		
		return new Polygon( xcoord, ycoord, xcoord.length );
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor( color );
		// The translation is undone afterwards so the shared Graphics origin is unchanged for
		// later painting.
		g.translate( x, y );
		g.fillPolygon( polygon );
		g.translate( -x, -y );
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

}
