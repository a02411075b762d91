package cta.bot_hunter.GUI.tables;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

/**
 * Custom cell editor for choosing a color.
 *
 * This editor behaves like any other DialogEditor receiving focus,
 * asserting its modality, and going away once the color is selected.
 * This version of the class re-purposes the same dialog with every
 * use.
 */
public final class ColorEditor extends DialogEditor {
        
        /**
         * A free form string identifying the version of the source
         * code.
         */
        static final public String version_string = "$Id: ColorEditor.java 158 2008-09-30 19:14:55Z asmith $";
        
        /** the serial version id. */
	static final private long serialVersionUID = -1;
        
        /** current color */
        Color currentColor;
        
        /** current color chooser */
        JColorChooser colorChooser = new JColorChooser();
        
        /** set up the dialog */
        public ColorEditor(){
		// The modal dialog is built once and reused. OK goes to this editor's actionPerformed with
		// a command other than EDIT, so it reaches dialogActionPerformed. Cancel has no listener
		// and leaves the value unchanged.
		dialog = JColorChooser.createDialog(button, "Pick a Color", true, colorChooser, this, null);
        }

	@Override
        protected void showDialog(){
                // Preset so the chooser opens on the cell's color. With a modal dialog, setVisible
                // returns only after OK or cancel.
                button.setBackground(currentColor);
                colorChooser.setColor(currentColor);
                dialog.setVisible(true);
        }

	@Override
        protected void dialogActionPerformed( ActionEvent e){
                currentColor = colorChooser.getColor();
		// Stored as the decimal getRGB value, which includes alpha. For example, opaque red gives
		// "-65536".
		current_value = "" + currentColor.getRGB();
        }
        
	@Override
        protected void set_value( Object value){
		current_value = value;
                // A null or non-numeric value throws here. Color(int) drops the alpha byte.
                currentColor = new Color(Integer.parseInt( value.toString()));
        }
}
