/*
 * Defines three foreground and background colour pairs for table cells, where each colour can be
 * replaced from a system property or from a shared preference.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.SharedProperties;

import java.awt.Color;

/**
 * Color combinations
 */
public enum TableCellLook
{
   normal(Color.black,Color.white),
   warning(Color.black,new Color(255,255,150)),
   error(Color.black,new Color(255,150,150));

   public static final String version_string="$Id: TableCellLook.java 145 2008-08-21 23:09:26Z devuser $";

   public final Color fg_default;
   public final Color bg_default;
   public final String prop_prefix;

   TableCellLook(Color f, Color b)
   {
      fg_default=f;
      bg_default=b;
      // For example, warning gets the prefix "cta.bot_hunter.GUI.tables.TableCellLook.warning.".
      prop_prefix="cta.bot_hunter.GUI.tables.TableCellLook."+toString()+".";
   }

   Color getForeground()
   {
      return getColor("fg",fg_default);
   }

   Color getBackground()
   {
      return getColor("bg",bg_default);
   }

   Color getColor(String member, Color default_color)
   {
      // Color.getColor reads an integer system property and falls back to the given default.
      Color ret_val=Color.getColor(prop_prefix+member,default_color);

      // check for preference settings lacking the trailing . (dot)
      try
      {
         // A preference such as "warning_bg" takes precedence when present; a value that is not a
         // decimal integer leaves the earlier colour.
         String pref=SharedProperties.GetProperty(toString()+"_"+member);
         if (pref!=null)
            ret_val=new Color(Integer.parseInt(pref));
      } catch (Throwable ignored) {}

      return ret_val;
   }
}
