package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import cta.bot_hunter.GUI.parser.OutputKeys;
import cta.bot_hunter.GUI.tables.PrefsTable;
import cta.bot_hunter.GUI.tables.TextAreaRenderer;

/**
 * J13: File > Preferences... shows a tab per category with each preference's description,
 * default and current value; a value edited with its editor applies at once and is kept in the
 * shared properties, and a tab closed before no longer hears it; Reset to Defaults and Wrap lines.
 */
public class PreferencesTest {

    private static PrefsTable table(final JTabbedPane tabs, final int tab) {
        return GuiTestSupport.find(tabs.getComponentAt(tab), PrefsTable.class);
    }

    private static int row(final PrefsTable table, final PrefsCode code) {
        for (int row = 0; row < table.getRowCount(); row++)
            if (code.name().equals(table.getValueAt(row, 0)))
                return row;
        throw new AssertionError(code + " not listed");
    }

    @Test
    public void editsApplyAtOnceAndReset() throws Exception {
        final ConfigFrame frame = GuiTestSupport.open(GuiTestSupport.makeConfig(
            new File("target/prefs/live"), GuiTestSupport.baseKeys(2)));
        GuiTestSupport.onEdt(() -> { // a tab closed before: its table must not hear the change
                frame.getModePanel().getInputTabs().openTab("target/prefs/closed.alerts");
                GuiTestSupport.button(frame.getModePanel().getInputTabs(), "Close Tab").doClick();
                return null;
            });
        OpenConfigurationTest.click(frame, "Preferences…");
        final JTabbedPane tabs = GuiTestSupport.onEdt(() -> {
                for (final Window w : frame.getOwnedWindows())
                    if (w instanceof PrefsDialog && w.isShowing())
                        return GuiTestSupport.find(w, JTabbedPane.class);
                return null;
            });
        assertNotNull(tabs);
        final AbstractButton stderr = GuiTestSupport.button(frame.getToolbarPanel(),
                                                            "show snort stderr");
        GuiTestSupport.onEdt(() -> {
                assertEquals(Arrays.asList("Profile", "Toolbar", "Visual", "Misc"), Arrays.asList(
                    tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3)));
                final PrefsTable toolbar = table(tabs, 1);
                final int row = row(toolbar, PrefsCode.tb_snort_stderr);
                assertEquals(PrefsCode.tb_snort_stderr.getDescription(), toolbar.getValueAt(row, 1));
                assertEquals("true", toolbar.getValueAt(row, 2));
                assertEquals("true", toolbar.getValueAt(row, 3));
                assertTrue(stderr.getParent() == frame.getToolbarPanel());

                // The true/false editor: a click toggles; the ended edit applies to the toolbar.
                toolbar.editCellAt(row, 3);
                ((AbstractButton) toolbar.getEditorComponent()).doClick();
                toolbar.getCellEditor().stopCellEditing();
                assertEquals("false", toolbar.getValueAt(row, 3));
                assertNull(stderr.getParent());

                // A time format typed in applies to the profile tables.
                final PrefsTable profile = table(tabs, 0);
                profile.editCellAt(row(profile, PrefsCode.prof_timefmt), 3);
                ((JTextField) profile.getEditorComponent()).setText("yyyy-MM-dd");
                profile.getCellEditor().stopCellEditing();
                assertEquals("yyyy-MM-dd", OutputKeys.dateShowFormat.toPattern());
                assertTrue(SharedProperties.getInstance().containsKey("prof_timefmt"));

                // Reset to Defaults resets the shown tab.
                tabs.setSelectedIndex(1);
                GuiTestSupport.button(tabs.getParent(), "Reset to Defaults").doClick();
                assertEquals("true", toolbar.getValueAt(row, 3));
                assertTrue(stderr.getParent() == frame.getToolbarPanel());
                assertEquals("yyyy-MM-dd", PrefsCode.prof_timefmt.getCurrent());

                // Wrap lines, on at first, turned off.
                final TextAreaRenderer names = (TextAreaRenderer) profile.getColumnModel()
                    .getColumn(1).getCellRenderer();
                assertTrue(names.getLineWrap());
                GuiTestSupport.button(tabs.getParent(), "Wrap lines").doClick();
                assertFalse(names.getLineWrap());
                return null;
            });
    }
}
