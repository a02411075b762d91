/*
 * Builds ProfileTableModels directly from BotProfiles that carry a score and a victim address. It
 * checks how the prof_columns and prof_sorting preferences choose the columns and sort keys, how
 * toggleSorting cycles a column through ascending, descending and off, and that a header sort
 * saved in a model's persistence is picked up by the next model. Every column list here starts
 * with index, which shows each profile's input position, so rows() reads the current order as a
 * string of indexes.
 */
package cta.bot_hunter.GUI.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.parser.AddressList;
import cta.bot_hunter.GUI.parser.BotProfile;
import cta.bot_hunter.GUI.parser.OutputKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Profile table rules: columns and sort keys from the preferences, header sorting, the index. */
public class BatchProfileTableModelTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Class.forName(GuiTestSupport.class.getName());
        SharedProperties.getInstance().setProperty("prof_enabrev", "false");
    }

    static void prefs(final String columns, final String sorting) {
        SharedProperties.getInstance().setProperty("prof_columns", columns);
        SharedProperties.getInstance().setProperty("prof_sorting", sorting);
    }

    /** A model over profiles given as "score target" pairs, in that input order. */
    static ProfileTableModel model(final String... profiles) throws Exception {
        final List<BotProfile> list = new ArrayList<BotProfile>();
        for (final String p : profiles) {
            final String[] parts = p.split(" ");
            final BotProfile bp = new BotProfile();
            bp.set(OutputKeys.score, new Float(parts[0]));
            bp.set(OutputKeys.infected_target, new AddressList(parts[1]));
            list.add(bp);
        }
        final ProfileTableModel m = new ProfileTableModel();
        // Bulk adding gives indexes 1, 2 and so on, in list order.
        m.addProfilesInBulk(list);
        return m;
    }

    /** The index column (the first) of each row. */
    static String rows(final ProfileTableModel m) {
        String s = "";
        for (int row = 0; row < m.getRowCount(); row++)
            s += m.getValueAt(row, 0) + " ";
        return s.trim();
    }

    @Test
    public void preferencesGiveColumnsAndSortKeys() throws Exception {
        // Unknown names are skipped; ties of all keys fall back to the input order.
        prefs("index,bogus,score,infected_target", "infected_target:down,bogus:up,score,score:up");
        // Column list: bogus is skipped, leaving index, score and Victim IP. Sorting by target
        // descending puts the .2 group {2, 3, 4} first, ordered 3 then 2 and 4 by ascending score.
        // The 0.9 tie between 2 and 4 keeps input order. Then {1, 5} follows by ascending score.
        final ProfileTableModel m = model("0.5 10.0.0.1", "0.9 10.0.0.2", "0.1 10.0.0.2",
                                          "0.9 10.0.0.2", "0.7 10.0.0.1");
        assertEquals(3, m.getColumnCount());
        assertEquals("Victim IP", m.getColumnName(2));
        assertEquals("3 2 4 1 5", rows(m));

        prefs("index,score", "score:down");
        // After UpdateNotify the existing model rebuilds its columns and re-sorts: 0.9 (2, 4), 0.7
        // (5), 0.5 (1), 0.1 (3).
        SharedProperties.UpdateNotify();
        assertEquals(2, m.getColumnCount());
        assertEquals("2 4 5 1 3", rows(m));
    }

    @Test
    public void headerTogglesUpDownOffAndIsKept() throws Exception {
        // With an empty sort preference the model keeps input order until a header is toggled.
        prefs("index,score", "");
        final ProfileTableModel m = model("0.5 10.0.0.1", "0.9 10.0.0.2", "0.5 10.0.0.3");
        final Properties kept = new Properties();
        // Attaching kept as the persistence is what lets toggleSorting store the header sort under
        // profile.sort.temp_key.
        m.getPersistence().update(kept);
        m.toggleSorting(1);
        assertTrue(m.isSortAscending());
        // Ascending by score: 0.5 (1), 0.5 (3), then 0.9 (2), with the tie kept in input order.
        assertEquals("1 3 2", rows(m));
        m.toggleSorting(1);
        assertFalse(m.isSortAscending());
        // Descending keeps ties in input order.
        assertEquals("2 1 3", rows(m));
        assertEquals("score", kept.getProperty("profile.sort.temp_key"));

        final ProfileTableModel next = model("0.5 10.0.0.1", "0.9 10.0.0.2");
        next.getPersistence().update(kept);
        // The new model restores the saved sort on the score column, descending. One toggle from
        // descending turns the sort off and returns to input order.
        assertEquals(1, next.getSortKey());
        next.toggleSorting(1);
        assertEquals(-1, next.getSortKey());
        assertEquals("1 2", rows(next));

        // A third toggle on the same column turns sorting off and brings back input order.
        m.toggleSorting(1);
        assertEquals(-1, m.getSortKey());
        assertEquals("1 2 3", rows(m));
        m.toggleSorting(0);
        m.toggleSorting(0);
        // Two toggles on the index column end descending, which reverses input order.
        assertEquals("3 2 1", rows(m));
        m.toggleSorting(1);
        // Toggling a different column than the current one starts again at ascending.
        assertTrue(m.isSortAscending());
    }
}
