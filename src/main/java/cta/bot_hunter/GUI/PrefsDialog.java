package cta.bot_hunter.GUI;

import cta.bot_hunter.GUI.tables.PrefsTable;
import cta.bot_hunter.GUI.tables.PrefsTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

/**
 * The preferences dialog (File &gt; Preferences...): a tab per preference
 * category, each a table of the preferences of that category with their
 * description, default and current value. A value changed in a table is kept
 * in SharedProperties and applied at once through
 * {@link SharedProperties#UpdateNotify()}.
 */
public final class PrefsDialog extends JDialog implements Persistent {

    public static final String version_string =
        "$Id: PrefsDialog.java $";

    private static final long serialVersionUID = 1L;

    private static final int BORDER = 10;

    /** Keeps the column widths of the tables, in the shared properties. */
    private final Persistence persistence = new Persistence(this);

    private final JTabbedPane tabs = new JTabbedPane();

    /** One table per category, in the order of the tabs. */
    private final List<PrefsTable> tables = new ArrayList<PrefsTable>();

    /**
     * Build the (hidden) dialog.
     *
     * @param configFrame owner of the dialog
     */
    public PrefsDialog(final ConfigFrame configFrame) {
        super(configFrame, "Preferences", false);
        getRootPane().setBorder(
            BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));

        // Once an edit has ended, its value is in SharedProperties: apply it.
        final PropertyChangeListener editEnded = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getOldValue() != null && event.getNewValue() == null)
                        SharedProperties.UpdateNotify();
                }
            };

        for (PrefsCats category : PrefsCats.values()) {
            final List<PrefsCode> codes = new ArrayList<PrefsCode>();
            for (PrefsCode code : PrefsCode.values())
                if (code.getCategory() == category)
                    codes.add(code);

            final PrefsTable table =
                new PrefsTable(new PrefsTableModel(category, codes),
                               "prefs." + category + ".col.widths");
            table.addPropertyChangeListener("tableCellEditor", editEnded);
            persistence.addPersistent(table);
            tables.add(table);

            tabs.addTab(category.toString(), null,
                        new JScrollPane(table,
                                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                        category.tool_tip);
        }
        add(tabs, BorderLayout.CENTER);

        // The tables start with wrapping text in their first two columns.
        final JCheckBox wrapBox = new JCheckBox("Wrap lines", true);
        wrapBox.setToolTipText("Wrap long names and descriptions in the tables");
        wrapBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    boolean wrapping = event.getStateChange() == ItemEvent.SELECTED;
                    for (PrefsTable table : tables)
                        table.setWrapLines(wrapping);
                }
            });

        final JButton resetButton = new JButton("Reset to Defaults");
        resetButton.setToolTipText("Set the preferences of this tab back to their defaults");
        resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    final PrefsTable table = tables.get(tabs.getSelectedIndex());
                    stopEditing();
                    ((PrefsTableModel) table.getModel()).resetData();
                    SharedProperties.UpdateNotify();
                }
            });

        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            });

        final JPanel buttons = new JPanel(new BorderLayout());
        buttons.setBorder(BorderFactory.createEmptyBorder(BORDER, 0, 0, 0));
        buttons.add(wrapBox, BorderLayout.WEST);
        final JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        right.add(resetButton);
        right.add(closeButton);
        buttons.add(right, BorderLayout.EAST);
        add(buttons, BorderLayout.SOUTH);

        // Column widths from earlier runs.
        persistence.update(SharedProperties.getInstance());

        setPreferredSize(new Dimension(750, 450));
        pack();
    }

    /**
     * Finish any edit in progress, which keeps and applies its value.
     */
    private void stopEditing() {
        for (PrefsTable table : tables)
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
    }

    /**
     * Shown beside its owner; hiding it (Close, or closing the window) first
     * finishes an edit in progress, which keeps the edited value.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            stopEditing();
        } else if (!isVisible()) {
            // Values may have been changed from another window's dialog.
            for (PrefsTable table : tables)
                table.repaint();
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    /**
     * Nothing of the dialog itself is kept; the tables keep their column
     * widths.
     */
    public void updateFromProperties(Properties properties) {
    }

    public Persistence getPersistence() {
        return persistence;
    }
}
