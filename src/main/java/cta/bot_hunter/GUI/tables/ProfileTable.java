/*
 * Displays profiles in a single-selection table that doesn't auto-resize. Its header draws a
 * triangle beside the name of the column the model sorts by. A header click maps the x position to
 * a model column, asks the model to cycle that column's sort, and repaints the header. Preferred
 * cell widths come from each column's prototype value. The minimum header width always leaves room
 * for the sort icon, and cell alignment comes from the model for each column.
 */
package cta.bot_hunter.GUI.tables;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class ProfileTable extends MyAbstractTable implements MouseListener {

	public final static String version_string = "$Id: ProfileTable.java 165 2008-10-01 20:04:40Z devuser $";
	
	private static final long serialVersionUID = -5456057875629745804L;

	private final ProfileTableModel model;
	
	public ProfileTable( ProfileTableModel ptm, String PROP_NAME ) {
		super( ptm, PROP_NAME );
		this.model = ptm;
		this.setDragEnabled( false );
		this.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// With auto-resize off, columns keep the widths they are given instead of being stretched
		// to fit the viewport.
		this.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		
		JTableHeader header = getTableHeader();
		header.setDefaultRenderer( new SortingRenderer() );
		// The table listens to its own header, so mouseClicked receives clicks in header
		// coordinates.
		header.addMouseListener( this );
		
		this.setDefaultRenderer( Object.class, new MyTableCellRenderer() );

		initMinColumnWidths();
	}

	@Override
	public int getPreferredCellWidth( int column ) {
		// Renders the prototype string through the String default renderer as row 0. The preferred
		// width of the resulting component becomes the column's preferred width.
		return getDefaultRenderer( String.class ).getTableCellRendererComponent(
			this, model.getPrototypeValue( column ),
			false, false, 0, column
		).getPreferredSize().width;
	}
	
	@Override
	public int getMinHeaderWidth( int column ) {
		JTableHeader header = getTableHeader();
		
		FontMetrics fm = header.getFontMetrics( header.getFont() );
		// The triangle is built from the header font's ascent, just as SortingRenderer builds it,
		// so the width reserved here matches the drawn icon.
		final int iconW = new Triangle( true, fm.getAscent() ).getIconWidth();
		// A column argument of -2 can never equal the sort key, which is -1 or a column index, so
		// the header text is measured without an icon.
		final int textW = header.getDefaultRenderer().getTableCellRendererComponent( 
			this, model.getColumnName( column ), 
			false, false, -1, -2 
		).getPreferredSize().width;
		// For example, 60 px of text and an 8 px icon give 60 + 5 + 8 = 73 px.
		return textW + SortingRenderer.iconGapText + iconW;
	}
	
	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = getColumnModel();
		final int viewIndex             = columnModel.getColumnIndexAtX( e.getX() );
		// -1 when the click lies right of the last column.
		if( viewIndex < 0 ) return;
		// Converts the view index to a model index, so that after columns are reordered the
		// clicked column is still the one sorted.
		final int modelIndex            = columnModel.getColumn( viewIndex ).getModelIndex();
		// Indices outside the model's current column range are ignored.
		if( modelIndex < 0 || modelIndex >= model.getColumnCount() ) return;
		model.toggleSorting( modelIndex );
		// The sort state lives in the model, whose sort fires a data change for the rows; the
		// header is repainted here so the triangle moves.
		getTableHeader().repaint();
	}
	
	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}
	
	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
	}
	
	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
	}
	
	class SortingRenderer extends LabelTableCellRenderer {
		private static final long serialVersionUID = -1L;
		/**
		 * Pixel gap between the header text and the triangle. getMinHeaderWidth uses it too.
		 */
		final static int iconGapText = 5;
		public SortingRenderer() {
			super( "TableHeader.cellBorder" );
		}
		
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column
		) {
			JTableHeader header = table.getTableHeader();
			if( header != null ) {
				setForeground( header.getForeground() );
				setBackground( header.getBackground() );
				setFont( header.getFont() );
			}
			
			// getSortKey holds a model index, so the view column is converted before comparing.
			if( table.convertColumnIndexToModel( column ) == model.getSortKey() ) {
				this.setIconTextGap( iconGapText );
				// LEADING puts the text before the icon, so the triangle follows the column name.
				this.setHorizontalTextPosition( SwingConstants.LEADING );
				FontMetrics fm = getFontMetrics( getFont() );
				setIcon( 
					new Triangle( ! model.isSortAscending(), fm.getAscent() )
				);
			} else {
				setHorizontalTextPosition( SwingConstants.CENTER );
				setIcon( null );
			}
			// A null header value shows as empty text.
			setText( (value ==null) ? "" : value.toString() );
	        setBorder( unselected_border );
	
	        return this;
		}
		
	}

	class MyTableCellRenderer extends LabelTableCellRenderer {

		private static final long serialVersionUID = -1868712117284160495L;

		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column
		) {
			// Alignment is set before the superclass configures the label, and it is looked up by
			// model index so reordered columns keep their own alignment.
			this.setHorizontalAlignment( model.getHorizontalAlignment( table.convertColumnIndexToModel( column ) ) );
			return super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column
			);
		}

	}

}
