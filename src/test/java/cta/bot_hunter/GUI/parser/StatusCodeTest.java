/*
 * Calls format on single StatusCode constants with sample raw strings and checks the text shown,
 * where a null result means that status row is hidden. Counts, elapsed times, memory sizes and
 * text values each follow their own rules, traced here sample by sample, and two codes are also
 * checked for their default cell look.
 */
package cta.bot_hunter.GUI.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cta.bot_hunter.GUI.tables.TableCellLook;

import org.junit.Test;

/** How each status figure is shown; null hides its row. */
public class StatusCodeTest {

    @Test
    public void countsHideZeroAndFlagProblems() {
        // Retry counts hide zero and unreadable text and wrap a positive count in stars; lost
        // behaves the same way.
        assertNull(StatusCode.command_retries.format("0"));
        assertNull(StatusCode.command_retries.format("x"));
        assertEquals("*** 3 ***", StatusCode.command_retries.format("3"));
        assertEquals("*** 1 ***", StatusCode.lost.format("1"));
        // Among plain counts, a queued value of -1 is hidden, restarts show as is, and
        // text_profiles shows even zero.
        assertNull(StatusCode.queued.format("-1"));
        assertEquals("2", StatusCode.command_restarts.format("2"));
        assertEquals("0", StatusCode.text_profiles.format("0"));
        assertEquals(TableCellLook.error, StatusCode.command_retries.default_look);
        assertEquals(TableCellLook.warning, StatusCode.nq_count_request.default_look);
    }

    @Test
    public void timesAndMemory() {
        // Elapsed is in milliseconds and truncates to whole seconds: 59999 gives 59 s. 90061000 is
        // 86400000 + 3600000 + 60000 + 1000, which is 1 day 01:01:01. Text that is not a number
        // gives "".
        assertEquals("00:00:59", StatusCode.elapsed.format("59999"));
        assertEquals("1 01:01:01", StatusCode.elapsed.format("90061000"));
        assertEquals("", StatusCode.elapsed.format("soon"));
        assertEquals("", StatusCode.date.format(null));
        // Memory divides by 1024 per unit and shows one decimal: 1536 is 1.5 KB, 3145728 is 3 ×
        // 1048576, so 3.0 MB, and values below 1024 stay in bytes.
        assertEquals("512.0 bytes", StatusCode.memory.format("512"));
        assertEquals("1.5 KB", StatusCode.memory.format("1536"));
        assertEquals("3.0 MB", StatusCode.memory.format("3145728"));
        assertEquals("", StatusCode.memory.format("lots"));
    }

    @Test
    public void texts() {
        assertNull(StatusCode.command_retry_last.format("none"));
        assertNull(StatusCode.failure.format(""));
        // "TRUE" shows as connected, "yes" as disconnected, and null hides the row.
        assertEquals("connected", StatusCode.connected.format("TRUE"));
        assertEquals("disconnected", StatusCode.connected.format("yes"));
        assertNull(StatusCode.connected.format(null));
        // The author id drops the braces and the 0x prefixes and joins the hex bytes; braces
        // holding only white space hide the row.
        assertEquals("1a2b", StatusCode.author_id.format("{0x1a 0x2b}"));
        assertNull(StatusCode.author_id.format("{ }"));
    }
}
