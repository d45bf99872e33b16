/*
 * Exercises SimInfoProvider, SdkUtils and IntentUtils under Robolectric. Before each call it fakes
 * the SIM subscriptions, permissions, last known location, preferences or activity resolution
 * through shadows. It then checks the strings, colours, views and started intents that come back.
 */
package com.calldorado.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SubscriptionManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Calendar;
import java.util.List;

/** SIM info, greeting and sunrise text, and the small view, colour and intent helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void readsSimInfoAndFollowsSubscriptionChanges() {
        SubscriptionManager sm = ctx.getSystemService(SubscriptionManager.class);
        // Subscription 1 has carrier "No service" and no MNC or country, and subscription 2 is a
        // full Danish entry.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setCarrierName("No service").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("238").setMnc("01").setCountryIso("dk")
                        .setCarrierName("Carrier").buildSubscriptionInfo());
        SimInfoProvider sim = new SimInfoProvider();
        // Index 0 asks for the MCC, and the first subscription is passed over so the second's
        // "238" comes back.
        assertEquals("238", sim.getSimInfo(ctx, 0));
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("238")
                .setMnc("02").setCountryIso("dk").buildSubscriptionInfo());
        // Index 1 is the MNC, returned without its leading zero, so "02" gives "2", and index 2 is
        // the country ISO.
        assertEquals("2", sim.getSimInfo(ctx, 1));
        assertEquals("dk", sim.getSimInfo(ctx, 2));
        shadowOf(sm).setReadPhoneStatePermission(false);
        assertNull("a refused query gives no info", sim.getSimInfo(ctx, 0));
        // Restored so the listening steps below run with the permission granted.
        shadowOf(sm).setReadPhoneStatePermission(true);

        int[] changes = {0};
        // The listener runs its callback once for each onSubscriptionsChanged call.
        SubscriptionChangeListener listener = new SubscriptionChangeListener(() -> changes[0]++);
        listener.onSubscriptionsChanged();
        assertEquals(1, changes[0]);

        sim.startListening(ctx);
        assertTrue(sim.isListening());
    }

    @Test
    public void greetsByTimeOfDayAndTellsSunriseAndSunset() {
        // The expected greeting is worked out from the same clock: before 12 is morning, before 17
        // is afternoon, and anything later is evening.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String expected = hour < 12 ? "Good morning!" : hour < 17 ? "Good afternoon!" : "Good evening!";
        assertEquals(expected, SdkUtils.getGreeting(ctx));
        // A "language" of "es" in the SDK preferences gives the Spanish form, which adds an
        // inverted exclamation mark in front.
        ctx.getSharedPreferences("calldorado", 0).edit().putString("language", "es").commit();
        assertEquals("¡" + expected, SdkUtils.getGreeting(ctx));

        assertNull("no location yet", SdkUtils.getSunriseSunsetText(ctx));
        // Coarse location permission plus a fresh network fix at Copenhagen give the helper a
        // position to compute from.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location copenhagen = new Location(LocationManager.NETWORK_PROVIDER);
        copenhagen.setLatitude(55.68);
        copenhagen.setLongitude(12.57);
        copenhagen.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, copenhagen);
        String text = SdkUtils.getSunriseSunsetText(ctx);
        // The pattern allows one or two hour digits and any suffix after the minutes, so both
        // 12-hour and 24-hour clocks pass.
        assertTrue(text, text.matches("Sunrise \\d{1,2}:\\d\\d.*, sunset \\d{1,2}:\\d\\d.*"));
    }

    @Test
    public void viewAndColourHelpers() {
        // The alpha byte is dropped from the hex string.
        assertEquals("#FF0000", SdkUtils.colorToHex(0x80FF0000));
        // Alpha 0x80 = 128 times 0.5 gives 64 = 0x40, and the RGB bytes stay as they were.
        assertEquals(0x40FF0000, SdkUtils.adjustColorAlpha(0x80FF0000, 0.5f));
        // The light/dark cut lies between grey 0x20 and grey 0x30.
        assertFalse(SdkUtils.isLightColor("#202020"));
        assertTrue(SdkUtils.isLightColor("#303030"));
        assertTrue(SdkUtils.hasCheckedState(new int[]{android.R.attr.state_checked}));
        // The two pixel helpers take their arguments in opposite order but must agree.
        assertEquals(SdkUtils.dpToPx(10, ctx), SdkUtils.dpToPxAbs(ctx, 10));
        assertTrue(SdkUtils.containsAllCommaItems("eula,privacy", "privacy"));
        // An empty required item does not match the empty element after the trailing comma.
        assertFalse(SdkUtils.containsAllCommaItems("default,", ""));
        // Only the "days" value is read, and the -1 comes back as 1.
        assertEquals(List.of(1, 3), SdkUtils.parseDays("triggers=optin;days=-1,3"));

        View view = new View(ctx);
        SdkUtils.setRoundedBackground(view, Color.BLUE, 4);
        // The background becomes a GradientDrawable filled with the given colour.
        assertEquals(Color.BLUE, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        SdkUtils.assignViewId(view);
        assertNotEquals(View.NO_ID, view.getId());
    }

    @Test
    public void callsAndMails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] failures = {0};
        // Without CALL_PHONE the number is trimmed and only opened in the dialer, and the callback
        // counts failures.
        IntentUtils.callNumber(activity, " 12345 ", () -> failures[0]++);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getData().toString());

        shadowOf(ctx).grantPermissions(Manifest.permission.CALL_PHONE);
        IntentUtils.callNumber(activity, "12345", () -> failures[0]++);
        // Once CALL_PHONE is granted, the same call places the call directly.
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        IntentUtils.sendEmail(activity, "a@b.example", "Hi", "<b>Body</b>");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@b.example", mail.getData().getSchemeSpecificPart());
        // The HTML body is turned into styled text, leaving only "Body" as its plain characters.
        assertEquals("Body", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // With activity checking on, Robolectric throws when no activity resolves the intent, so
        // callNumber must fall back to the failure callback. The count of 1 also shows that the
        // two earlier calls did not fail.
        shadowOf(ctx).checkActivities(true);
        IntentUtils.callNumber(activity, "12345", () -> failures[0]++);
        assertEquals(1, failures[0]);
    }
}
