package cta.bot_hunter.GUI.tables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * This is the default editor for badly mapped boolean fields.
 * The method by which values are converted back and forth is
 * that empty or unspecified values are false. Anything else is
 * matched to "true" ignoring case.
 */
public class BooleanCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	/**
	 * A free form string identifying the version of the source
	 * code.
	 */
	static final public String version_string = "$Id: BooleanCellEditor.java 125 2008-07-24 22:34:45Z jdoe $";
	
	static final public long serialVersionUID = -1;
	
	/** The String used to represent the true value. */
	static public final String TrueString = "true";
	
	/** The String used to represent the false value. */
	static public final String FalseString = "false";

	/** Last value of the button */
	private boolean last_value = false;
	
	/** The button that should look like a toggle. */
	private final JButton button;
	
	/** Normal constructor. */
	public BooleanCellEditor() {
		super();
		// The "unset" text is replaced at every edit start, so it is visible only before the first
		// edit.
		button = new JButton("unset");
		last_value = false;
		button.addActionListener(this);
	}
	
	/** 
	 * We need to bounce the last value back into the button
	 * when the "edit" starts up. This method is where that should
	 * occur.
	 */
	public Component getTableCellEditorComponent(
							JTable table,
							Object value,
							boolean isSelected,
							int row,
							int column)
	{
		// Reset first so that a null value reads as false. Only "true" in any case is true: "TRUE"
		// gives true, while "yes" or "1" gives false.
		last_value = false;
		if (value != null)
			last_value = TrueString.equalsIgnoreCase(value.toString());
		button.setText(getLast());
		return button;
	}
	
	/**
	 * Button was pushed, time to set last_value to the new value and
	 * bounce it back to the button.
	 */
	public void actionPerformed(ActionEvent e) {
		// Each click toggles. Editing is not stopped here, so the table reads the value only when
		// it ends the edit.
		last_value = ! last_value;
		button.setText(getLast());
	}
	
	/** get an updated last_value. */
	final public String getLast() {
		// conversion from last value to String
		return last_value ? TrueString : FalseString;
	}
	
	/** Look up the editing value, as stored by this editor. */
	public Object getCellEditorValue() {
		// The table model receives the String "true" or "false", not a Boolean.
		return getLast();
	}
}
