package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.ListProperty;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Base of the GUI's tables: sizes its columns to what their header and cells need, and keeps
 * the column widths in its properties.
 * <p>
 * A subclass sets up its renderers and calls initMinColumnWidths last in its constructor. From
 * then on each column is at least as wide as its header and its widest cell
 * (getPreferredCellWidth), again after every resize or repaint of the table (a renderer may
 * have changed its mind, as with wrapping) and after the model changed its columns.
 * <p>
 * The widths, one per model column, are kept as a comma separated list under PROP_NAME in the
 * properties pushed in through the Persistence; they are written whenever a column width
 * changes and restored on updateFromProperties.
 */
public abstract class MyAbstractTable extends JTable implements Persistent {

        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: MyAbstractTable.java $";

        /** the serial version id. */
        private static final long serialVersionUID = -1;

        /** name of the property holding the column widths. */
        protected final String PROP_NAME;

        /** supplies the properties the column widths are kept in. */
        private final Persistence persistence = new Persistence( this);

        /**
         * Set once initMinColumnWidths has run, that is once the subclass is built. Until then
         * no width is measured, restored or stored. (No initializer: JTable's constructor
         * already calls the methods that read it.)
         */
        private boolean widths_ready;

        /** true while widths are being set up or restored, which must not be stored. */
        private boolean sizing;

        /** true while the minimum widths are being brought up to date. */
        private boolean updating_minimums;

        /**
         * @param model the model backing this table
         * @param PROP_NAME name of the property the column widths are kept under
         */
        protected MyAbstractTable( final TableModel model, final String PROP_NAME){
                super( model);
                this.PROP_NAME = PROP_NAME;
        }

        /**
         * The width the cells of a column need.
         *
         * @param column model index of the column
         * @return width in pixels, without the intercell spacing
         */
        public abstract int getPreferredCellWidth( int column);

        /**
         * The width the column's renderer needs to show the given value. The renderer is asked
         * for row -1, no real cell.
         *
         * @param column model index of the column
         * @param value the value to measure, usually the column's widest one
         * @return width in pixels, without the intercell spacing
         */
        public int getPreferredCellWidth( final int column, final String value){
                final int view = convertColumnIndexToView( column);
                if ( view < 0)
                        return 0;
                final TableCellRenderer renderer = getCellRenderer( -1, view);
                final Component component = renderer.getTableCellRendererComponent(
                        this, value, false, false, -1, view);
                return component.getPreferredSize().width;
        }

        /**
         * The width the column's header needs to show the column name.
         *
         * @param column model index of the column
         * @return width in pixels
         */
        public int getMinHeaderWidth( final int column){
                final JTableHeader header = getTableHeader();
                if ( header == null)
                        return 0;
                final int view = convertColumnIndexToView( column);
                TableCellRenderer renderer = null;
                if ( view >= 0)
                        renderer = columnModel.getColumn( view).getHeaderRenderer();
                if ( renderer == null)
                        renderer = header.getDefaultRenderer();
                return renderer.getTableCellRendererComponent(
                        this, getModel().getColumnName( column), false, false, -1, view
                ).getPreferredSize().width;
        }

        /**
         * Give every column the width its header and cells need, as its minimum and preferred
         * width, then restore the widths kept in the properties. Subclasses call this last in
         * their constructor, once their renderers are in place.
         */
        public void initMinColumnWidths(){
                final boolean was_sizing = sizing;
                sizing = true;
                try{
                        final Enumeration<TableColumn> columns = columnModel.getColumns();
                        while( columns.hasMoreElements()){
                                final TableColumn column = columns.nextElement();
                                final int width = needed_width( column.getModelIndex());
                                column.setMinWidth( width);
                                column.setPreferredWidth( width);
                        }
                        widths_ready = true;
                        restore_widths();
                }finally{
                        sizing = was_sizing;
                }
        }

        /** the width a column needs for its header and, with the spacing, its cells. */
        private int needed_width( final int column){
                return Math.max(
                        getMinHeaderWidth( column),
                        getPreferredCellWidth( column) + getIntercellSpacing().width);
        }

        /**
         * Bring the minimum widths up to date before resizing, since what the cells need may
         * have changed (new values, wrapping turned on or off). Not while the columns are being
         * built anew, when the column model and the table model disagree.
         */
        @Override
        protected void resizeAndRepaint(){
                if ( widths_ready && !updating_minimums && !sizing
                     && columnModel.getColumnCount() == getModel().getColumnCount()){
                        updating_minimums = true;
                        try{
                                final Enumeration<TableColumn> columns = columnModel.getColumns();
                                while( columns.hasMoreElements()){
                                        final TableColumn column = columns.nextElement();
                                        final int width = needed_width( column.getModelIndex());
                                        if ( column.getMinWidth() != width)
                                                column.setMinWidth( width);
                                }
                        }finally{
                                updating_minimums = false;
                        }
                }
                super.resizeAndRepaint();
        }

        /**
         * After the model changed its columns, the new columns are sized and given their kept
         * widths again.
         */
        @Override
        public void tableChanged( final TableModelEvent e){
                final boolean structure = ( e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW);
                if ( !structure || !widths_ready){
                        super.tableChanged( e);
                        return;
                }
                final boolean was_sizing = sizing;
                sizing = true;
                try{
                        super.tableChanged( e);
                        initMinColumnWidths();
                }finally{
                        sizing = was_sizing;
                }
        }

        /** A column width changed: keep the new widths. */
        @Override
        public void columnMarginChanged( final ChangeEvent e){
                super.columnMarginChanged( e);
                // persistence is still null while JTable's constructor runs.
                if ( persistence != null && widths_ready && !sizing)
                        store_widths();
        }

        /**
         * Follow the viewport's width only while it leaves every column its minimum width;
         * a narrower viewport scrolls the table instead.
         */
        @Override
        public boolean getScrollableTracksViewportWidth(){
                if ( !super.getScrollableTracksViewportWidth())
                        return false;
                final Container parent = getParent();
                if ( !( parent instanceof JViewport))
                        return true;
                int minimum = 0;
                final Enumeration<TableColumn> columns = columnModel.getColumns();
                while( columns.hasMoreElements())
                        minimum += columns.nextElement().getMinWidth();
                return parent.getWidth() >= minimum;
        }

        /** write the current column widths, by model index, under PROP_NAME. */
        private void store_widths(){
                final int count = getModel().getColumnCount();
                final int[] widths = new int[ count];
                final Enumeration<TableColumn> columns = columnModel.getColumns();
                while( columns.hasMoreElements()){
                        final TableColumn column = columns.nextElement();
                        final int index = column.getModelIndex();
                        if ( index >= 0 && index < count)
                                widths[ index] = column.getWidth();
                }
                final List<String> list = new ArrayList<String>();
                for( int width: widths)
                        list.add( "" + width);
                persistence.setProperty( PROP_NAME, ListProperty.toString( list));
        }

        /**
         * Set the kept widths, by model index, as the preferred widths; the next layout applies
         * them. Missing or unreadable entries leave the column as it is.
         */
        private void restore_widths(){
                final String[] widths = ListProperty.getArray(
                        persistence.getProperty( PROP_NAME, null));
                final Enumeration<TableColumn> columns = columnModel.getColumns();
                while( columns.hasMoreElements()){
                        final TableColumn column = columns.nextElement();
                        final int index = column.getModelIndex();
                        if ( index < 0 || index >= widths.length)
                                continue;
                        try{
                                final int width = Integer.parseInt( widths[ index].trim());
                                if ( width > 0)
                                        column.setPreferredWidth( width);
                        }catch( final NumberFormatException ignored){}
                }
        }

        // ---------- Persistent ----------

        /** Restore the column widths kept under PROP_NAME. */
        public void updateFromProperties( final Properties properties){
                if ( !widths_ready)
                        return;
                final boolean was_sizing = sizing;
                sizing = true;
                try{
                        restore_widths();
                }finally{
                        sizing = was_sizing;
                }
        }

        public Persistence getPersistence(){
                return persistence;
        }
}
