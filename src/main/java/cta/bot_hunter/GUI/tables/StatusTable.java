package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.SharedPropertiesUpdate;

import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Overrides default JTable for StatusTableModel.
 */
public final class StatusTable extends MyAbstractTable
   implements SharedPropertiesUpdate
{
   public final static String version_string="$Id: StatusTable.java 165 2008-10-01 20:04:40Z devuser $";

   private static final long
   serialVersionUID = 763806253946127454L;

   /**
    * constructor
    */
   public StatusTable(StatusTableModel model, String PROP_NAME)
   {
      super(model,PROP_NAME);
      setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      setDragEnabled(true);
      setTransferHandler(new StatusTableTransferHandler());

      TableColumnModel column_model=getColumnModel();
      // The same property key is read again in sharedPropertiesUpdate, so both places must keep
      // the identical spelling. isWrapping is set before the renderers below are created, because
      // they take it as their initial mode.
      isWrapping=SharedProperties.GetBooleanProperty("wrap_satatus_lines",false);

      // call the columns "value" renderers
      Enumeration<TableColumn> e=column_model.getColumns();
      while (e.hasMoreElements())
         (e.nextElement()).setCellRenderer(new TextAreaRenderer(isWrapping));

      initMinColumnWidths();
      // Registers this table so that sharedPropertiesUpdate runs whenever the shared properties
      // change.
      SharedProperties.AddUpdateNotifier(this);
   }

   /**
    * override the base class function
    */
   @Override
   public int getPreferredCellWidth(int column)
   {
      // The value column is sized from a sample date string, not from the current cell contents.
      return getPreferredCellWidth(
         column,((StatusTableModel)getModel()).getWidestValue(column));
   }

   /*====================================================================*
    * begin SharedPropertiesUpdate interface
    *====================================================================*/
   private boolean isWrapping;

   public void sharedPropertiesUpdate()
   {
      boolean newWrapping = 
         SharedProperties.GetBooleanProperty("wrap_satatus_lines",false);
      // The renderers are touched only when the setting has really changed.
      if (newWrapping != isWrapping)
      {
         isWrapping = newWrapping;
         Enumeration<TableColumn> e=columnModel.getColumns();
	 while(e.hasMoreElements())
         {
	    // Every column got a TextAreaRenderer in the constructor, so the cast below holds as long
	    // as no other renderer is installed.
	    TableColumn c = e.nextElement();
            // change the wrapping setting 
            // in the existing renderer object
            TextAreaRenderer r = (TextAreaRenderer)c.getCellRenderer();
            r.setWrapping(isWrapping);
	    // set the renderer again to make the table realize 
            // that thr prefered widths have changed
            c.setCellRenderer(r);
         }
         // cause redrawing the table with new setup
         resizeAndRepaint();
      }
   }
   /*====================================================================*
    * end SharedPropertiesUpdate interface
    *====================================================================*/

}
