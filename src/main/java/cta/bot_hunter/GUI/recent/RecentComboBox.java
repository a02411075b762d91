package cta.bot_hunter.GUI.recent;

import javax.swing.JComboBox;

/**
 * Provide a list of recently used files (e.g. configurations) by overriding a
 * JComboBox and hot wiring update method to set or reset the top level items. 
 *
 */
public class RecentComboBox extends JComboBox {
	
	static final public String version_string = "$Id: RecentComboBox.java 178 2009-03-19 22:20:53Z jdoe $";
	private static final long serialVersionUID = 208011646591853582L;
	
	private static final String CLEAR_ITEM = "Clear";
	protected static final String SEPARATOR = "-----";
	
	private String current = null;

	/**
	 * The row count covers the recent items plus the separator and the "Clear" item.
	 */
	public RecentComboBox( int max_items ) {
		setEditable( false );
        setMaximumRowCount( max_items + 2 );  // 1 for separator plus 1 for "clear" item
	}
    
	/**
	 * Update items currently in the Recent ComboBox to those prescribed,
	 * then reselect the current item.
	 * 
	 * @param recent
	 */
	public void update( String [] recent ) {
    	removeAllItems();
    	for ( String config : recent ) {
    		this.addItem( config );
    	}
    	// Separator and "Clear" are only added when there is at least one recent item.
    	if ( recent.length > 0 ) {
    		this.addItem( SEPARATOR );   // separator for special list control items
    		this.addItem( CLEAR_ITEM );
    	}
    	// Reselects the remembered item after the list was rebuilt; removeAllItems clears the
    	// selection.
    	setCurrent( current );
	}
	
	public void setCurrent( String current ) {
		this.current = current;
        this.setSelectedItem( current );
	}
}
