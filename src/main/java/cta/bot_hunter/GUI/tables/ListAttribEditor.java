package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ListProperty;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * List editor that attaches an attribute, chosen from a known list of
 * attributes, to each element of the current list.
 * 
 * The value is a list of "element:attribute" entries; elements without
 * an attribute get the first attribute of the list.
 */
public class ListAttribEditor extends ListEditor {
        
        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: ListAttribEditor.java 178 2009-03-19 22:20:53Z jdoe $";
        
        /** we are serial */
        private static final long serialVersionUID = -1;
        
        /** Used to show the dependence between elements. */
        static public final String AttributeSeparator = ":";
        
        /** pattern to split the attribute entries into element and attribute*/
        static public final Pattern AttributeSplitter = Pattern.compile( AttributeSeparator);
        
        /** identifier used for empty strings */
        static public final String EmptyString = "";
        
        /** 
         * the attributes that can be set on a data element.
         * attributes[0] is the default.
         */
        private Object[] attributes;
        
        /** provide an extended table model for the attributes. */
        private MapModel currrent_attributes;
        
        /** table showing the attribute of each list element */
        private JTable attribute_list;

        /**
         * Allow up to the full allowed list of elements.
         * 
         * @param whats
         * @param allowed_list
         */
        public ListAttribEditor( final String whats, final String[] allowed_list, final String att_whats, final Object[] attributes,String title) {
                // The limit defaults to the full allowed list. A null allowed_list throws
                // NullPointerException.
                this( whats, 
                      allowed_list,
                      allowed_list.length,
                      att_whats,
                      attributes,
                      title);
        }
        
        /** Get and add up to "list_max" elements with attributes */
        public ListAttribEditor(  final String whats, final String[] allowed_list, final int list_max, final String att_whats, final Object[] attributes,String title) {
                super( whats, allowed_list, list_max, title);
                // Must be set before AttribEditor is built below, because its combo box reads this
                // array when constructed. It must not be empty: attributes[0] is the default for
                // unknown or missing entries.
                this.attributes = attributes;

                // default UI States
                currrent_attributes = new MapModel();
                // Rows are counted from current_list, so the list must already exist from the
                // super constructor.
                attribute_list = new JTable( currrent_attributes);
                
                // forward the update events of the list to the attribute model
                current_list.getModel().addListDataListener( currrent_attributes);
                
                // One row at a time, so an edit always targets a single element.
                attribute_list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
                
                // default editor
                attribute_list.setDefaultEditor( Object.class, new AttribEditor());
                
                add_to_panel( GridBagConstraints.NORTH, 1, 1, 1, att_whats);
                add_to_panel( GridBagConstraints.NORTH, 2, 1, 3, attribute_list);
        }
        
        /**
         * Find an attribute by its name.
         * 
         * Matching is done using case sensitive match of strings.
         * 
         * If not found the first entry is always chosen.
         * 
         * @param name
         * @return element with matching name
         */
        protected Object find_attribute( final String name){
                // Starts at the default, so an unknown name yields attributes[0]. The first
                // attribute whose toString equals the name wins. A null name throws.
                Object ret_val = attributes[ 0];
                for( Object test: attributes)
                        if ( name.equals( test.toString())){
                                ret_val = test;
                                break;
                        }
                return ret_val;
                
        }
        
        @Override
        protected void set_value( final Object value){
                // Any failure is logged and swallowed. current_value is already updated, while the
                // map and list may hold partial state.
                try{
                        current_value = value;

                        String[] list;
                        // get the list of elements
                        String[] merged_list = ListProperty.getArray( value.toString());
			
			// Parallel to merged_list. Element i of one matches entry i of the other.
			list = new String[merged_list.length];
			
                        // Cleared before refilling, so attributes of elements no longer in the
                        // list do not linger.
                        currrent_attributes.clear();

                        for( int i=0; i < merged_list.length; i++){
				// "a:b:c" gives element "a" with attribute "b", and the rest is dropped. "a" or
				// "a:" has no attribute part and gets the default when read.
				String[] split_element = AttributeSplitter.split( merged_list[i]);
                                list[i] = split_element[ 0];
				if (split_element.length > 1)
					currrent_attributes.set( split_element[0], find_attribute( split_element[ 1]));
                        }

                        // update the stateful elements
                        current_list.set_list( list);
                        // Runs after set_list so it sees the new list.
                        update_add_button();
                        
                }catch( final Throwable thrown){
                        DebugLogger.Fine( "set_value exception: ", thrown);
                        if (DebugLogger.LogLevelFinest())
                                thrown.printStackTrace();
                }
        }
        
        /** jam the current listbox state back into a comma separated string of element:attribute entries */
        @Override
        protected String backToString( ){
                // Starts as the very EmptyString object, so the identity test below is true only
                // before the first element is appended.
                String composite = EmptyString;
                final int len = current_list.listSize();
                for( int i = 0; i < len; i++){
                        // Identity comparison, not equals, acts as a first-element test. Every
                        // concatenation makes a new object, so even an empty first key is followed
                        // by a comma.
                        if( composite != EmptyString)
				composite = composite + ",";
                        final String key = current_list.getElement(i);
			// Reading fills in the default for keys without an attribute. For example, list [a, b]
			// with a mapped to x gives "a:x,b:" followed by attributes[0].
			composite = composite + key + AttributeSeparator + currrent_attributes.getElement(key);
                }
                return composite;
        }
        
        /**
         * Table model holding the attribute of each element of the current list.
         * It listens to the list model so that its rows follow the list.
         */
        private class MapModel extends AbstractTableModel implements ListDataListener{

                private static final long serialVersionUID = -1;

                /** attribute values keyed by list element. */
                private Map<String, Object> data                    = new Hashtable<String, Object>();

                /** clear out the map and set to size to zero */
                protected void clear(){
                        data.clear();
                }
                
                /** add a key value pair to the model */
                protected void set( final String key, final Object value){
                        data.put( key, value);
                }
                
                public int getRowCount() {
                        // The row count follows the list, not the map. The map may hold extra or
                        // missing keys.
                        return current_list.listSize();
                }

                public int getColumnCount() {
                        return 1;
                }

		@Override
                public String getColumnName(int column) {
                        return null;
                }

		@Override
                public Object getValueAt(int row, int column) {
                        // Reading a row can insert the default attribute into the map as a side
                        // effect.
                        return getElement(current_list.getElement(row));
                }

		@Override
                public void setValueAt( final Object aValue, 
                                        int row, int column) {
                        set( current_list.getElement(row),
                             aValue);
                }

                /** access methods */
                public Object getElement( final String key){
                        // Hashtable rejects null keys and values. A null element here, or a null
                        // value in set, throws NullPointerException.
                        Object ret_val = data.get( key);
                        if (ret_val == null){
                                // Missing keys get attributes[0] and keep it from then on.
                                ret_val = attributes[0];
                                data.put( key, ret_val); // store the default for missing entries
                        }
                        return ret_val;
                }
                
                /** all cells are editable */
		@Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return true;
                }

                // ---------- list listener methods ----------
                // We want to know about changes to the active list ...
                
                public void contentsChanged( final ListDataEvent event) {
                        // List indices are forwarded as row indices. This relies on row i always
                        // being list element i.
                        fireTableRowsUpdated(event.getIndex0(), event.getIndex1());
                }

                public void intervalAdded(ListDataEvent event) {
                        fireTableRowsInserted(event.getIndex0(), event.getIndex1());
                }

                public void intervalRemoved(ListDataEvent event) {
                        fireTableRowsDeleted(event.getIndex0(), event.getIndex1());
                }
        }
        
        /**
         * this is the cell editor for the model, choosing from the attributes.
         */
        private class AttribEditor extends AbstractCellEditor implements TableCellEditor{
                private static final long serialVersionUID = -1;

                /** the box used for editing this value. */
		private final JComboBox box;

                public AttribEditor(){
                        // Built once from the array given to the constructor.
                        box = new JComboBox( attributes);
                        box.setEditable( false);
                }
                
		public Component getTableCellEditorComponent(
                                JTable table, Object value, boolean isSelected, int row, int column) {
                        // A failure is logged and the box is still returned. Because the box is
                        // not editable, a value not among the attributes keeps the previous
                        // selection.
                        try{
                                // set box value
                                box.setSelectedItem( value);
                        }catch( final Throwable thrown){
                                DebugLogger.Fine( "getTableCellEditorComponent exception: ", thrown);
                                if (DebugLogger.LogLevelFinest())
                                        thrown.printStackTrace();
                        }
			return box;
		}

		public Object getCellEditorValue() {
			// Returns the attribute object itself. backToString later writes it out through its
			// toString.
			return box.getSelectedItem();
		}
        }
}
