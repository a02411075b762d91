package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.ListProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Cell editor for a comma separated, ordered list of elements chosen from an allowed list, at
 * most list_max of them, each at most once. The list is edited in a modal dialog: elements are
 * added from a choice of the allowed ones not yet in the list, removed, and moved up and down.
 * OK makes the edited list the value; Cancel or closing the dialog keeps the old value.
 * <p>
 * The dialog's panel is a GridBagLayout: the list's label at (0,0), the list at (0,1) three rows
 * high, the up, down and remove buttons at (3,1), (3,2) and (3,3), the choice and add button at
 * (0,4). Columns 1 and 2 are left to subclasses (add_to_panel).
 */
public class ListEditor extends DialogEditor {

        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: ListEditor.java $";

        /** the serial version id. */
        private static final long serialVersionUID = -1;

        /** action commands of the dialog's buttons. */
        private static final String ADD = "add";
        private static final String REMOVE = "remove";
        private static final String UP = "up";
        private static final String DOWN = "down";
        private static final String OK = "ok";
        private static final String CANCEL = "cancel";

        /** the elements the list may hold. */
        protected final String[] allowed_list;

        /** the most elements the list may hold. */
        protected final int list_max;

        /** title of the dialog. */
        protected final String title;

        /** the list being edited. */
        protected final CurrentList current_list;

        /** the dialog's editing panel. */
        protected final JPanel panel;

        /** the dialog's content: the editing panel above the OK and Cancel buttons. */
        private final JPanel content;

        /** the allowed elements not yet in the list. */
        private final JComboBox choice;

        private final JButton add_button;
        private final JButton remove_button;
        private final JButton up_button;
        private final JButton down_button;

        /**
         * @param whats label of the list, naming what it holds
         * @param allowed_list the elements the list may hold
         * @param list_max the most elements the list may hold
         * @param title title of the dialog
         */
        public ListEditor( final String whats, final String[] allowed_list, final int list_max, final String title) {
                super();
                this.allowed_list = allowed_list;
                this.list_max = list_max;
                this.title = title;

                panel = new JPanel( new GridBagLayout());

                current_list = new CurrentList();
                current_list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
                current_list.setVisibleRowCount( Math.max( 4, Math.min( list_max, 10)));
                String widest = whats;
                for( String allowed: allowed_list)
                        if ( widest == null || allowed.length() > widest.length())
                                widest = allowed;
                if ( widest != null)
                        current_list.setPrototypeCellValue( widest);
                current_list.addListSelectionListener( new ListSelectionListener(){
                        public void valueChanged( final ListSelectionEvent e){
                                update_move_buttons();
                        }
                });

                up_button = make_button( UP, null, "Move the selected element up");
                up_button.setIcon( Arrow.Up.GetIcon( 16, 16));
                down_button = make_button( DOWN, null, "Move the selected element down");
                down_button.setIcon( Arrow.Down.GetIcon( 16, 16));
                remove_button = make_button( REMOVE, "Remove", "Remove the selected element");
                add_button = make_button( ADD, "Add", "Add the chosen element at the end");

                choice = new JComboBox();
                choice.setEditable( false);
                final JPanel add_panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0));
                add_panel.add( choice);
                add_panel.add( add_button);

                add_to_panel( GridBagConstraints.WEST, 0, 0, 1, whats);
                add_to_panel( GridBagConstraints.NORTH, 0, 1, 3, new JScrollPane( current_list));
                add_to_panel( GridBagConstraints.NORTH, 3, 1, 1, up_button);
                add_to_panel( GridBagConstraints.NORTH, 3, 2, 1, down_button);
                add_to_panel( GridBagConstraints.NORTH, 3, 3, 1, remove_button);
                add_to_panel( GridBagConstraints.WEST, 0, 4, 1, add_panel);

                final JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT));
                buttons.add( make_button( OK, "OK", null));
                buttons.add( make_button( CANCEL, "Cancel", null));

                content = new JPanel( new BorderLayout());
                content.add( panel, BorderLayout.CENTER);
                content.add( buttons, BorderLayout.SOUTH);

                update_add_button();
                update_move_buttons();
        }

        /** a dialog button reporting to this editor with the given action command. */
        private JButton make_button( final String command, final String text, final String tip){
                final JButton new_button = new JButton( text);
                new_button.setActionCommand( command);
                new_button.setToolTipText( tip);
                new_button.addActionListener( this);
                return new_button;
        }

        /**
         * Add a label to the editing panel.
         *
         * @param anchor GridBagConstraints anchor
         * @param x grid column
         * @param y grid row
         * @param height number of grid rows taken
         * @param text the label's text
         */
        protected void add_to_panel( final int anchor, final int x, final int y, final int height, final String text){
                add_to_panel( anchor, x, y, height, new JLabel( text));
        }

        /**
         * Add a component to the editing panel.
         *
         * @param anchor GridBagConstraints anchor
         * @param x grid column
         * @param y grid row
         * @param height number of grid rows taken
         * @param component the component
         */
        protected void add_to_panel( final int anchor, final int x, final int y, final int height, final Component component){
                final GridBagConstraints constraints = new GridBagConstraints();
                constraints.anchor = anchor;
                constraints.gridx = x;
                constraints.gridy = y;
                constraints.gridheight = height;
                constraints.insets = new Insets( 2, 4, 2, 4);
                panel.add( component, constraints);
        }

        /**
         * Offer the allowed elements not yet in the list, and allow adding while there is one
         * and the list is shorter than list_max.
         */
        protected void update_add_button(){
                choice.removeAllItems();
                for( String allowed: allowed_list)
                        if ( !current_list.contains( allowed))
                                choice.addItem( allowed);
                final boolean can_add = choice.getItemCount() > 0
                                        && current_list.listSize() < list_max;
                choice.setEnabled( can_add);
                add_button.setEnabled( can_add);
        }

        /** enable the buttons acting on the selected element as far as they apply. */
        private void update_move_buttons(){
                final int selected = current_list.getSelectedIndex();
                remove_button.setEnabled( selected >= 0);
                up_button.setEnabled( selected > 0);
                down_button.setEnabled( selected >= 0 && selected < current_list.listSize() - 1);
        }

        /** take the cell's value, a comma separated list, into the list. */
        @Override
        protected void set_value( final Object value){
                current_value = value;
                current_list.set_list( ListProperty.getArray(( value == null) ? null : value.toString()));
                update_add_button();
        }

        /** the list as a comma separated string, the editor's value after OK. */
        protected String backToString(){
                final List<String> elements = new Vector<String>();
                for( int i = 0; i < current_list.listSize(); i++)
                        elements.add( current_list.getElement( i));
                return ListProperty.toString( elements);
        }

        /** Show the list in a new modal dialog over the window holding the table. */
        @Override
        protected void showDialog(){
                dialog = new JDialog( SwingUtilities.getWindowAncestor( button), title,
                                      Dialog.ModalityType.APPLICATION_MODAL);
                dialog.setContentPane( content);
                dialog.pack();
                dialog.setLocationRelativeTo( button);
                super.showDialog();
                dialog.dispose();
        }

        @Override
        protected void dialogActionPerformed( final ActionEvent e){
                final String command = e.getActionCommand();
                final int selected = current_list.getSelectedIndex();
                if ( ADD.equals( command)){
                        final Object chosen = choice.getSelectedItem();
                        if ( chosen != null && current_list.listSize() < list_max){
                                current_list.add_element( chosen.toString());
                                current_list.setSelectedIndex( current_list.listSize() - 1);
                        }
                        update_add_button();
                }else if ( REMOVE.equals( command)){
                        if ( selected >= 0){
                                current_list.remove_element( selected);
                                if ( current_list.listSize() > 0)
                                        current_list.setSelectedIndex(
                                                Math.min( selected, current_list.listSize() - 1));
                        }
                        update_add_button();
                }else if ( UP.equals( command)){
                        if ( selected > 0){
                                current_list.swap_elements( selected - 1);
                                current_list.setSelectedIndex( selected - 1);
                        }
                }else if ( DOWN.equals( command)){
                        if ( selected >= 0 && selected < current_list.listSize() - 1){
                                current_list.swap_elements( selected);
                                current_list.setSelectedIndex( selected + 1);
                        }
                }else if ( OK.equals( command)){
                        stop_table_editing();
                        current_value = backToString();
                        dialog.setVisible( false);
                }else if ( CANCEL.equals( command)){
                        dialog.setVisible( false);
                }
                update_move_buttons();
        }

        /**
         * Finish an edit still open in a table of the editing panel (a subclass's), so that OK
         * takes what it shows.
         */
        private void stop_table_editing(){
                for( Component component: panel.getComponents())
                        if ( component instanceof JTable && ((JTable) component).isEditing())
                                ((JTable) component).getCellEditor().stopCellEditing();
        }

        /**
         * The list being edited: a JList over an ElementModel, with access to its elements.
         */
        protected static class CurrentList extends JList {

                private static final long serialVersionUID = -1;

                private final ElementModel elements;

                CurrentList(){
                        this( new ElementModel());
                }

                private CurrentList( final ElementModel elements){
                        super( elements);
                        this.elements = elements;
                }

                /** replace the elements by the given ones. */
                public void set_list( final String[] list){
                        clearSelection();
                        elements.set_list( list);
                }

                /** the number of elements. */
                public int listSize(){
                        return elements.getSize();
                }

                /** the element at the index. */
                public String getElement( final int index){
                        return elements.get( index);
                }

                /** whether the list holds the element. */
                public boolean contains( final String element){
                        return elements.contains( element);
                }

                /** add the element at the end. */
                public void add_element( final String element){
                        elements.add( element);
                }

                /** remove the element at the index. */
                public void remove_element( final int index){
                        elements.remove( index);
                }

                /** swap the element at the index with the one after it. */
                public void swap_elements( final int index){
                        elements.swap( index);
                }
        }

        /**
         * The elements of the list being edited. Changes in size are reported as added or
         * removed intervals, so that listeners counting rows (ListAttribEditor's table) follow.
         */
        protected static class ElementModel extends BasicListModel {

                private final List<String> elements = new Vector<String>();

                public int getSize(){
                        return elements.size();
                }

                public Object getElementAt( final int index){
                        return elements.get( index);
                }

                String get( final int index){
                        return elements.get( index);
                }

                boolean contains( final String element){
                        return elements.contains( element);
                }

                void set_list( final String[] list){
                        final int old_size = elements.size();
                        elements.clear();
                        if ( old_size > 0)
                                data_changed( ListDataEvent.INTERVAL_REMOVED, 0, old_size - 1);
                        for( String element: list)
                                elements.add( element);
                        if ( elements.size() > 0)
                                data_changed( ListDataEvent.INTERVAL_ADDED, 0, elements.size() - 1);
                }

                void add( final String element){
                        elements.add( element);
                        final int index = elements.size() - 1;
                        data_changed( ListDataEvent.INTERVAL_ADDED, index, index);
                }

                void remove( final int index){
                        elements.remove( index);
                        data_changed( ListDataEvent.INTERVAL_REMOVED, index, index);
                }

                void swap( final int index){
                        final String element = elements.get( index);
                        elements.set( index, elements.get( index + 1));
                        elements.set( index + 1, element);
                        data_changed( index, index + 1);
                }
        }
}
