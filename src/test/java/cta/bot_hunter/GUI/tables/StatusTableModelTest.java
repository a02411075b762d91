package cta.bot_hunter.GUI.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.parser.BHStatus;
import cta.bot_hunter.GUI.parser.StatusCode;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The Status table's rules, fed as the status answer is, through BHStatus: rows hidden while
 * their value has nothing to show, equal rows suppressed, the row order moved and kept, and the
 * retry warning; BHStatus's refusals of malformed answers.
 */
public class StatusTableModelTest {

    private StatusTableModel model;

    /** A model with the first order (GuiTestSupport loads the program's classes in order). */
    @Before
    public void fresh() {
        GuiTestSupport.dialogs.clear();
        SharedProperties.getInstance().remove("status.row.order");
        model = new StatusTableModel();
    }

    private boolean answer(final String... pairs) throws Exception {
        return answer(model, pairs);
    }

    /** One status answer ("code=value" pairs) parsed into the model on the event thread. */
    private static boolean answer(final StatusTableModel m, final String... pairs)
        throws Exception {
        final StringBuilder names = new StringBuilder();
        final StringBuilder values = new StringBuilder();
        for (final String pair : pairs) {
            names.append(names.length() > 0 ? ";" : "").append(pair.split("=")[0]);
            values.append(values.length() > 0 ? ";" : "").append(pair.split("=", 2)[1]);
        }
        return GuiTestSupport.onEdt(() -> BHStatus.parseContent(
            new String[] {names.toString(), values.toString()}, ";", m));
    }

    private static List<String> rows(final StatusTableModel m) {
        final List<String> rows = new ArrayList<String>();
        for (int row = 0; row < m.getRowCount(); row++)
            rows.add(m.getValueAt(row, 0) + "=" + m.getValueAt(row, 1));
        return rows;
    }

    @Test
    public void hiddenAndSuppressedRows() throws Exception {
        assertTrue(answer("date=d1", "command_retries=0", "command_retry_last=none",
                          "input_records=5", "text_profiles=2", "bh_prof_out=2",
                          "nq_count_request=3", "nq_count_response=3", "memory=1536"));
        assertEquals(Arrays.asList("Last status=d1", "Memory usage=1.5 KB", "Lines read=5",
                                   "Local bot profiles=2", "NetQuery responses=3"), rows(model));
        assertTrue(answer("date=d2", "command_retries=2", "input_records=6", "text_profiles=2",
                          "bh_prof_out=3", "elapsed=90061000"));
        assertEquals(Arrays.asList("Last status=d2", "Elapsed=1 01:01:01",
                                   "Command retries=*** 2 ***", "Lines read=6",
                                   "Local bot profiles=2", "Bot messages=3"), rows(model));
    }

    @Test
    public void movedRowsKeepTheirPlace() throws Exception {
        answer("date=d", "input_records=1", "parsed_records=1", "text_profiles=0");
        GuiTestSupport.onEdt(() -> {
                model.moveRows(3, new int[] {0, 1}); // after the last row
                model.moveRows(3, new int[] {3});    // onto itself: to the top
                return null;
            });
        final List<String> moved = Arrays.asList("Lines read=1", "Lines parsed=1",
                                                 "Local bot profiles=0", "Last status=d");
        assertEquals(moved, rows(model));
        answer("date=d", "input_records=1", "parsed_records=1", "text_profiles=0");
        assertEquals(moved, rows(model));
        final StatusTableModel next = new StatusTableModel(); // reads the order kept
        answer(next, "date=d", "input_records=1", "parsed_records=1", "text_profiles=0");
        assertEquals(moved, rows(next));

        // A code saved by an earlier version and no longer known is skipped.
        SharedProperties.getInstance().setProperty("status.row.order",
            "input_records,text_profiles,retired_code,date");
        final StatusTableModel older = new StatusTableModel();
        answer(older, "date=d", "input_records=1", "text_profiles=0");
        assertEquals(Arrays.asList("Lines read=1", "Local bot profiles=0", "Last status=d"),
                     rows(older));
    }

    /** Error while the retry count moves; warning once lines are parsed again after a retry. */
    @Test
    public void retryWarning() throws Exception {
        final String[][] rounds = {{"1", "10"}, {"1", "20"}, {"1", "20"}, {"2", "30"}, {"2", "30"}};
        final TableCellLook[] looks = {TableCellLook.error, TableCellLook.warning,
                                       TableCellLook.warning, TableCellLook.error,
                                       TableCellLook.error};
        for (int i = 0; i < rounds.length; i++) {
            answer("command_retries=" + rounds[i][0], "parsed_records=" + rounds[i][1]);
            assertEquals("round " + i, looks[i],
                         model.getValue(StatusCode.command_retries).get_look());
        }
    }

    @Test
    public void malformedAnswersChangeNothing() throws Exception {
        assertFalse(BHStatus.parseContent("date;input_records", "d", ";", model));
        assertFalse(BHStatus.parseContent(new String[] {"date"}, ";", model));
        final File file = new File("target/status-one-line.txt");
        file.getParentFile().mkdirs();
        final FileWriter out = new FileWriter(file);
        out.write("date;input_records\n");
        out.close();
        assertFalse(BHStatus.parseFile(file, ";", model));
        assertEquals(null, model.getData(StatusCode.date));
        // a delimiter within the last value stays in it
        assertTrue(answer("date=d", "author_id={0x1a;0x2b}"));
        assertEquals("{0x1a;0x2b}", model.getData(StatusCode.author_id));
    }
}
