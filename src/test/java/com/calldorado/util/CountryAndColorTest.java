/*
 * Checks the three country maps in CountryCodes against each other, and ColorBlender's per-channel
 * mix of two ARGB colours.
 */
package com.calldorado.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;

public class CountryAndColorTest {

    @Test
    public void countryLookupsGoBothWays() {
        CountryCodes codes = new CountryCodes();
        assertEquals(Integer.valueOf(44), codes.getIsoToDialCode().get("gb"));
        assertEquals(Integer.valueOf(45), codes.getIsoToDialCode().get("dk"));
        // Keys are lower-case ISO codes and the lookup is case-sensitive.
        assertNull(codes.getIsoToDialCode().get("GB"));
        assertEquals("dk", codes.getCountryNameToCode().get("Denmark"));
        assertEquals("gb", codes.getDialCodeToIso().get(44));
        // A dial code shared by several countries maps back to a single ISO code, here "vi" for 1
        // and "ru" for 7.
        assertEquals("vi", codes.getDialCodeToIso().get(1));
        assertEquals("ru", codes.getDialCodeToIso().get(7));
        // Every country named in the name map must also have a dial code.
        for (String iso : codes.getCountryNameToCode().values()) {
            assertNotNull(iso, codes.getIsoToDialCode().get(iso));
        }
    }

    @Test
    public void colorsBlendPerChannel() {
        int black = Color.argb(0, 0, 0, 0);
        int white = Color.argb(255, 255, 255, 255);
        // Each channel moves from 0 towards 255 by the fraction: 0.5 × 255 = 127.5 gives 128 and
        // 0.25 × 255 = 63.75 gives 64, so the result is rounded, not truncated.
        assertEquals(Color.argb(128, 128, 128, 128), ColorBlender.blendColors(black, white, 0.5f));
        assertEquals(Color.argb(64, 64, 64, 64), ColorBlender.blendColors(black, white, 0.25f));
        assertEquals(black, ColorBlender.blendColors(black, white, 0f));
        assertEquals(white, ColorBlender.blendColors(black, white, 1f));
    }
}
