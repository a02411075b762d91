/*
 * Holds the loaded bot profiles as rows, with the displayed columns and sort criteria read from
 * shared properties and re-read whenever those properties change. The rows are re-sorted after
 * each change. Each sort builds a comparator that applies, in turn, a header-chosen temporary key,
 * the configured sort keys and finally the profile index. The temporary key and its direction are
 * written through Persistence and read back in updateFromProperties. The last selection is tracked
 * by profile object rather than by row, so it survives re-sorting.
 */
package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.SharedPropertiesUpdate;
import cta.bot_hunter.GUI.parser.BotProfile;
import cta.bot_hunter.GUI.parser.OutputKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class ProfileTableModel extends AbstractTableModel
	implements Persistent, SharedPropertiesUpdate
{
	public final static String version_string = "$Id: ProfileTableModel.java 178 2009-03-19 22:20:53Z devuser $";

	static final long serialVersionUID = -550530774168223815L;
	
	/**
	 * One sort criterion: the profile field to compare and the direction to compare it in.
	 */
	private final class SortData {
		OutputKeys key;
		OutputSortOpts opts;
		SortData() { }
	}
	
	private final static String TEMP_SORT_KEY = "profile.sort.temp_key";
	private final static String TEMP_SORT_OPTS = "profile.sort.temp_opts";
	
	private final static String NONE = "NONE";
	
	/**
	 * Created with this model; the temporary sort key is stored and restored through it.
	 */
	private final Persistence persistence = new Persistence( this );
	
	private final List<BotProfile> profiles = new ArrayList<BotProfile>();
	
	/**
	 * Model column i shows the field columns.get(i).
	 */
	private final List<OutputKeys> columns = new Vector<OutputKeys>();
	
	/**
	 * Configured sort criteria in priority order, consulted after the temporary key.
	 */
	private final List<SortData> sortKeys = new Vector<SortData>();
	
	private BotProfile last_selection = null;
	
	/**
	 * The header-chosen sort, and its index in columns. The index is -1 when there is no such sort
	 * or its key isn't displayed, and getSortKey reports this value.
	 */
	private SortData tempSort = null;
	private int tempSortCol = -1;

	
	public ProfileTableModel() {
		// Columns and sort keys are loaded before registering for updates, so the model is
		// complete before the first notification.
		loadSpecsFromProperties();
		SharedProperties.AddUpdateNotifier( this );
	}

	/* (non-Javadoc)
	 * @see cta.bot_hunter.GUI.SharedPropertiesUpdate#sharedPropertiesUpdate()
	 */
	@Override
	public void sharedPropertiesUpdate() {
		loadSpecsFromProperties();
		// A header sort follows its key to the key's new column (-1 when not displayed).
		if( tempSort != null ) tempSortCol = columns.indexOf( tempSort.key );
		// reset the table's structure
		fireTableStructureChanged();
		// re-sort profiles
		sortProfiles();
	}
	
	public void loadSpecsFromProperties() {
		// first, get columns to be displayed
		String[] column_list = SharedProperties.GetArrayProperty( "prof_columns" );
		// An empty column list leaves the current columns unchanged, whereas the sort keys are
		// always cleared and rebuilt below.
		if( column_list.length > 0 ) {
			columns.clear();
			
			for( String name : column_list ) {
				try {
					OutputKeys key = OutputKeys.valueOf( name );
					// valueOf throws on an unknown name instead of returning null, so an unknown
					// name is logged and skipped while the other names are kept.
					if( key != null ) columns.add( key );
					
				} catch( Throwable thrown ) {
					DebugLogger.Fine( "ProfileTableModel.sharedPropertiesUpdate exception: ", thrown );
					if( DebugLogger.LogLevelFinest() ) thrown.printStackTrace();
				}
			}
		}
		
		// now, get sort keys
		sortKeys.clear();
		String[] sort_list = SharedProperties.GetArrayProperty( "prof_sorting" );
		
		for( String name : sort_list ) {
			try {
				// Each entry holds a key name and a direction. An entry with a missing part, an
				// unknown key or an unknown option is logged and skipped.
				String[] parts = ListAttribEditor.AttributeSplitter.split( name );
				SortData curSort = new SortData();
				
				curSort.key = OutputKeys.valueOf( parts[0] );
				curSort.opts = OutputSortOpts.valueOf( parts[1] );
				if( curSort.key != null && curSort.opts != null ) {
					sortKeys.add( curSort );
				}
				
			} catch( Throwable thrown ) {
				DebugLogger.Fine( "ProfileTableModel.sharedPropertiesUpdate exception: ", thrown );
				if( DebugLogger.LogLevelFinest() ) thrown.printStackTrace();
			}
		}
	}
	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return profiles.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		Object ret_val = null;
		
		try {
			BotProfile profile = getProfile( row );
			// Any failure, such as a row or column out of range, is logged, and the cell then
			// shows null.
			OutputKeys col_key = columns.get( column );
			if( profile != null && col_key != null ) 
				ret_val = profile.get( col_key );
			
		} catch( Throwable thrown ) {
			DebugLogger.Fine( "ProfileTableModel.getValueAt(" 
				+ row + "," + column + ") exception: ", thrown
			);
			if( DebugLogger.LogLevelFinest() ) thrown.printStackTrace();
		}
		
		return ret_val;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return columns.get( columnIndex ).column_name;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int i) {
		return String.class;
	}
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void addProfilesInBulk( List<BotProfile> to_add ) {
		int position = profiles.size();
		for( BotProfile profile : to_add ) {
			// For example, with 3 profiles already present and 2 added, the new ones get indices 4
			// and 5. Indices therefore follow arrival order, which is the final tiebreak when
			// sorting.
			profile.set_index( ++position );
			profiles.add( profile );
		}
		sortProfiles(); // does fireTableDataChanged()
	}
	
	public BotProfile getProfile( int row ) {
		return profiles.get( row );
	}

	public void clear() {
		profiles.clear();
		sortProfiles(); // does fireTableDataChanged()
	}
	
	public void setLastSelection( int row ) {
		// Storing the profile rather than the row lets getLastSelection find it after a sort has
		// moved it.
		if( row >= 0 ) last_selection = getProfile( row );
		else last_selection = null;
	}
	
	public int getLastSelection() {
		int ret_val = -1;
		if( last_selection != null ) 
			ret_val = profiles.indexOf( last_selection );
		return ret_val;
	}
	
	public int getSortKey() {
		return tempSortCol;
	}

	public boolean isSortAscending() {
		boolean ret_val = false;
		if( tempSort != null )
			ret_val = tempSort.opts == OutputSortOpts.up;
		return ret_val;
	}
	
	public void toggleSorting( int columnIndex ) {
		// Clicking the sorted column turns ascending into descending, and a further click clears
		// the temporary sort. So three clicks on one column give ascending, then descending, then
		// none.
		if( columnIndex == tempSortCol ) {
			if( tempSort != null && tempSort.opts == OutputSortOpts.up ) {
				tempSort.opts = OutputSortOpts.down;
			} else {
				tempSort = null;
				tempSortCol = -1;
			}
		} else if( columnIndex >= 0 ) {
			if( tempSort == null ) tempSort = new SortData();
			tempSort.key = columns.get( columnIndex ); 
			tempSort.opts = OutputSortOpts.up;
			tempSortCol = columnIndex;
		} else {
			tempSort = null;
			tempSortCol = -1;
		}
		// The choice is persisted at once; NONE in both entries means there is no temporary sort.
		if( tempSort != null ) {
			persistence.setProperty( TEMP_SORT_KEY, tempSort.key.toString() );
			persistence.setProperty( TEMP_SORT_OPTS, tempSort.opts.toString() );
		} else {
			persistence.setProperty( TEMP_SORT_KEY, NONE );
			persistence.setProperty( TEMP_SORT_OPTS, NONE );
		}
		sortProfiles();
	}
	
	private void sortProfiles() {
		// A new comparator is needed for each sort because it captures tempSort when constructed.
		// Collections.sort is stable, so profiles that compare equal keep their relative order.
		Collections.sort( profiles, new ProfileComparator() );
		fireTableDataChanged();
	}

	/**
	 * Get a string that, if insufficient horizontal space exists,
	 * determines the minimum width for a given column.
	 * 
	 * @param columnIndex Index for which prototype value will be returned
	 * @return A prototype string for the given column
	 */
	public String getPrototypeValue( int columnIndex ) {
		return columns.get( columnIndex ).prototypeValue();
	}
	
	/**
	 * Get the horizontal-alignment for a given column
	 * 
	 * @param columnIndex Index of column
	 * @return Alignment as defined in {@link SwingConstants}
	 */
	public int getHorizontalAlignment( int columnIndex ) {
		return columns.get( columnIndex ).horizontalAlignment();
	}


	/**
	 * @see cta.bot_hunter.GUI.Persistent#updateFromProperties(java.util.Properties)
	 */
	@Override
	public void updateFromProperties(Properties p) {
		String sortKey = p.getProperty( TEMP_SORT_KEY, NONE );
		String sortOpts = p.getProperty( TEMP_SORT_OPTS, NONE );
		
		// Missing entries default to NONE, and the NONE check ignores case.
		if( sortKey.equalsIgnoreCase( NONE ) || sortOpts.equalsIgnoreCase( NONE ) ) return;
		
		try {
			OutputKeys key = OutputKeys.valueOf( sortKey );
			OutputSortOpts opts = OutputSortOpts.valueOf( sortOpts );
			
			// The stored key takes effect only when it names a displayed column; otherwise
			// tempSortCol becomes -1.
			tempSortCol = columns.indexOf( key );
			if( tempSortCol >= 0 ) {
				if( tempSort == null ) tempSort = new SortData();
				tempSort.key = key;
				tempSort.opts = opts;
			}
			
		} catch( Throwable thrown ) {
			DebugLogger.Fine( "ProfileTableModel.updateFromProperties exception: ", thrown );
			if( DebugLogger.LogLevelFinest() ) thrown.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see cta.bot_hunter.GUI.Persistent#getPersistence()
	 */
	@Override
	public Persistence getPersistence() {
		return persistence;
	}

	
	private class ProfileComparator implements Comparator<BotProfile> {

		/**
		 * Holds the tempSort object that was current when this comparator was created.
		 */
		private final SortData primary_override = tempSort;
		
		@Override
		public int compare(BotProfile profile1, BotProfile profile2) {
			int result = 0;
			
			boolean index_unchecked = true;
			
			// first, override key has priority
			if( primary_override != null ) { 
				// The index has already been compared here, so the final index fallback is
				// skipped.
				if( primary_override.key == OutputKeys.index ) {
					index_unchecked = false;
				}
				result = profile1.compareFields( primary_override.key, profile2 );
				if( primary_override.opts == OutputSortOpts.down ) {
					result = -result;
				}
			}
			
			// next, sort by all defined keys (in order of priority)
			for( SortData curSort : sortKeys ) {
				// Stops at the first criterion that separates the two profiles.
				if( result != 0 ) break;
				if( curSort.key == OutputKeys.index ) {
					index_unchecked = false;
				}
				
				result = profile1.compareFields( curSort.key, profile2 );
				if( curSort.opts == OutputSortOpts.down ) {
					result = -result;
				}
				
			}
			
			// finally, resort to index if we found no index column to sort by
			if( result == 0 && index_unchecked ) {
				result = profile1.compareFields( OutputKeys.index, profile2 );
			}
			
			return result;
		}
		
	}

}
