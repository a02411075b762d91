/*
 * Adapts a list of preference codes to a four-column table of name, description, default and
 * current value, where only the current value can be edited. Edits go straight into the code
 * through setCurrent, and resetData copies each default back before notifying listeners.
 * getWidestValue finds the longest string in a column for sizing, and it splits list-typed values
 * so that one long entry sets the width rather than the joined list.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.ListProperty;
import cta.bot_hunter.GUI.PrefsCats;
import cta.bot_hunter.GUI.PrefsCode;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class PrefsTableModel extends AbstractTableModel {

	public final static String version_string =
		"$Id: PrefsTableModel.java 157 2008-09-12 18:56:37Z devuser $";

	static final long serialVersionUID = -3222358847509421454L;
	
	private static final String[] columnNames = {
		"Property Name",
		"Description",
		"Default Value",
		"Current Value"
	};

	private final List<PrefsCode> prefs;
	
	public final PrefsCats category;

	public PrefsTableModel() {
		// With no category, every PrefsCode constant becomes a row, in declaration order.
		this( null, Arrays.asList( PrefsCode.values() ) );
	}

	public PrefsTableModel( PrefsCats category, List<PrefsCode> prefs ) {
		this.category = category;
		this.prefs = prefs;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return prefs.size();
	}

	public Object getValueAt(int row, int column) {
		PrefsCode code = getCode( row );
		switch( column ) {
		case 0: return code.name();
		case 1: return code.getDescription();
		case 2: return code.getDefault();
		case 3: return code.getCurrent();
		}
		return null;
	}

	@Override
	public void setValueAt(Object o, int row, int column) {
		// The other columns are read from the code and can't be set here. The new value is stored
		// through toString, so it must not be null.
		if( column != 3 ) return;
		PrefsCode code = getCode( row );
		code.setCurrent( o.toString() );
	}

	/**
	 * The value is split only when the editor is a ListEditor. For example, a stored list with
	 * entries "ab" and "abcd" yields "abcd", and any other value comes back unchanged.
	 */
	public String adjust_widest_for_list( String value, Object editor ) {
		String ret_val = value;
		if( editor != null && editor instanceof ListEditor ) {
			String[] list = ListProperty.getArray( value );
			if( list != null && list.length > 0 ) {
				ret_val = list[0];
				for( int i = 1; i < list.length; i++ ) {
					// A null first entry is replaced by the next entry, and later null entries are
					// skipped.
					if( ret_val == null )
						ret_val = list[i];
					else if( list[i] != null && 
						list[i].length() > ret_val.length() 
					) {
						ret_val = list[i];
					}
				}
			}
		}
		return ret_val;
	}
	
	public String getWidestValue( int column ) {
		// Starting from "" means a column with no rows, or only null values, yields "".
		String ret_val = "";

		for( PrefsCode code : prefs ) {
			String cur_val = null;
			switch( column ) {
			case 0:
				cur_val = code.name();
				break;
			case 1:
				cur_val = code.getDescription();
				break;
			case 2:
				cur_val = adjust_widest_for_list( 
					code.getDefault(), code.getCellEditor()
				);
				break;
			case 3:
				cur_val = adjust_widest_for_list( 
					code.getCurrent(), code.getCellEditor()
				);
				break;
			}
			// The strict comparison keeps the first of several equally long values.
			if( cur_val != null && cur_val.length() > ret_val.length() )
				ret_val = cur_val;
		}

		return ret_val;
	}
	
	@Override
	public Class<?> getColumnClass(int i) {
		return String.class;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public boolean isCellEditable(int row, int column) {
		// The row must be non-negative and the column must be 3, the current value.
		if( row >= 0 && column == 3 ) return true;
		return false;
	}

	public PrefsCode getCode( int row ) {
		return prefs.get( row );
	}

	public void resetData() {
		for( PrefsCode code : prefs ) {
			// A single data-changed event is fired after all codes are reset.
			code.setCurrent( code.getDefault() );
		}
		fireTableDataChanged();
	}

}
