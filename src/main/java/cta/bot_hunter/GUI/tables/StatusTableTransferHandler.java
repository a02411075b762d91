package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.DebugLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drag and drop of rows within a StatusTable, to change the order the status rows are shown in.
 * <p>
 * The dragged rows carry their text (description and value, tab separated, a line per row);
 * a drop on the same table moves them with StatusTableModel.moveRows. Dropped on a row below
 * them, they go after that row; dropped on a row above them, they go before it (dropped on the
 * first row, to the top); dropped below the last row, to the end.
 */
public class StatusTableTransferHandler extends TransferHandler {

        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: StatusTableTransferHandler.java $";

        /** the serial version id. */
        private static final long serialVersionUID = -1;

        /** the table rows being dragged, null when no drag from this handler's table is on. */
        private int[] dragged_rows = null;

        @Override
        public int getSourceActions( final JComponent component){
                return MOVE;
        }

        @Override
        protected Transferable createTransferable( final JComponent component){
                final JTable table = (JTable) component;
                final int[] rows = table.getSelectedRows();
                if ( rows.length == 0)
                        return null;
                dragged_rows = rows;

                final StringBuilder text = new StringBuilder();
                for( int row: rows){
                        for( int column = 0; column < table.getColumnCount(); column++){
                                if ( column > 0)
                                        text.append( '\t');
                                final Object value = table.getValueAt( row, column);
                                if ( value != null && value.toString() != null)
                                        text.append( value.toString());
                        }
                        text.append( '\n');
                }
                return new StringSelection( text.toString());
        }

        @Override
        protected void exportDone( final JComponent source, final Transferable data, final int action){
                dragged_rows = null;
        }

        /** Only a drop of rows dragged from this same table is taken. */
        @Override
        public boolean canImport( final TransferSupport support){
                return support.isDrop()
                        && dragged_rows != null
                        && support.getComponent() instanceof JTable
                        && ((JTable) support.getComponent()).getModel() instanceof StatusTableModel
                        && support.isDataFlavorSupported( DataFlavor.stringFlavor);
        }

        @Override
        public boolean importData( final TransferSupport support){
                if ( !canImport( support))
                        return false;
                final JTable table = (JTable) support.getComponent();
                final StatusTableModel model = (StatusTableModel) table.getModel();
                final int[] rows = dragged_rows;
                final int first = rows[ 0];
                final int last = rows[ rows.length - 1];
                final int row_count = table.getRowCount();
                if ( last >= row_count)
                        return false; // the table shrank during the drag

                int drop_row = ((JTable.DropLocation) support.getDropLocation()).getRow();
                if ( drop_row < 0 || drop_row >= row_count)
                        drop_row = row_count - 1;

                // moveRows puts the rows after its target row. The rows are taken out of the
                // order before the target is looked up, so a target among the moved rows itself
                // puts them at the top.
                final int target;
                if ( drop_row > last)
                        target = drop_row;
                else if ( drop_row < first)
                        target = ( drop_row == 0) ? first : drop_row - 1;
                else
                        return false; // dropped on the dragged rows: nothing moves

                DebugLogger.Finest( "StatusTableTransferHandler.importData drop on row " + drop_row);
                model.moveRows( target, rows);
                return true;
        }
}
