/*
 * Shows preference codes in a table whose model supplies four string columns. The first two
 * columns get wrapping text-area renderers. For later columns, a row's own code may supply the
 * renderer, and for the last column also the editor; other String cells use a label renderer and a
 * text field set to the profile font. Column sizing asks the model for the widest value in each
 * column.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.PrefsCode;
import cta.bot_hunter.GUI.panels.ProfileViewer;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table for viewing/modifying Preferences.
 */
public final class PrefsTable extends MyAbstractTable {

	public static final String version_string = "$Id: PrefsTable.java 165 2008-10-01 20:04:40Z devuser $";
	
	private static final long serialVersionUID = 2211676125320544530L;
	
	/**
	 * Model indices of the name and description columns. setWrapLines casts these columns'
	 * renderers to TextAreaRenderer, so each listed column must keep the renderer set in the
	 * constructor.
	 */
	private final int[] wrappedColumns = {0,1};

	private final PrefsTableModel model;

	/**
	 * Construct a table from the given model.
	 * 
	 * @param model Model backing this table
	 */
	public PrefsTable( PrefsTableModel model, String PROP_NAME ) {
		super( model, PROP_NAME );
		this.model = model;
		
		setFont(ProfileViewer.profileFont);

		this.setDefaultEditor( String.class, new MyCellEditor() );
		this.setDefaultRenderer( String.class, new LabelTableCellRenderer() );
		
		// A renderer set on a column takes precedence over the String default renderer, so these
		// two columns draw through text areas.
		for( int col : wrappedColumns ) {
			columnModel.getColumn( col ).
				setCellRenderer( new TextAreaRenderer( true ) );
		}
		
		initMinColumnWidths();
	}

	@Override
	public int getPreferredCellWidth(int column) {
		// Sizes the column from the model's longest string. For list-edited value columns, that is
		// the longest list entry rather than the whole stored value.
		return getPreferredCellWidth(
			column, model.getWidestValue( column )
		);
	}
	
	/**
	 * @see javax.swing.JTable#getCellRenderer(int, int)
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Negative rows and the name and description columns fall back to JTable's lookup; from
		// column 2 on, the row's code may supply its own renderer.
		if( row < 0 || column < 2 ) 
			return super.getCellRenderer( row, column );
		PrefsCode code = model.getCode( row );
		if( code.hasCellRenderer() )
			return code.getCellRenderer();
		else
			return super.getCellRenderer( row, column );
	}

	/**
	 * @see javax.swing.JTable#getCellEditor(int, int)
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// Only column 3, the one column the model lets the user edit, asks the row's code for a
		// custom editor.
		if( row < 0 || column < 3 ) 
			return super.getCellEditor( row, column );
		PrefsCode code = model.getCode( row );
		if( code.hasCellEditor() )
			return code.getCellEditor();
		else
			return super.getCellEditor( row, column );
	}

	public TableCellEditor getCellEditor() {
		return super.getCellEditor();
	}
	
	
	/**
	 * Set text wrapping for description column.  
	 * 
	 * @param isWrapping Boolean value indicating wrapping is to be enabled.
	 */
	public void setWrapLines( boolean isWrapping ) {
		for( int col : wrappedColumns ) {
			TableColumn column = getColumnModel().getColumn( col );
			TextAreaRenderer renderer = (TextAreaRenderer) column.getCellRenderer();
			renderer.setWrapping( isWrapping );
			column.setCellRenderer( renderer );
		}
		// Wrapping changes row heights, so the table is resized as well as repainted.
		resizeAndRepaint();
	}
	
	
	class MyCellEditor extends DefaultCellEditor {

		static final long serialVersionUID = 5512718679472858810L;

		/**
		 * Default no-arg constructor.
		 */
		MyCellEditor() {
			super( new JTextField() );
		}

		@Override
		public Component getTableCellEditorComponent(
			JTable table, Object obj, boolean isSelected, int row, int column
		) {
			Component c = super.getTableCellEditorComponent(
				table, obj, isSelected, row, column
			);
			c.setFont(ProfileViewer.profileFont);
			return c;
		}

	}

}
