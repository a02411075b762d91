/*
 * Drives one prior-run tab end to end on the Swing event thread. It writes a three-profile file
 * into a live config directory, opens it in a ConfigFrame and then checks several things: the
 * table's column titles, the header-click sort cycle, the detail text for the selected row, that a
 * double click opens just one profile window, and that a moved split divider is saved and reused
 * by the next tab. The helpers positions and click do all their table reads and mouse events
 * inside onEdt, so the test thread never touches Swing directly.
 */
package cta.bot_hunter.GUI.panels;

import static cta.bot_hunter.GUI.GuiTestSupport.find;
import static cta.bot_hunter.GUI.GuiTestSupport.onEdt;
import static cta.bot_hunter.GUI.GuiTestSupport.waitFor;
import static cta.bot_hunter.GUI.actions.BatchOpenPriorTest.profile;
import static cta.bot_hunter.GUI.actions.BatchOpenPriorTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.ProfileFrame;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.actions.BatchOpenPriorTest;
import cta.bot_hunter.GUI.mwa.MWAFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * J9: the profile table of a tab: columns from the preferences, a header click sorting up, down
 * and off, the selected row's text below, one profile window per profile on double click, and the
 * divider position kept.
 */
public class BatchProfileViewerTest {

    /**
     * Joins the first model column of each row with spaces. With prof_columns starting at index,
     * that column is each profile's input position. It reads the model rather than the view, so
     * the string shows the model's own order; rows holding profiles 2, 3 and 1 give "2 3 1".
     */
    static String positions(final JTable table) throws Exception {
        return onEdt(() -> {
                String s = "";
                for (int row = 0; row < table.getRowCount(); row++)
                    s += table.getModel().getValueAt(row, 0) + " ";
                return s.trim();
            });
    }

    /**
     * Posts a single MOUSE_CLICKED with no modifiers at the centre of r, with count 1 for a header
     * click or 2 for a double click. dispatchEvent runs the listeners inside this onEdt call, so
     * the next assertion already sees their effect.
     */
    static void click(final Component c, final Rectangle r, final int count) throws Exception {
        onEdt(() -> {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                               0, r.x + r.width / 2, r.y + r.height / 2, count, false));
                return null;
            });
    }

    @Test
    public void tableSortSelectOpenAndDivider() throws Exception {
        GuiTestSupport.startDialogWatcher();
        // Set before the frame opens, so the tab's table is built with exactly these three
        // columns, titled Pos, Victim IP and Score below.
        SharedProperties.getInstance().setProperty("prof_columns", "index,infected_target,score");
        final File dir = BatchOpenPriorTest.liveConfig("viewer");
        // In file order the scores are 0.60, 1.05 and 0.70, so the profiles get indexes 1, 2 and
        // 3; the default score-down sort then gives "2 3 1".
        final File prior = write(new File(dir, "profiles_1.txt"), profile("0.60", "10.0.0.7")
                                 + profile("1.05", "10.0.0.5") + profile("0.70", "10.0.0.9"));
        final ConfigFrame frame = GuiTestSupport.open(dir);
        final PriorTabs tabs = frame.getModePanel().getPriorTabs();
        onEdt(() -> {
                frame.openPriorRun(prior.getPath());
                return null;
            });
        // The first prior run's tab is read at index 1 here, and the second one at index 2 further
        // down.
        final ProfileViewer viewer = onEdt(() -> ((ProfileTabs.ProfileTab) tabs.getComponentAt(1))
                                           .getProfileViewer());
        final JTable table = find(viewer, JTable.class);
        // Profiles arrive asynchronously after openPriorRun, so the test polls for up to 5 s until
        // all three rows are present.
        waitFor("the profiles", 5000, () -> onEdt(() -> table.getRowCount()) == 3);
        assertEquals("Pos Victim IP Score", onEdt(() -> table.getColumnName(0) + " "
                                                  + table.getColumnName(1) + " " + table.getColumnName(2)));
        // prof_sorting's default: score down.
        assertEquals("2 3 1", positions(table));

        // Three clicks on the Victim IP header cycle the sort. Ascending by address gives .5, .7,
        // .9, which is "2 1 3". Descending gives "3 1 2". The third click turns the header sort
        // off, which returns to the preference order "2 3 1".
        final Rectangle victim = onEdt(() -> table.getTableHeader().getHeaderRect(1));
        click(table.getTableHeader(), victim, 1);
        assertEquals("2 1 3", positions(table));
        click(table.getTableHeader(), victim, 1);
        assertEquals("3 1 2", positions(table));
        click(table.getTableHeader(), victim, 1);
        assertEquals("2 3 1", positions(table));
        // right of the last column: no column, no sort
        final int width = onEdt(() -> table.getColumnModel().getTotalColumnWidth());
        // This point lies 10 pixels past the total column width, so no column is under it and the
        // order must stay as it was.
        click(table.getTableHeader(), new Rectangle(width + 10, victim.y, 2, victim.height), 1);
        assertEquals("2 3 1", positions(table));

        onEdt(() -> {
                // In the default order view row 1 holds profile 3 (score 0.70), so the text area
                // must show that profile's body.
                table.setRowSelectionInterval(1, 1);
                return null;
            });
        assertTrue(onEdt(() -> find(viewer, JTextArea.class).getText())
                   .startsWith("Score: 0.70\nInfected Target: 10.0.0.9\n"));

        final Rectangle row = onEdt(() -> table.getCellRect(1, 0, true));
        // The same row is double-clicked twice, and the check that follows expects one child
        // window, not two.
        click(table, row, 2);
        click(table, row, 2);
        final MWAFrame[] children = onEdt(() -> frame.getChildrenFrames());
        assertEquals(1, children.length);
        assertSame(frame, children[0].getParentFrame());
        // The window title names profile index 3 and its victim address, confirming that the
        // clicked row's profile was the one opened.
        assertEquals("1 - Profile 3: 10.0.0.9", ((ProfileFrame) children[0]).getTitle());

        // A divider moved is kept, and the next tab opens with it.
        final JSplitPane split = find(viewer, JSplitPane.class);
        // Picks a location that differs from the current one, so setting it is a real move that
        // should be persisted.
        final int location = onEdt(() -> split.getDividerLocation()) == 123 ? 124 : 123;
        onEdt(() -> {
                split.setDividerLocation(location);
                return null;
            });
        // Polls for up to 5 s until the viewer's persistence holds the new position under
        // profile.divider.location.
        waitFor("the divider kept", 5000, () -> ("" + location).equals(
                viewer.getPersistence().getProperty("profile.divider.location", null)));
        final File second = write(new File(dir, "profiles_2.txt"), profile("0.60", "10.0.0.7"));
        onEdt(() -> {
                frame.openPriorRun(second.getPath());
                return null;
            });
        final JSplitPane split2 = onEdt(() -> find(tabs.getComponentAt(2), JSplitPane.class));
        // The second tab's divider is compared only once its split pane has a nonzero height, that
        // is, after layout.
        waitFor("the second tab laid out", 5000, () -> onEdt(() -> split2.getHeight()) > 0);
        assertEquals(location, (int) onEdt(() -> split2.getDividerLocation()));
    }
}
