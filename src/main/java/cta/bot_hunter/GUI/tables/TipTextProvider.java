package cta.bot_hunter.GUI.tables;

/**
 * Cell text provides its own tool tip text
 */
public interface TipTextProvider
{
   public final static String version_string="$Id: TipTextProvider.java 172 2008-11-10 23:03:54Z devuser $";

   /**
    * This returns the tool tip text for a cell value. TipTextObject may return null here.
    */
   public String tipText();
}
