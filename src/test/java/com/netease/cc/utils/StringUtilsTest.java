/*
 * Pins down StringUtils helpers that other code relies on. It covers version normalization that
 * orders versions numerically, a length count that agrees with concat when some parts are null,
 * and number parsing with fallbacks. It also covers the address and blank checks and the two JSON
 * parsers.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /**
     * Plain string order puts "1.10" below "1.9", because '1' sorts before '9'. Normalization must
     * reverse that.
     */
    @Test
    public void normalizedVersionsCompareInVersionOrder() {
        // OnlineDataManager downloads a file only when its version compares greater this way.
        assertTrue(StringUtils.normalizeVersion("1.10").compareTo(StringUtils.normalizeVersion("1.9")) > 0);
        // A longer version with the same prefix, "2.0.1" against "2.0", must sort after the
        // shorter one.
        assertTrue(StringUtils.normalizeVersion("2.0.1").compareTo(StringUtils.normalizeVersion("2.0")) > 0);
        assertEquals(0, StringUtils.normalizeVersion("3.2").compareTo(StringUtils.normalizeVersion("3.2")));
    }

    @Test
    public void totalLengthMatchesConcatWithNullParts() {
        // Chat messages place their spans at totalLength of the parts concat joined.
        String[] parts = {"[icon] ", null, "昵称", " ：\r\n"};
        // Null parts count as zero length, so the parts give 7 + 0 + 2 + 4 = 13, which is the
        // length of the joined text checked next.
        assertEquals(StringUtils.concat(parts).length(), StringUtils.totalLength(parts));
        assertEquals("[icon] 昵称 ：\r\n", StringUtils.concat(parts));
    }

    @Test
    public void numbersParseWithFallbacks() {
        assertEquals(12345, StringUtils.toInt(" 12345 "));
        // Any non-digit character makes the one-argument form fall back to 0; surrounding spaces
        // alone do not.
        assertEquals(0, StringUtils.toInt("12a"));
        assertEquals(-1, StringUtils.toInt(null, -1));
        // JsonData sends only plain digit keys as numbers.
        assertTrue(StringUtils.isNumeric("123"));
        // Signs and decimal points are rejected, so only unsigned digit strings count as numeric.
        assertFalse(StringUtils.isNumeric("-1"));
        assertFalse(StringUtils.isNumeric("1.5"));
    }

    @Test
    public void textChecksUsedBySettingsAndLogin() {
        assertTrue(StringUtils.isIpAddress("127.0.0.1"));
        assertFalse(StringUtils.isIpAddress("256.1.1.1"));
        assertTrue(StringUtils.isPhoneNumber("13812341234"));
        assertTrue(StringUtils.isEmailAddress("anchor@example.com"));
        assertFalse(StringUtils.isEmailAddress("anchor@"));
        assertTrue(StringUtils.isBlank(" \t"));
        // On bad input, toJsonObject still returns an object while parseJsonObject returns null,
        // so a caller picks between them by how it wants failure reported.
        assertNotNull(StringUtils.toJsonObject("not json"));
        assertNull(StringUtils.parseJsonObject("not json"));
    }
}
