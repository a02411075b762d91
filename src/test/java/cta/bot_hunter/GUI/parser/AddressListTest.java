package cta.bot_hunter.GUI.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.GuiTestSupport;
import cta.bot_hunter.GUI.SharedProperties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Address lists: counts, the address shown, the tool tip and the order. */
public class AddressListTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Class.forName(GuiTestSupport.class.getName());
        // No name lookups: addresses are shown as they are.
        SharedProperties.getInstance().setProperty("prof_enabrev", "false");
    }

    static AddressList list(final String text) throws Exception {
        return new AddressList(text);
    }

    @Test
    public void showsTheMostFrequentAddress() throws Exception {
        assertEquals("192.0.2.8 (3)", list("192.0.2.7(1), 192.0.2.8(3),192.0.2.9").toString());
        // A tie keeps the first; a count of 1 (or none that parses) shows no count.
        assertEquals("192.0.2.9 (2)", list("192.0.2.9 (2), 192.0.2.7(2)").toString());
        assertEquals("2001:db8:0:0:0:0:0:1", list("2001:db8::1(<unobserved>)").toString());
        // An empty list shows nothing.
        assertEquals("", list("").toString());
    }

    @Test
    public void tipListsAllUnlessItRepeatsTheCell() throws Exception {
        assertEquals("192.0.2.7; 192.0.2.8 (3)", list("192.0.2.7(1), 192.0.2.8(3)").tipText());
        assertNull(list("192.0.2.7(1)").tipText());
    }

    @Test
    public void orderByAddressBytesThenCountThenLength() throws Exception {
        // Bytes compare unsigned: 200 after 10.
        assertTrue(list("10.0.0.200").compareTo(list("10.0.0.10")) > 0);
        assertTrue(list("192.0.2.7").compareTo(list("2001:db8::1")) < 0);
        assertTrue(list("192.0.2.7(1)").compareTo(list("192.0.2.7(2)")) < 0);
        assertTrue(list("192.0.2.7, 192.0.2.8").compareTo(list("192.0.2.7")) > 0);
        assertEquals(0, list("192.0.2.7(2), 10.0.0.1").compareTo(list("192.0.2.7 (2),10.0.0.1")));
    }
}
