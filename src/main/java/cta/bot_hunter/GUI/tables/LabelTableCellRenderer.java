package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 *  Customized LabelRenderer that can be configured differently then the default
 */
public class LabelTableCellRenderer extends JLabel implements TableCellRenderer {
        
        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: LabelTableCellRenderer.java 172 2008-11-10 23:03:54Z jdoe $";
        
        /** serial version id */
        static final long serialVersionUID=-1;
        
        // ------------------ Some factory methods -------------
        
        /** For the header */
        static public final LabelTableCellRenderer GetHeaderCellRenderer(){
                // UIManager.getBorder returns null for a key the look and feel lacks, and the
                // renderer is then drawn without a border.
                return new LabelTableCellRenderer( "TableHeader.cellBorder");
        }
        
        /** For the table */
        static public final LabelTableCellRenderer GetTabelCellRenderer(){
                return new LabelTableCellRenderer( "TableHeader.cellBorder");
        }
        
        public LabelTableCellRenderer(){
                this( Color.gray, 1);
        }
        
        public LabelTableCellRenderer( final int border_width){
                this( Color.gray, border_width);
        }
        
        public LabelTableCellRenderer( final Color border_color, 
                                       final int border_width){
                // Default is a gray line 1 pixel wide.
                this( BorderFactory.createLineBorder( border_color, border_width));
        }
        
        public LabelTableCellRenderer( final String border_key){
                this( UIManager.getBorder(border_key));
        }
        
        public LabelTableCellRenderer( final Border border){
                // One border for both states, with selection colors enabled.
                this( border, border, true);
        }
        
        public LabelTableCellRenderer( final Border unselected_border, final Border selected_border, final boolean allow_selected){
                setOpaque( true);
                // When false, selected cells keep the table's normal colors and the unselected
                // border.
                this.allow_selected = allow_selected; // controls selected border usage
                this.selected_border = selected_border;
                this.unselected_border = unselected_border;
                // Only an initial value. Every render call sets the border again.
                this.setBorder( this.unselected_border);
        }
        
        /**
         * Specify the border used when a cell is selected and if we
         * allow borders.
         * @param border
         */
        public void set_selected_border( final Border border){
                // Takes effect at the next render call, not on the current display.
                selected_border = border;
        }
        
        /**
         * Specify the border used when a cell is not selected.
         * @param border
         */
        public void set_unselected_border( final Border border){
                // Takes effect at the next render call, not on the current display.
                unselected_border = border;
        }
        
        public Component getTableCellRendererComponent( 
                        final JTable table, 
                        final Object value,
                        final boolean isSelected, 
                        final boolean hasFocus, 
                        int row, 
                        int column){
                if (allow_selected && isSelected){
                        setForeground(table.getSelectionForeground());
                        setBackground(table.getSelectionBackground());
                        setBorder( selected_border);
                }else
                {
                        setForeground(table.getForeground());
                        setBackground(table.getBackground());
                        setBorder( unselected_border);
                }
                
                setFont( table.getFont());      
                // A null value shows as empty text.
                setText(( value == null) ? "" : value.toString());       
                
                // The tool tip comes only from TipTextProvider values; other values clear it.
                setToolTipText(( value instanceof TipTextProvider) ?
                                        ((TipTextProvider)value).tipText() : null);      
                // Calls the inherited layout directly, because this class's own validate does
                // nothing.
                super.validate();      
                return this;
        }
        
        /** controls whether the selected colors and border are used */
        protected boolean allow_selected;
        
        /** the border used when the cell is selected */
        protected Border selected_border;
        
        /** the border used when the cell is not selected */
        protected Border unselected_border;
        
        /** 
         * Stubs that skip layout work, for rendering performance.
         */
        @Override
        public void invalidate(){}
        
        /**
         * Layout and repaint stubs are safe because the table paints a renderer on demand for each
         * cell. Requests from the many property sets per cell would only cost time.
         */
        @Override
        public void validate(){}

        @Override
        public void revalidate(){}
        
        /** 
         * Stub that skips repainting, the renderer is painted by the table.
         */
        @Override
        public void repaint() {}
        
        /** 
         * Stub that skips repainting, the renderer is painted by the table.
         * @param tm
         * @param x
         * @param y
         * @param width
         * @param height
         */
        @Override
        public void repaint(long tm, int x, int y, int width, int height) {}
        
        /** 
         * Stub that skips repainting, the renderer is painted by the table.
         * @param r
         */
        @Override
        public void repaint(Rectangle r) { }
        
        /**
         * Swallow boolean property change events and do nothing.
         * @param propertyName
         * @param oldValue
         * @param newValue
         */
        @Override
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue){}
        
        /**
         * For all but "text" properties swallow the event and do nothing, allowing us to influence its
         * use.
         * @param propertyName
         * @param oldValue
         * @param newValue
         */
        @Override
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
                // Only "text" changes still reach listeners such as the label UI, which needs them
                // to keep HTML text current. A null property name throws here.
                if (propertyName.equals("text"))
                        super.firePropertyChange(propertyName, oldValue, newValue);
        }
        
}
