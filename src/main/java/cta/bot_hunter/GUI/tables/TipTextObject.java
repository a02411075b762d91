/*
 * Pairs a cell's displayed text with its tool tip: toString gives content, empty by default, and
 * tipText gives tip, null by default.
 */
package cta.bot_hunter.GUI.tables;

/**
 * Cell text provides its own tool tip text
 */
public class TipTextObject implements TipTextProvider
{
   public final static String version_string="$Id: TipTextObject.java 172 2008-11-10 23:03:54Z devuser $";

   public String content="";
   public String tip=null;

   public TipTextObject()
   {
   }

   public TipTextObject(String content, String tip)
   {
      this.content=content;
      this.tip=tip;
   }

   public String toString()
   {
      return content;
   }

   public String tipText()
   {
      return tip;
   }
}
