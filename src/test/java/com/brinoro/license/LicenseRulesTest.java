package com.brinoro.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ideit.util.IPSet;
import com.ideit.util.LongSet;
import com.ideit.util.VersionRange;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The licence the naming server runs on, and the rules of the sets that LicenseHandler checks. */
class LicenseRulesTest {
    @Test
    void withoutLicenceFileTheDemoLicenceIsGiven() {
        LicenseInfo info = LicenseHandler.readAndCheckLicense("4.0", "127.0.0.1", 1099);
        assertTrue(info.isFree());
        assertEquals("BrinoRo Free", info.getProduct());
        // Without a file the free licence allows 10 threads, and its message names the resource
        // path it tried to read.
        assertEquals(10, info.getNumThreads());
        assertEquals("Could not read the license file /resources/brinoro.license\nRunning BrinoRo Free instead.",
            info.getErrorMessage());
    }

    @Test
    void setsParseWildcardsAndRanges() {
        LicenseInfo info = new LicenseInfo("BrinoRo Enterprise", new VersionRange("4.*"), "n", "o", new Date(),
            new Date(), new IPSet("10.0.*.1-20, 127.0.0.1"), new LongSet("1099,2000-2010"), 10, "");
        assertTrue(info.getIpSet().inSet("10.0.7.20"));
        assertTrue(info.getIpSet().inSet("127.0.0.1"));
        assertFalse(info.getIpSet().inSet("10.0.7.21"));
        assertFalse(info.getIpSet().inSet("::1"));
        // "1099,2000-2010" holds 2005 inside the range but not 1098, which lies just below the
        // single value 1099.
        assertTrue(info.getNamingPort().inSet(2005));
        assertFalse(info.getNamingPort().inSet(1098));
        assertTrue(info.getVersion().inRange("4.0"));
        assertFalse(info.getVersion().inRange("3.9"));
        // A version that is not numeric is simply out of range rather than an error, unlike a
        // malformed range spec below.
        assertFalse(info.getVersion().inRange("x"));
        assertTrue(new VersionRange("2.2-4.*").inRange("3.1"));
        assertFalse(new VersionRange("2.2-3.*").inRange("4.0"));
        assertTrue(new IPSet("*.*.*.*").inSet("192.168.1.1"));
        assertTrue(new LongSet("*").inSet(1));
        assertEquals("4.*", info.getVersion().toString());
    }

    @Test
    void badSpecsAreIllegalArguments() {
        // Each spec is malformed in a different way: null, three octets, an octet over 255, a
        // range end that is not a number, an end below its start, and a version part that is not
        // numeric.
        assertThrows(IllegalArgumentException.class, () -> new IPSet(null));
        assertThrows(IllegalArgumentException.class, () -> new IPSet("10.0.0"));
        assertThrows(IllegalArgumentException.class, () -> new IPSet("10.0.0.256"));
        assertThrows(IllegalArgumentException.class, () -> new LongSet("12-x"));
        assertThrows(IllegalArgumentException.class, () -> new LongSet("20-10"));
        assertThrows(IllegalArgumentException.class, () -> new VersionRange("4.a"));
    }
}
