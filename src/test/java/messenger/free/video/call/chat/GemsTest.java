/*
 * Robolectric tests of the coin store screen, plus helpers that other test classes share. openGems
 * signs a user in, sets the local country to India and reaches the store through the own profile.
 * rows and texts flatten each list row into a "|"-joined string, and tapRow clicks one row. The
 * tests check the offers shown for India, a paid purchase, a refused unpaid purchase and the ad
 * reward. Each is verified against both the on-screen total and the test server's balance and
 * history.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.AdActivity;
import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.ProfileOwnActivity;
import messenger.free.video.call.chat.utils.Session;

public class GemsTest extends AppTestBase {

    /** Signs a user in (located in India by the start's lookup) and opens the coins screen from the own profile. */
    static GemsActivity openGems(String email) throws Exception {
        // The user name is the part of the email before the "@".
        signedIn(email, new JSONObject().put("userName", email.split("@")[0]).put("name", "Gem User"));
        // The country is set after sign-in and before the profile opens, so the store's offers
        // come from India's list.
        new Session(RuntimeEnvironment.getApplication()).set_localCountry("India");
        Robolectric.buildActivity(ProfileOwnActivity.class).setup().get().findViewById(R.id.coins).performClick();
        GemsActivity gems = follow(GemsActivity.class);
        // Offers load asynchronously; returning only once a row exists lets callers read or tap
        // rows at once.
        waitUntil(() -> rows(gems.findViewById(R.id.recycler_gems)).size() > 0);
        return gems;
    }

    /** The texts of each row the list shows, joined by "|". */
    static List<String> rows(RecyclerView list) {
        // An exact measure and layout at 1080 by 5000 pixels make the RecyclerView create its
        // child views; without a layout pass it has no children to read. Only rows that fit in
        // that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        // Child order is on-screen order, top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * Depth-first walk that returns a TextView's text as is, joins the non-empty texts under a
     * ViewGroup with "|", and gives an empty string for any other view. A row holding "120 coins"
     * and "₹ 79" gives "120 coins|₹ 79"; a row whose texts are all empty gives "".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() > 0 ? "|" : "").append(t);
            }
        return s.toString();
    }

    static void tapRow(GemsActivity gems, int row) {
        RecyclerView list = gems.findViewById(R.id.recycler_gems);
        // Lays the list out first so the row's child view exists before it is clicked.
        rows(list);
        list.getChildAt(row).performClick();
    }

    @Test
    public void offersOfTheUsersCountryAndAPaidPurchaseCreditsCoins() throws Exception {
        GemsActivity gems = openGems("buyer@example.com");
        String id = server.userIdByEmail("buyer@example.com");
        // Two priced offers, then the ad offer; the tapRow indexes 0 to 2 in the tests below rely
        // on this order.
        assertEquals(List.of("120 coins|₹ 79", "650 coins|₹ 299", "5 coins|Watch video"), rows(gems.findViewById(R.id.recycler_gems)));

        // Marks this product as paid in the billing stub, so tapping its row completes the
        // purchase.
        BillingProcessor.markPaidForTest("coins_650");
        tapRow(gems, 1);
        // 750 is the 100 starting coins plus the 650 bought.
        waitUntil(() -> "750".equals(((TextView) gems.findViewById(R.id.coins_total)).getText().toString()));
        assertEquals(750, server.gems(id));
        // Entry 0 of the server history is the purchase, flagged as in-app.
        JSONObject entry = server.gemsHistory(id).getJSONObject(0);
        assertEquals(650, entry.getInt("gems"));
        assertEquals(true, entry.getBoolean("isInAppPurchase"));
        assertEquals("Pally coins added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidPurchaseIsRefused() throws Exception {
        GemsActivity gems = openGems("nopay@example.com");
        String id = server.userIdByEmail("nopay@example.com");
        // Row 0 is the 120-coin offer, which was never marked paid, so the purchase must fail.
        tapRow(gems, 0);
        waitUntil(() -> "Purchase failed".equals(ShadowToast.getTextOfLatestToast()));
        // The balance, the history (still only the signup entry) and the shown total all stay as
        // they were.
        assertEquals(100, server.gems(id));
        assertEquals(1, server.gemsHistory(id).length());
        assertEquals("100", ((TextView) gems.findViewById(R.id.coins_total)).getText().toString());
    }

    @Test
    public void watchingTheAdCreditsTheOffersCoins() throws Exception {
        GemsActivity gems = openGems("viewer@example.com");
        String id = server.userIdByEmail("viewer@example.com");
        // Row 2 is the ad offer, which starts AdActivity.
        tapRow(gems, 2);
        Intent started = started(AdActivity.class);
        Activity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        waitUntil(ad::isFinishing);
        // The ad's result code and intent are handed back to the store by hand, since the two
        // activities were built separately.
        shadowOf(gems).receiveResult(started, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        // 105 is the 100 starting coins plus the offer's 5, and the reward adds a second history
        // entry.
        waitUntil(() -> "105".equals(((TextView) gems.findViewById(R.id.coins_total)).getText().toString()));
        assertEquals(105, server.gems(id));
        assertEquals(2, server.gemsHistory(id).length());
    }
}
