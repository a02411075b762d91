package cta.bot_hunter.GUI.tables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Custom Cell Editor for editing items through
 * some sort of dialog.
 */
public abstract class DialogEditor extends AbstractCellEditor 
        implements TableCellEditor, ActionListener{
        
        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: DialogEditor.java 136 2008-08-06 19:56:06Z jdoe $";
        
        /** the serial version id. */
	private static final long serialVersionUID = -1;
        
        /** the string that indicates a request to edit the original data */
        protected static final String EDIT = "edit";
        
        /** button used to drive the dialog */
        protected JButton button;
        
        /** current data value */
        protected Object current_value = null;
        
        /**
         * Dialog to open with the editor.
         */
        protected JDialog dialog = null;
        
        public DialogEditor(){
                // create an intercept button
                button = new JButton();
                // The EDIT command separates clicks on this button from the dialog's own events,
                // which come to the same actionPerformed.
                button.setActionCommand( EDIT);
                button.addActionListener( this);
                // No border, so the button fills the cell like plain cell content.
                button.setBorderPainted( false);
        }
        
        public void actionPerformed( ActionEvent e) {
                if ( EDIT.equals( e.getActionCommand())) {
                        // With a modal dialog this blocks until the dialog closes. The dialog's
                        // listener has then set current_value before fireEditingStopped makes the
                        // table read getCellEditorValue.
                        showDialog();
                        fireEditingStopped();
                } else
                        dialogActionPerformed( e);
        }
        
        /** place holder to customize the dialog actions. */
        protected void dialogActionPerformed( ActionEvent e){}
        
        /** override to get a different dialog sizing and appearance. */
        protected void showDialog(){
                // A subclass must assign dialog first. While it is null, this throws
                // NullPointerException.
                dialog.pack();
                dialog.setVisible( true);
        }
        
        /** override to take apart a different kind of data object. */
        protected void set_value( Object value){
		current_value = value;
        }
        
        public Object getCellEditorValue(){
		return current_value;
        }
        
        public Component getTableCellEditorComponent( 
                        JTable table, Object value,
                        boolean isSelected, int row, int column){
                // Loads the cell's value before the button is shown, so the dialog starts from
                // that value.
                set_value( value);
                return button;
        }
}
