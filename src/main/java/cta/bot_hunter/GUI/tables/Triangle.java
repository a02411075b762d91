package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.Polygon;

/**
 * An Icon displaying a colored triangle
 */
public final class Triangle extends PolygonIcon
{
   public final static String version_string="$Id: Triangle.java 138 2008-08-08 06:27:57Z devuser $";

   public Triangle(boolean upward, int height)
   {
      int potentialWidth=(int)Math.ceil(0.85*height);
      // This forces an odd width by rounding an even value down. For height 10, ceil(8.5)=9 stays
      // 9; for height 4, ceil(3.4)=4 becomes 3.
      width=potentialWidth+(potentialWidth%2)-1;
      this.height=height;

      int[] xpoints, ypoints;
      // With an odd width this is the exact centre column, for example 4 for width 9.
      int middlePoint=width/2;
   
      if (upward)
      {
         // Up arrow
         xpoints=new int[] {
            middlePoint,
            width-1,
            0
         };
         // Vertices are inclusive pixel coordinates, within 0..width-1 and 0..height-1.
         ypoints=new int[] { 
            0,
            height-1,
            height-1
         };
      }
      else
      {
         // Down arrow
         xpoints=new int[] {
            0,
            width-1,
            middlePoint
         };
         ypoints=new int[] { 
            0,
            0,
            height-1
         };
      }
   
      polygon=new Polygon(xpoints,ypoints,xpoints.length);
      color=Color.gray;
   }
}
