/*
 * Tests OutputKeys in four roles: as a lookup from exact field-name text to a key, as a per-key
 * parser that returns null for text it cannot read, as a formatter driven by the shared
 * preferences, and as a null-aware comparator. setUp fixes the default locale and time zone and
 * turns address name lookup off, so parsed and formatted values do not depend on the machine
 * running the test. The date parser is also run from four threads at once, to show that concurrent
 * readers each get the correct result.
 */
package cta.bot_hunter.GUI.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/** Profile field keys: matching, parsing, display formats and ordering. */
public class OutputKeysTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Class.forName forces GuiTestSupport's static initialisation to run before any preference
        // is set.
        Class.forName(GuiTestSupport.class.getName());
        // The date patterns parse and format in the default locale and zone, so both are pinned to
        // keep the expected strings fixed.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SharedProperties.getInstance().setProperty("prof_enabrev", "false");
    }

    @Test
    public void keysMatchExactly() {
        // Matching is exact: "Gen Time" without the dot, lower-case "score" and the column title
        // "Pos" all return null.
        assertSame(OutputKeys.gen_time, OutputKeys.KeyMatch("Gen. Time"));
        assertSame(OutputKeys.c_and_c, OutputKeys.KeyMatch("C & C List"));
        assertNull(OutputKeys.KeyMatch("Gen Time"));
        assertNull(OutputKeys.KeyMatch("score"));
        assertNull(OutputKeys.KeyMatch("Pos"));
    }

    @Test
    public void valuesParseByType() {
        // The leading number is read and the text after it is ignored; text with no leading number
        // gives null.
        assertEquals(0.125f, OutputKeys.score.parse_value("0.125 hex:3e00"));
        assertNull(OutputKeys.score.parse_value("n/a"));
        assertEquals(new Date(1797588120000L),
                     OutputKeys.gen_time.parse_value("12/18/2026 10:02:00.000 UTC"));
        // Milliseconds and the zone are required.
        assertNull(OutputKeys.gen_time.parse_value("12/18/2026 10:02:00"));
        // An "<unobserved>" address gives null, and an "(<unobserved>)" count is dropped from the
        // displayed address.
        assertNull(OutputKeys.resource.parse_value("<unobserved>"));
        assertEquals("192.0.2.7", OutputKeys.resource.parse_value("192.0.2.7(<unobserved>)").toString());
        // index is never parsed.
        assertNull(OutputKeys.index.parse_value("3"));
    }

    /** Several readers (the batch tab and prior tabs) parse dates at once. */
    @Test
    public void datesParseOnSeveralThreadsAtOnce() throws Exception {
        final Date expected = new Date(1797588120000L);
        // The list is synchronized because all four reader threads may add to it at the same time.
        final List<Object> wrong = Collections.synchronizedList(new ArrayList<Object>());
        final Thread[] readers = new Thread[4];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = new Thread(() -> {
                    // Each thread parses 2000 times, 8000 in all, and every result that is not
                    // equal to the expected Date is collected.
                    for (int n = 0; n < 2000; n++) {
                        final Object parsed =
                            OutputKeys.gen_time.parse_value("12/18/2026 10:02:00.000 UTC");
                        if (!expected.equals(parsed))
                            wrong.add(parsed);
                    }
                });
            readers[i].start();
        }
        for (final Thread reader : readers)
            reader.join();
        // The failure message reports how many of the 8000 parses came back wrong.
        assertTrue(wrong.size() + " dates read wrong", wrong.isEmpty());
    }

    @Test
    public void formatsFollowThePreferences() {
        // Scores are shown with two decimals, so 1.049 rounds to "1.05"; a null score formats as
        // an empty string.
        assertEquals("1.05", OutputKeys.score.format(1.049f));
        assertEquals("", OutputKeys.score.format(null));
        final Date d = new Date(1797588120000L);
        assertEquals("12/18/2026 10:02:00", OutputKeys.report_end.format(d));
        // The new prof_timefmt pattern takes effect for both date keys once UpdateNotify has been
        // called.
        SharedProperties.getInstance().setProperty("prof_timefmt", "yyyy-MM-dd HH:mm");
        SharedProperties.UpdateNotify();
        assertEquals("2026-12-18 10:02", OutputKeys.report_end.format(d));
        // prototypeValue follows the current time format, so its length equals the length of a
        // value formatted with that pattern.
        assertEquals("2026-12-18 10:02".length(), OutputKeys.gen_time.prototypeValue().length());
    }

    @Test
    public void compareFieldsOrdersNullsFirst() throws Exception {
        final OutputKeys k = OutputKeys.score;
        // Null sorts before any value, two nulls are equal, and values of the same type compare by
        // their natural order.
        assertTrue(k.compareFields(null, 1f) < 0);
        assertTrue(k.compareFields(1f, null) > 0);
        assertEquals(0, k.compareFields(null, null));
        assertTrue(k.compareFields(0.5f, 1f) < 0);
        assertTrue(OutputKeys.gen_time.compareFields(new Date(2), new Date(1)) > 0);
        assertTrue(OutputKeys.infector.compareFields(new AddressList("10.0.0.9"),
                                                     new AddressList("10.0.0.10")) < 0);
        // Values of different types sort by class name: java.lang.Float before java.util.Date.
        assertTrue(k.compareFields(1f, new Date(0)) < 0);
    }
}
