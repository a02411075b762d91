/*
 * Holds one status code's raw value, its previous raw value, the formatted display text and the
 * cell look used to draw it. set moves value into previous, so changed() tells whether the latest
 * update differed; a separate remembered string lets another value be compared across passes. Most
 * accessors are synchronized on the instance, but set_look and reset_look are not.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.parser.StatusCode;

/**
 * Values to be stored in the display part of StatusTableModel
 * To keep track of changes this class stores the previous value, too.
 */
public class StatusTableValue
{
   public final static String version_string="$Id: StatusTableValue.java 165 2008-10-01 20:04:40Z devuser $";

   /**
    * Starts as the code's default look and is changed only through set_look or reset_look.
    */
   protected TableCellLook cell_look;
   /**
    * Null when the code formats the value to nothing, which makes is_active false and hides the
    * row.
    */
   protected String display;
   protected StatusCode key;
   /**
    * String stored by remember and compared by remember_changed.
    */
   protected String other;
   protected String previous;
   protected String value;

   StatusTableValue(StatusCode key)
   {
      this(key,null);
   }

   StatusTableValue(StatusCode new_key, String new_value)
   {
      cell_look=new_key.default_look;
      display=new_key.format(new_value);
      key=new_key;
      other=null;
      previous=null;
      value=new_value;
   }

   public synchronized boolean is_active()
   {
      return (display != null);
   }

   public synchronized void set(String new_value)
   {
      // The old value becomes previous even when unchanged, so two identical sets in a row make
      // changed() false.
      previous=value;
      value=new_value;
      display=key.format(new_value);
   }

   public void set_look(TableCellLook new_look)
   {
      cell_look=new_look;
   }

   public void reset_look()
   {
      cell_look=key.default_look;
   }

   public synchronized StatusCode get_key()
   {
      return key;
   }

   public synchronized String get_value()
   {
      return value;
   }

   public synchronized String get_previous()
   {
      return previous;
   }

   public synchronized String toString()
   {
      return display;
   }

   public synchronized String tipText()
   {
      return key.long_description;
   }

   public synchronized TableCellLook get_look()
   {
      return cell_look;
   }

   public synchronized String dump()
   {
      String ret_val=super.toString()+";key="+key+",look="+cell_look;
      if (value!=null)
         ret_val=ret_val+",value="+value;
      if (display!=null)
         ret_val=ret_val+",display="+display;
      if (other!=null)
         ret_val=ret_val+",other="+other;
      if (previous!=null)
         ret_val=ret_val+",previous="+previous;
      return ret_val;
   }

   public synchronized boolean changed()
   {
      return changed(value,previous);
   }

   public synchronized void remember(String new_value)
   {
      other=new_value;
   }

   public synchronized boolean remember_changed(String some_value)
   {
      return changed(some_value,other);
   }

   public long get_long_value()
   {
      return get_long_value(-1);
   }

   public synchronized long get_long_value(long on_error)
   {
      return GetLongValue(value,on_error);
   }

   public long get_long_previous()
   {
      return get_long_previous(-1);
   }

   public synchronized long get_long_previous(long on_error)
   {
      return GetLongValue(previous,on_error);
   }

   /**
    * Null or unparsable text yields on_error; for example "12" gives 12 and "abc" gives on_error.
    */
   public static long GetLongValue(String long_string, long on_error)
   {
      long ret_val=on_error;
      if (long_string!=null)
         try
         {
            ret_val=Long.parseLong(long_string);
         } catch (Throwable ignored) {}
      return ret_val;
   }

   /**
    * Null-aware comparison: both null gives false, exactly one null gives true, otherwise string
    * inequality; for example ("5","5") is false and (null,"5") is true.
    */
   public static boolean changed(String cur, String prev)
   {
      boolean ret_val=true;
      if (prev!=null)
      {
         if (cur!=null)
            ret_val=!cur.equals(prev);
      }
      else
         ret_val=(cur!=null);
      return ret_val;
   }
}
