/*
 * Checks that a run of QuitTest's child session, ended with "quit", leaves choices that the next
 * opening of the same configuration restores. Here the child uses the test's own user.home,
 * because the frame opened afterwards in this JVM loads its saved properties from there. Each
 * restored value is compared on the EDT with what Session set: bounds, spinner 7, unit "hours"
 * (Session picked index 1), divider 400, the prior run as a menu button, and sort key 1. The
 * drawer is checked last by polling, since its window may become visible after the frame opens.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;

import org.junit.Test;

import cta.bot_hunter.GUI.panels.DrawerWindow;
import cta.bot_hunter.GUI.tables.ProfileTableModel;

/**
 * J17: the window bounds and the configuration's choices made in one run of the program (a
 * child JVM) come back when the configuration is opened in the next.
 */
public class RememberTest {

    @Test
    public void restoresBoundsAndChoices() throws Exception {
        final File dir = QuitTest.config("remember");
        assertEquals(0, QuitTest.session(dir, System.getProperty("user.home"), "quit"));

        final ConfigFrame frame = GuiTestSupport.open(dir);
        final String prior = new File(dir, "profiles_run1.txt").getPath();
        GuiTestSupport.onEdt(() -> {
                assertEquals(new Rectangle(40, 50, 900, 700), frame.getBounds());
                assertEquals(7, GuiTestSupport.find(frame.getToolbarPanel(), JSpinner.class)
                             .getValue());
                assertEquals("hours", GuiTestSupport.find(frame.getToolbarPanel(), JComboBox.class)
                             .getSelectedItem().toString());
                assertEquals(400, GuiTestSupport.find(frame.getModePanel(), JSplitPane.class)
                             .getDividerLocation());
                // The prior run is found as a button whose text is its full path.
                assertTrue(GuiTestSupport.button(frame.getRootPane().getJMenuBar(), prior) != null);
                assertEquals(1, ((ProfileTableModel) QuitTest.profileTable(frame).getModel())
                             .getSortKey());
                return null;
            });
        // Polls for up to 5 s. Each poll scans every AWT window on the EDT for a visible
        // DrawerWindow.
        GuiTestSupport.waitFor("the open drawer", 5000, () -> GuiTestSupport.onEdt(() -> {
                for (final java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof DrawerWindow && w.isVisible())
                        return true;
                return false;
            }));
    }
}
