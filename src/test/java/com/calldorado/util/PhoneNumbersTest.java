/*
 * Checks PhoneNumberUtils and the number helpers in SdkUtils on fixed strings. When a number has
 * no dial code of its own, the SIM country is faked through the shadow TelephonyManager.
 * Splitting, EEA checks and formatting use the number's own +, 00 or bracketed prefix when it has
 * one. The last two tests reach UnansweredCallsQueue through getInstance on every call, so its
 * order, counts and removals are seen as stored.
 */
package com.calldorado.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.calldorado.data.Address;
import com.calldorado.data.Item;
import com.calldorado.data.Phone;
import com.calldorado.data.Search;
import com.calldorado.manual_search.CDOPhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Phone numbers: normalising, validating, splitting, countries, formatting and the unanswered-calls queue. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets the SIM country ISO that SdkUtils falls back to for numbers without a prefix.
     */
    private void simCountry(String iso) {
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @Test
    public void normalisesValidatesAndSpotsEmergencyNumbers() {
        // Spaces, brackets and dashes are removed, and the leading plus stays.
        assertEquals("+4512345678", PhoneNumberUtils.normalizePhoneNumber("+45 (12) 34-56 78"));
        // Two leading zeros are stripped, so "00012" becomes "012".
        assertEquals("012", PhoneNumberUtils.normalizePhoneNumber("00012"));
        assertEquals("555", PhoneNumberUtils.stripDialPrefix("*31#555"));
        assertTrue(PhoneNumberUtils.isInvalidNumber("(-2)"));

        List<String> errors = new ArrayList<>();
        // validatePhoneNumber returns true when it finds an error and passes that error's code to
        // the consumer, while a valid number reports nothing.
        assertFalse(PhoneNumberUtils.validatePhoneNumber(new CDOPhoneNumber("+4512345678"), errors::add));
        assertTrue(PhoneNumberUtils.validatePhoneNumber(new CDOPhoneNumber("12;34"), errors::add));
        char[] tooLong = new char[128];
        Arrays.fill(tooLong, '1');
        // 128 digits is over the allowed length.
        assertTrue(PhoneNumberUtils.validatePhoneNumber(new CDOPhoneNumber(new String(tooLong)), errors::add));
        assertTrue(PhoneNumberUtils.validatePhoneNumber(null, errors::add));
        // Exactly one code is reported per bad input, in call order.
        assertEquals(Arrays.asList("ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS",
                "ERROR_PHONENUMBER_INCORRECT_LENGTH", "ERROR_PHONENUMBER_NULL"), errors);

        // The first argument is an MCC. 112 counts as an emergency number for 238 but 911 does
        // not, and an unknown MCC such as 999 gives false.
        assertTrue(PhoneNumberUtils.isEmergencyNumber("238", "112"));
        assertFalse(PhoneNumberUtils.isEmergencyNumber("238", "911"));
        assertFalse(PhoneNumberUtils.isEmergencyNumber("999", "112"));
    }

    @Test
    public void splitsNumbersIntoLocalPartAndDialCode() {
        // Results are {local number, dial code}. The +, 00 and bracketed forms all take the dial
        // code from the number itself, before any SIM country is set.
        assertArrayEquals(new String[]{"12345678", "45"}, SdkUtils.getPhoneNumberParts(ctx, "+45 1234 5678"));
        assertArrayEquals(new String[]{"12345678", "45"}, SdkUtils.getPhoneNumberParts(ctx, "004512345678"));
        assertArrayEquals(new String[]{"12345678", "45"}, SdkUtils.getPhoneNumberParts(ctx, "(+45)12345678"));
        simCountry("dk");
        // With no prefix, the SIM country dk supplies 45.
        assertArrayEquals(new String[]{"12345678", "45"}, SdkUtils.getPhoneNumberParts(ctx, "1234 5678"));
        assertNull(SdkUtils.getPhoneNumberParts(ctx, null));
    }

    @Test
    public void readsTheDialCodeInsideBrackets() {
        assertArrayEquals(new String[]{"612345678", "31"}, SdkUtils.getPhoneNumberParts(ctx, "(+31)612345678"));
        // The 00 form inside brackets drops the zeros, so "(0091)" gives 91.
        assertArrayEquals(new String[]{"9876543210", "91"}, SdkUtils.getPhoneNumberParts(ctx, "(0091)9876543210"));
        assertTrue(SdkUtils.isPhoneNumberInEea(ctx, "(+31)612345678"));
    }

    @Test
    public void looksUpCountries() {
        assertEquals("45", SdkUtils.getCountryPrefix("dk"));
        assertNull(SdkUtils.getCountryPrefix("zz"));
        // Forces English resources so the country names compare as English text.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("no SIM or locale country", "Sweden", SdkUtils.getTranslatedCountryName(ctx, "se"));
        simCountry("dk");
        Country dk = SdkUtils.getSimCountry(ctx);
        assertEquals("dk", dk.getCode());
        assertEquals("45", dk.getDialCode());
        assertEquals("Denmark", dk.getName());
        // Every country in the full list must pass its own validity check.
        for (Country c : SdkUtils.getAllCountries()) assertTrue(c.isValid());

        assertTrue(SdkUtils.isSimCountryInEea(ctx));
        assertTrue(SdkUtils.isPhoneNumberInEea(ctx, "+4512345678"));
        // +1 is outside the EEA, while the dk SIM and +45 are inside it.
        assertFalse(SdkUtils.isPhoneNumberInEea(ctx, "+12025550123"));

        Search search = search("Denmark", "DK");
        // The country comes from the address in the search and keeps its upper-case "DK".
        assertEquals("DK", SdkUtils.findCountryForNumber(ctx, search, "12345678").getCode());
        // With no search, the SIM country dk set above is used, and it is returned upper-case as
        // well.
        assertEquals("DK", SdkUtils.findCountryForNumber(ctx, null, "12345678").getCode());
    }

    /**
     * Builds a search with one item, phone "99" and one address in the given country.
     */
    private static Search search(String country, String countryCode) {
        Item item = new Item("Shop", Collections.singletonList(new Phone("99")),
                Collections.singletonList(new Address("Main", "5", "Aarhus", countryCode, country)));
        return new Search(Collections.singletonList(item));
    }

    @Test
    public void formatsNumbersWithTheAddressDialCode() {
        Search search = search("Denmark", "DK");
        // +45 matches the address's dial code and is put in brackets with no space, while the 00
        // form gets a space after the bracket.
        assertEquals("(+45)12345678", SdkUtils.getFormattedPhoneNo(ctx, "+4512345678", search));
        assertEquals("(0045) 12345678", SdkUtils.getFormattedPhoneNo(ctx, "004512345678", search));
        // +46 does not match the Danish address, so the number is returned unchanged.
        assertEquals("+4612345678", SdkUtils.getFormattedPhoneNo(ctx, "+4612345678", search));
    }

    @Test
    public void queuesUnansweredCalls() {
        long now = System.currentTimeMillis();
        // addItem takes the number, a time text, a timestamp and two flags, and the second flag is
        // what next[5] reports.
        UnansweredCallsQueue.getInstance(ctx).addItem("111", "10:00", now, false, false);
        UnansweredCallsQueue.getInstance(ctx).addItem("222", "10:05", now, false, true);
        UnansweredCallsQueue.getInstance(ctx).addItem("222", "10:09", now, false, true);

        // The repeated caller comes first; the list lives in the preferences across instances.
        String[] next = UnansweredCallsQueue.getInstance(ctx).getNextCall("999");
        assertEquals("222", next[0]);
        assertEquals("10:05", next[1]);
        // next[3] is the call count: the two "222" calls merge into one entry with count 2 that
        // keeps the first time, "10:05".
        assertEquals("2", next[3]);
        assertEquals("true", next[5]);

        UnansweredCallsQueue.getInstance(ctx).notifyCallCompleted("222");
        assertEquals("111", UnansweredCallsQueue.getInstance(ctx).getNextCall("999")[0]);
        // The current caller is skipped and dropped from the queue.
        assertNull(UnansweredCallsQueue.getInstance(ctx).getNextCall("111"));

        // Two days back is 2 × 86,400,000 ms. Such an old entry is not returned, and with 111 and
        // 222 already removed nothing else is left.
        UnansweredCallsQueue.getInstance(ctx).addItem("333", "09:00", now - 2 * 86400000L, false, false);
        assertNull(UnansweredCallsQueue.getInstance(ctx).getNextCall("999"));
    }

    @Test
    public void queuesANumberThatIsPartOfAQueuedOneAsItsOwnCall() {
        long now = System.currentTimeMillis();
        UnansweredCallsQueue.getInstance(ctx).addItem("+919876543210", "10:00", now - 1000, false, false);
        // Stored 1000 ms later than the +91 entry.
        UnansweredCallsQueue.getInstance(ctx).addItem("9876543210", "10:01", now, false, false);

        String[] next = UnansweredCallsQueue.getInstance(ctx).getNextCall("999");
        // The two numbers stay separate entries with a count of 1 each, and the newer one comes
        // first.
        assertEquals("9876543210", next[0]);
        assertEquals("1", next[3]);
        // Skipping the current caller matches the whole number only, so the +91 number that ends
        // with it is still returned.
        assertEquals("+919876543210", UnansweredCallsQueue.getInstance(ctx).getNextCall("9876543210")[0]);
    }
}
