package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Fingerprint: the short name of a configuration's remembered-properties file. */
public class FingerprintTest {

    @Test
    public void sumsCharacterGroups() {
        // One character per group of ceil(length / digits) characters, their sum modulo 36.
        assertEquals("Z01", Fingerprint.compute("abc", 8));
        assertEquals("PT", Fingerprint.compute("abcd", 2)); // 97+98=195 -> P, 99+100=199 -> T
        assertEquals(7, Fingerprint.compute("/home/user/configs/a1", 8).length());
        assertEquals(8, Fingerprint.compute("/home/user/configs/alpha", 8).length());
        assertEquals("", Fingerprint.compute("", 8));
        assertNotEquals(Fingerprint.compute("/cfg/alpha", 8), Fingerprint.compute("/cfg/beta", 8));
    }
}
