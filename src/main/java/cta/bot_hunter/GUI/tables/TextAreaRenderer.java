package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer that shows its text in a text area, on several lines when the text holds line
 * breaks or, with wrapping on, when it does not fit the column. Each row is made as high as its
 * tallest cell drawn by one of these renderers.
 * <p>
 * A StatusTableValue is drawn in the colours of its TableCellLook and shows its tip text;
 * any other TipTextProvider shows its tip text as well.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: TextAreaRenderer.java $";

        /** the serial version id. */
        static final long serialVersionUID = -1;

        /**
         * The border around every cell drawn by this renderer. It is the same gray line as the
         * default LabelTableCellRenderer has, so renderers sharing a table (ColorRenderer) look
         * alike.
         */
        static public final Border BorderUsed = BorderFactory.createLineBorder( Color.gray, 1);

        /**
         * The height each cell last asked for, by table, row and (view) column. All renderers of
         * a table share it, so a row gets the height of its tallest cell.
         */
        static private final Map<JTable, Map<Integer, Map<Integer, Integer>>> CellHeights =
                new WeakHashMap<JTable, Map<Integer, Map<Integer, Integer>>>();

        /**
         * @param wrapping whether long lines are wrapped at word boundaries to the column width
         */
        public TextAreaRenderer( final boolean wrapping){
                setOpaque( true);
                setEditable( false);
                setBorder( BorderUsed);
                setWrapStyleWord( true);
                setWrapping( wrapping);
        }

        /**
         * Turn wrapping of long lines on or off. The table must be resized and repainted to
         * show the change.
         */
        public void setWrapping( final boolean wrapping){
                setLineWrap( wrapping);
        }

        /**
         * Set up the text area for one cell. A row below 0 asks for no real cell: the table is
         * measuring the width the value needs, which with wrapping is the width of its longest
         * word.
         */
        public Component getTableCellRendererComponent(
                        final JTable table, final Object value,
                        final boolean isSelected, final boolean hasFocus,
                        final int row, final int column){
                Color foreground = table.getForeground();
                Color background = table.getBackground();
                String tip = null;

                if ( value instanceof StatusTableValue){
                        final StatusTableValue status_value = (StatusTableValue) value;
                        final TableCellLook look = status_value.get_look();
                        if ( look != null){
                                foreground = look.getForeground();
                                background = look.getBackground();
                        }
                        tip = status_value.tipText();
                }else if ( value instanceof TipTextProvider)
                        tip = ((TipTextProvider) value).tipText();

                if ( isSelected){
                        foreground = table.getSelectionForeground();
                        background = table.getSelectionBackground();
                }
                setForeground( foreground);
                setBackground( background);
                setFont( table.getFont());

                // A StatusTableValue without display text gives null here.
                final String text = ( value == null) ? null : value.toString();
                setText(( text == null) ? "" : text);
                setToolTipText( tip);

                if ( row < 0)
                        size_for_measuring();
                else
                        fit_row_height( table, row, column);
                return this;
        }

        /**
         * With wrapping, a text area reports its current width as its preferred width; it is
         * sized to the longest word, the least width that cuts no word.
         */
        private void size_for_measuring(){
                if ( getLineWrap()){
                        final FontMetrics metrics = getFontMetrics( getFont());
                        int widest = 0;
                        for( String word: getText().split( "\\s+"))
                                widest = Math.max( widest, metrics.stringWidth( word));
                        final Insets insets = getInsets();
                        setSize( widest + insets.left + insets.right + 1, Short.MAX_VALUE);
                }
        }

        /**
         * Size the text area to the cell's width, note the height it then needs, and make the
         * row as high as the tallest cell noted for it (never lower than the table's row height), once
         * the table has done painting.
         */
        private void fit_row_height( final JTable table, final int row, final int column){
                setSize( table.getCellRect( row, column, false).width, Short.MAX_VALUE);
                final int needed = getPreferredSize().height + table.getIntercellSpacing().height;

                Map<Integer, Map<Integer, Integer>> rows = CellHeights.get( table);
                if ( rows == null){
                        rows = new HashMap<Integer, Map<Integer, Integer>>();
                        CellHeights.put( table, rows);
                }
                Map<Integer, Integer> cells = rows.get( row);
                if ( cells == null){
                        cells = new HashMap<Integer, Integer>();
                        rows.put( row, cells);
                }
                cells.put( column, needed);

                int max_height = table.getRowHeight();
                for( int cell_height: cells.values())
                        max_height = Math.max( max_height, cell_height);
                final int height = max_height;
                if ( table.getRowHeight( row) != height)
                        // Not while the table paints: resizing makes the table measure its
                        // columns through this very renderer.
                        SwingUtilities.invokeLater( new Runnable(){
                                public void run(){
                                        if ( row < table.getRowCount()
                                             && table.getRowHeight( row) != height)
                                                table.setRowHeight( row, height);
                                }
                        });
        }
}
