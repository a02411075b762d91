/*
 * Edits a cell by choosing from a fixed array of options in a combo box. When editing starts, the
 * option whose text equals the cell value's text is selected. Each combo box action records the
 * selected index, and the editor's value is the array element at that index.
 */
package cta.bot_hunter.GUI.tables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class SelectionCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	public final static String version_string = "$Id: SelectionCellEditor.java 172 2008-11-10 23:03:54Z devuser $";
	
	public static final long serialVersionUID = -1L;

	public static final String TrueString = "true";
	public static final String FalseString = "false";
	
	private final JComboBox box;
	
	private final Object[] list;
	private int last_index = 0;
	
	public SelectionCellEditor( Object[] list ) {
		this.list = list;
		box = new JComboBox( list );
		box.addActionListener( this );
	}
	
	public Component getTableCellEditorComponent(
		JTable table, Object value, boolean isSelected, int row, int column
	) {
		if( value != null ) {
			final String name = value.toString();
			for( int i = 0; i < list.length; i++ ) {
				if( name.equals( list[i].toString() ) ) {
					last_index = i;
					break;
				}
			}
		}
		// If the value is null or matches no option, the previous index is kept, which starts at
		// 0.
		box.setSelectedIndex( last_index );
		
		return box;
	}
	
	public void actionPerformed( ActionEvent e ) {
		last_index = box.getSelectedIndex();
	}
	
	public Object getCellEditorValue() {
		return list[ last_index ];
	}
	
}
