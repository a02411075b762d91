package cta.bot_hunter.GUI.tables;

import java.awt.Color;

/**
 * Generator for arrow shapes with different orientations.
 */
public enum Arrow {
        /**
         * Angles are in degrees and go to PolygonIcon unchanged. Right (0.0) is the shape exactly
         * as given by Xcoords/Ycoords. Its tip is the point (1.0, 0.5), so the unrotated arrow
         * points along +x.
         */
        Right(0.0),
        Down(90.0),
        Left(180.0),
        Up(270.0);
        
        /**
         * the version string.
         */
        static final public String version_string = "$Id: Arrow.java 138 2008-08-08 06:27:57Z jdoe $";
        
        /**
         * Constructor fills in the rotation for the constant.
         */
        private Arrow( double new_rot) {
                // Fixed per constant. All GetIcon overloads pass it through, so one arrow always
                // yields the same orientation.
                rotation = new_rot;
        }
        
        /**
         * none zero rotation in degrees for non "Right" arrow.
         */
        final private double rotation;
        
        /** Default path X coordinates describing unrotated arrow. */
        public static final double[] Xcoords = {
                1.0, 0.6,
                0.7, 0.0,
                0.0, 0.7,
                0.6
        };
        
        /** Default path Y coordinates describing unrotated arrow. */
        public static final double[] Ycoords = {
                0.5, 0.0,
                0.4, 0.4,
                0.6, 0.6,
                1.0
        };
        
        /**
         * Get a 2 pixel padded icon in size "width"x"height" for this arrow.
         * Defaults to the color black.
         * @param width
         * @param height
         * @return an icon of the default arrow shape.
         */
        public PolygonIcon GetIcon( final int width, final int height) {
                // Xcoords and Ycoords are public, static and mutable. Writing to them changes the
                // shape of every arrow icon made afterwards.
                return new PolygonIcon( width, height, 2, Xcoords, Ycoords, rotation, Color.black);
        }
        
        /**
         * Get a 2 pixel padded icon in size "width"x"height" with a filled
         * arrow for this arrow using color "color".
         * @param width
         * @param height
         * @param color
         * @return the filled icon with the default arrow shape.
         */
        public PolygonIcon GetIcon( final int width, final int height, final Color color) {
                return new PolygonIcon( width, height, 2, Xcoords, Ycoords, rotation, color);
        }
        
        /**
         * Get a "pad" pixel padded icon in size "width"x"height" with a filled
         * arrow for this arrow using color "color".
         * @param width
         * @param height
         * @param pad
         * @param color
         * @return the filled icon with the default arrow shape.
         */
        public PolygonIcon GetIcon( final int width, final int height, final int pad, final Color color) {
                // Unlike the other overloads, the padding here is caller-chosen instead of the
                // fixed 2 pixels.
                return new PolygonIcon( width, height, pad, Xcoords, Ycoords, rotation, color);
        }
}
