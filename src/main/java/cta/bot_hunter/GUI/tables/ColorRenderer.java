package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom cell renderer for rendering a color swatch
 * for the color and a tool tip with the actual RGB
 * value.
 */
public final class ColorRenderer extends JLabel implements TableCellRenderer {
        
        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: ColorRenderer.java 158 2008-09-30 19:14:55Z asmith $";
        
	static final long serialVersionUID = 1844914531676500652L;
        
        public ColorRenderer(){
                super();
                // Without opacity the JLabel would not paint its background, and the swatch would
                // be invisible.
                setOpaque(true);     
                setBorder( TextAreaRenderer.BorderUsed);
        }

	@Override
        public Component getTableCellRendererComponent( 
                        JTable table, Object sRGB,
                        boolean isSelected, boolean hasFocus, int row, int column){
                // The value must be a String holding a decimal int, as ColorEditor writes it. Any
                // other type throws ClassCastException, and null throws NumberFormatException.
                Color newColor = new Color(Integer.parseInt((String)sRGB));
                setBackground(newColor);
                setToolTipText( "RGB value: " 
                                + newColor.getRed() + ", "
                                + newColor.getGreen() + ", "
                                + newColor.getBlue());
                
                // The same label is reused and repainted for every cell.
                return this;
        }
}
