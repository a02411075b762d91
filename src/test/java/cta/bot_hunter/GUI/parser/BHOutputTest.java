/*
 * Runs BHOutput over in-memory text, reading through a line-supplier lambda into a fresh
 * ProfileTableModel. Once the worker reports done, the test checks how lines become profiles:
 * which separator lines close a profile, when a trailing profile with no separator is kept, and
 * which lines set typed fields rather than staying only in the raw body. One ConfigFrame, built on
 * the event thread, is shared by every parse. The index-up sort keeps rows in parse order, so
 * getProfile(n) is the nth profile read.
 */
package cta.bot_hunter.GUI.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.tables.ProfileTableModel;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The profile parser's rules: separators, the trailing profile, unknown keys and bad values. */
public class BHOutputTest {

    private static ConfigFrame frame;

    @BeforeClass
    public static void setUp() throws Exception {
        // BHOutput is given this frame, and it is created on the event thread like any other Swing
        // component.
        frame = GuiTestSupport.onEdt(() -> new ConfigFrame());
        // Sorting by index ascending makes row n the nth profile parsed, which is what every
        // getProfile call below relies on.
        SharedProperties.getInstance().setProperty("prof_sorting", "index:up");
    }

    /** Parses the text as BHOutput does for a tab; the model, in input order. */
    static ProfileTableModel parse(final String text) throws Exception {
        final BufferedReader in = new BufferedReader(new StringReader(text));
        final ProfileTableModel model = new ProfileTableModel();
        // BufferedReader.readLine returns null once the text is used up, and that is the end of
        // input the worker sees.
        final BHOutput worker = new BHOutput(frame, () -> in.readLine(), model, "test");
        worker.start();
        // The worker runs on its own after start, so the test polls isDone for up to 5 s before
        // reading the model.
        GuiTestSupport.waitFor("the parse", 5000, () -> worker.isDone());
        return GuiTestSupport.onEdt(() -> model);
    }

    @Test
    public void separatorsCloseProfiles() throws Exception {
        // The first two separators have white space around the word and the second is also padded
        // with spaces; both close a profile. "====SEPARATOR====" has no white space around the
        // word, so it becomes a body line of the third profile, which the final separator then
        // closes.
        final ProfileTableModel m = parse("Score: 1.5\nInfected Target: 10.0.0.5\n==== SEPARATOR ====\n"
                                          + "Score: 0.5\n  = SEPARATOR =  \n"
                                          + "====SEPARATOR====\nScore: 0.25\n=== SEPARATOR ===\n");
        assertEquals(3, m.getRowCount());
        // The body keeps the profile's own lines, newlines included, and leaves out the separator
        // that closed it.
        assertEquals("Score: 1.5\nInfected Target: 10.0.0.5\n", m.getProfile(0).get_body());
        // A separator closes a profile whatever its field count.
        assertEquals(1.5f, m.getProfile(0).getObject(OutputKeys.score));
        assertEquals(0.5f, m.getProfile(1).getObject(OutputKeys.score));
        // Without white space around the word it is an ordinary line.
        assertEquals("====SEPARATOR====\nScore: 0.25\n", m.getProfile(2).get_body());
        // Indexes are assigned in parse order, starting at 1, so the third profile gets 3.
        assertEquals(3, m.getProfile(2).getInt(OutputKeys.index));
    }

    @Test
    public void trailingProfileNeedsMoreThanThreeFields() throws Exception {
        // The head is one profile of one field closed by a separator, then three fields with no
        // separator after them. Three trailing fields are dropped, giving one row; adding a fourth
        // field keeps the trailing profile, giving two rows.
        final String head = "Score: 1\n==== SEPARATOR ====\nScore: 2\nInfected Target: 10.0.0.5\n"
            + "Infector List: 192.0.2.7(2)\n";
        assertEquals(1, parse(head).getRowCount());
        final ProfileTableModel m = parse(head + "Egg Source List: 192.0.2.8\n");
        assertEquals(2, m.getRowCount());
        assertEquals(2f, m.getProfile(1).getObject(OutputKeys.score));
        // num_fields also counts the index, so four parsed fields give 5.
        assertEquals(5, m.getProfile(1).num_fields()); // four and the index
    }

    @Test
    public void unknownKeysAndBadValuesStayInTheBodyOnly() throws Exception {
        // Traced line by line: "Score: 0.5 hex:ff" yields 0.5 because the trailing text is
        // ignored. Lower-case "score", "Colour" and the line with no colon set nothing.
        // "<unobserved>" gives a null infector. "Observed Start" sets no report_start. The
        // millisecond-and-zone "Report End" line parses, and so does the C & C list.
        final String text = "Score: 0.5 hex:ff\nscore: 9\nColour: blue\nno colon here\n"
            + "Infector List: <unobserved>\nObserved Start: 12/18/2026 10:00:00 UTC\n"
            + "Report End: 12/18/2026 10:02:00.000 UTC\nC & C List: 198.51.100.3(4)\n";
        final BotProfile p = parse(text + "==== SEPARATOR ====\n").getProfile(0);
        assertEquals(text, p.get_body());
        assertEquals(0.5f, p.getObject(OutputKeys.score));
        assertNull(p.getObject(OutputKeys.infector));
        assertNull(p.getObject(OutputKeys.report_start));
        // The address list shows its count in parentheses after the address.
        assertEquals(new Date(1797588120000L), p.getObject(OutputKeys.report_end));
        assertEquals("198.51.100.3 (4)", p.getObject(OutputKeys.c_and_c).toString());
        // score, report_end, c_and_c and the index
        assertEquals(4, p.num_fields());

        // A score that is not a number leaves the field null, but the profile is still formed and
        // closed by the separator.
        assertNull(parse("Score: high\nInfected Target: 10.0.0.5\n==== SEPARATOR ====\n")
                   .getProfile(0).getObject(OutputKeys.score));
    }
}
