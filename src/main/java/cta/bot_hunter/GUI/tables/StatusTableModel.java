/*
 * Keeps a two-column table of status codes and their latest values for a Swing table, with a
 * user-arrangeable row order saved as a property. Three collections work together: data maps each
 * code to its value object, order is the master sequence of codes, and display is the subset of
 * order shown as rows, kept in order's relative sequence. An update pass calls updateStart to
 * empty display, updateRow for each reported code, then updateComplete to hide redundant rows,
 * flag retry activity and notify listeners. moveRows rewrites order from dragged row positions and
 * re-sorts display to match.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ListProperty;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.parser.StatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Derived from AbstractTableModel every column is of type "Object".
 * The value is always given back in String respresentation.
 */
public final class StatusTableModel extends AbstractTableModel
   implements Persistent
{
   public final static String version_string="$Id: StatusTableModel.java 178 2009-03-19 22:20:53Z devuser $";

   static final long serialVersionUID = 2792320872964471860L;

   /**
    * Sample text returned by getWidestValue for the value column, so that column is sized to fit a
    * Date's text.
    */
   static final String SampleDateString=(new Date()).toString();

   private final static String ROW_ORDER_PROP="status.row.order";


   /**
    * Its properties hold the saved row order under ROW_ORDER_PROP, written by updateOrder and read
    * back in updateFromProperties.
    */
   private final Persistence persistence = new Persistence(this);

   /**
    * public constructor
    */
   public StatusTableModel()
   {
      // Field initializers have already run here, so order already holds every StatusCode value
      // before the properties are consulted.
      persistence.update(SharedProperties.getInstance());
      updateOrder();
      // Initially every code in order is shown as a row.
      display=new Vector<StatusCode>(order);
   }

   private static final String[] columnNames = { "Description","Value" };

   /**
    * Entries are created lazily by getValue or updateRow, so a code that was never reported has no
    * entry and getData returns null for it.
    */
   private final Map<StatusCode, StatusTableValue> data =
      new EnumMap<StatusCode, StatusTableValue>(StatusCode.class);

   /**
    * Starts with every StatusCode in declaration order; moveRows and updateFromProperties
    * rearrange it.
    */
   private final List<StatusCode> order = new Vector<StatusCode>(
          Arrays.asList(StatusCode.values()));

   /**
    * Codes currently shown, indexed by table row.
    */
   private final List<StatusCode> display;


   /*====================================================================*
    * begin Abstract Table Model Interfacce
    *====================================================================*/
   public int getRowCount()
   {
      return display.size();
   }

   public int getColumnCount()
   {
      return columnNames.length;
   }

   public Object getValueAt(int row, int column)
   {
      Object ret_val = null;
      // Rows index display, not order, so hidden codes never reach a renderer.
      StatusCode code = display.get(row);
      if (column == 0)
         ret_val = code.getDescription();
      else
         ret_val = getValue(code);
      return ret_val;
   }

   /*====================================================================*
    * end Abstract Table Model Interfacce
    *====================================================================*/


   /*====================================================================*
    * paranoia Interface for use with model from other classes
    *====================================================================*/

   public StatusTableValue getValue(StatusCode code)
   {
      // Creates an empty entry on demand, so this never returns null, unlike getData.
      StatusTableValue stv = data.get(code);
      if (stv == null)
      {
         stv = new StatusTableValue(code);
         data.put(code, stv);
      }
      return stv;
   }


   /**
    * Column 0 gets the longest description and column 1 a sample date; any other column gets the
    * empty string.
    */
   public String getWidestValue(int column)
   {
      String ret_val = "";
      if (column == 0)
         ret_val = StatusCode.WidestDescription();
      else if (column == 1)
         ret_val = SampleDateString;
      return ret_val;
   }

   public String getData(StatusCode code)
   {
      String ret_val = null;
      StatusTableValue stv = data.get(code);
      if (stv != null)
         ret_val = stv.value;
      return ret_val;
   }

   /**
    * Yields -1 when the code has no entry or its value is not a parsable long.
    */
   public long getLongData(StatusCode code)
   {
      return getLongData(code, -1);
   }

   public long getLongData(StatusCode code, long on_error)
   {
      long ret_val = on_error;
      StatusTableValue stv = data.get(code);
      if (stv != null)
         ret_val = stv.get_long_value(on_error);
      return ret_val;
   }

   public boolean dataChanged(StatusCode code)
   {
      boolean ret_val = false;
      StatusTableValue stv = data.get(code);
      if (stv != null)
         ret_val = stv.changed();
      return ret_val;
   }

   /**
    * Two absent values count as equal, so two codes that were never reported compare true.
    */
   public boolean dataEqual(StatusCode code1, StatusCode code2)
   {
      boolean ret_val = false;
      String val1 = getData(code1);
      String val2 = getData(code2);

      if (val1 != null)
      {
         if (val2 != null)
            ret_val = val1.equals(val2);
      } else
         ret_val = (val2 == null);

      return ret_val;
   }

   public String getColumnName(int columnIndex)
   {
      return columnNames[columnIndex];
   }

   public boolean isCellEditable(int row, int column)
   {
      return (false);
   }

   /*====================================================================*
    * Interface for use with model from StatusTable
    *====================================================================*/

   // store the current row order in the properties
   private void updateOrder()
   {
      List<String> orderNames = new ArrayList<String>();
      for (StatusCode code : order)
         orderNames.add(code.name());
      ListProperty.set(orderNames, persistence.getProperties(),
         ROW_ORDER_PROP);
   }

   public void updateStart()
   {
      // Only the visible rows are cleared; data keeps each value and its predecessor for change
      // detection in updateComplete.
      display.clear();
   }

   public void updateRow(StatusCode code, String value)
   {
      // Insert or update value
      StatusTableValue stv = data.get(code);
      if (stv == null)
      {
         stv = new StatusTableValue(code, value);
         data.put(code, stv);
      } else
         stv.set(value);

      if (!order.contains(code))
      {
         order.add(code);
         updateOrder();
      }

      // A null formatted text means the code has nothing to show, so its row is removed instead of
      // displayed.
      if (stv.toString() != null)
      {
         if (!display.contains(code))
         {
            // check default ordering - if not there, insert the code
            // in the correct position by inserting it before a code
            // that comes later on the master list or at the end
            // if no matches are found
            int order_index = order.indexOf(code);
            // Example: order [A,B,C,D] and display [A,D], inserting C (order index 2). At i=0 A
            // has index 0, not greater; at i=1 D has index 3, so C goes in at 1 giving [A,C,D].
            for (int i=0; i < display.size(); ++i)
            {
               StatusCode entry = display.get(i);
               int entry_index = order.indexOf(entry);
               if (entry_index > order_index)
               {
                  // Marks the code as placed so it is not also appended below.
                  order_index = -1;
                  display.add(i, code);
                  break;
               }
            }
            if (order_index >= 0)
               display.add(code);
         }
      } else
      {
         if (display.contains(code))
            display.remove(code);
      }
   }

   protected void suppressIfEqual(StatusCode suppress, StatusCode compare)
   {
      if (dataEqual(suppress, compare))
         display.remove(suppress);
   }

   public void updateComplete()
   {

      // Each first code's row is hidden while its value matches its partner's, including when both
      // are absent.
      suppressIfEqual(StatusCode.bh_prof_out,StatusCode.text_profiles);
      suppressIfEqual(StatusCode.nq_count_request,StatusCode.nq_count_response);

      // Count the number of retries (alert if changing)
      StatusTableValue stv = data.get(StatusCode.command_retries);
      if (stv != null)
      {
         // The look is reset every pass, so a warning lasts only until the next updateComplete
         // unless it is set again.
         stv.reset_look();
         if (stv.is_active())
         {
            String parsed_recs = getData(StatusCode.parsed_records);
            // Example: retries goes from 2 to 3, so parsed_records "100" is remembered; next pass
            // retries is still 3 and parsed_records is "120", which differs from "100", so the
            // cell gets the warning look.
            if (stv.changed())
               stv.remember(parsed_recs);
            else if (stv.remember_changed(parsed_recs))
               stv.set_look(TableCellLook.warning);
         }
      }

      // A full refresh is needed because display may have gained, lost or reordered any rows in
      // this pass.
      fireTableDataChanged();
   }

   /**
    * @param targetRow Position within the display table
    * @param sourceRows Rows of the display table to be moved
    */
   public void moveRows(int targetRow, int[] sourceRows)
   {
      DebugLogger.Finest("StatusTableModel.moveRows("+targetRow+","+ToString(sourceRows)+")");
      // Codes are collected before order changes because the source indexes refer to display.
      List<StatusCode> moved = new ArrayList<StatusCode>();
      for (int sourceRow : sourceRows)
         moved.add(display.get(sourceRow));
      order.removeAll(moved);
      // Example: order [A,B,C,D] all shown, moving row 0 onto row 2: order becomes [B,C,D], C is
      // at 1, drop_point 2, giving [B,C,A,D]. If the target row is itself being moved, indexOf
      // gives -1 and the moved codes go to the front.
      int drop_point = order.indexOf(display.get(targetRow)) + 1;
      order.addAll(drop_point, moved);
      updateOrder();
      DebugLogger.Finest("StatusTableModel.moveRows() order after update: " + order);
      // Re-sorting display by the new order keeps the visible rows in the same relative sequence
      // as order.
      Collections.sort(display, new OrderComparator());

      fireTableDataChanged();
   }

   /**
    * Sorts codes by their position in order; the index difference cannot overflow, and a code
    * missing from order gets -1 and sorts first.
    */
   class OrderComparator implements Comparator<StatusCode>
   {
      public int compare(StatusCode code1, StatusCode code2)
      {
         int index1 = order.indexOf(code1);
         int index2 = order.indexOf(code2);
         return index1 - index2;
      }
   }

   /**
    * Formats an int array as, for example, "[1,2,3]"; null or empty gives "[]".
    */
   private String ToString(int[] array)
   {
      String ret_val = "[";
      if (array != null && array.length > 0)
      {
         ret_val += array[0];

         for (int i=1; i < array.length; ++i)
            ret_val += "," + array[i];
      }
      return ret_val + "]";
   }


   /**
    * Drops all values and shows every code in order again; getValueAt then creates empty value
    * objects for each row.
    */
   public void clearAllRows()
   {
      data.clear();
      display.clear();
      display.addAll(order);
      fireTableDataChanged();
   }

   /*====================================================================*
    * Interface Persistent
    *====================================================================*/
   public void updateFromProperties(Properties p)
   {
      // The saved order is read from the persistence properties under ROW_ORDER_PROP.
      List<String> savedOrderNames = ListProperty.get(persistence.getProperties(),
                                                        ROW_ORDER_PROP);
      List<StatusCode> savedOrder = new ArrayList<StatusCode>();
      for (String name : savedOrderNames)
         try {
            savedOrder.add(StatusCode.valueOf(name));
         } catch (IllegalArgumentException unknown) {
            // a name saved by an earlier version that no code has now is skipped
         }
      // Only saved codes not already in order are appended, so no code appears twice.
      Set<StatusCode> newElements = new HashSet<StatusCode>(savedOrder);
      newElements.removeAll(order);
      order.addAll(newElements);
      // Collections.sort is stable, so codes absent from the saved list keep their current
      // relative order at the end.
      Collections.sort(order, new PreviousComparator(savedOrder));
      fireTableDataChanged();
   }

   class PreviousComparator implements Comparator<StatusCode>
   {
      private final List<StatusCode> prevOrder;

      PreviousComparator(List<StatusCode> prevOrder)
      {
         this.prevOrder = prevOrder;
      }

      public int compare(StatusCode code1, StatusCode code2)
      {
         int index1 = prevOrder.indexOf(code1);
         int index2 = prevOrder.indexOf(code2);

         // codes missing from the previous order go last
         if ((index1 < 0) == (index2 < 0))
            return index1 - index2;
         else if (index1 < 0)
            return 1;
         else
            return -1;
      }
   }

   public Persistence getPersistence()
   {
      return persistence;
   }
}
