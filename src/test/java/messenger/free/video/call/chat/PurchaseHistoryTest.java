/*
 * Checks the purchase history screen opened from the gems screen. A paid in-app coin pack shows as
 * one "Purchased" row. A coin offer tapped in a call's gift popup whose billing never paid is left
 * out. A user with no purchases gets the empty layout. openFrom taps the history button and waits
 * for loading to end, so each test reads the list only after it has been filled.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.GemsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.PurchaseHistoryActivity;
import messenger.free.video.call.chat.NEW.RandomCallActivity;
import messenger.free.video.call.chat.utils.Session;

public class PurchaseHistoryTest extends AppTestBase {

    /**
     * Follows the Intent the tap starts and returns only once the progress bar is GONE, so callers
     * read the list and empty layout after the history request has answered rather than while it
     * is still pending.
     */
    private static PurchaseHistoryActivity openFrom(GemsActivity gems) {
        gems.findViewById(R.id.purchase_history).performClick();
        PurchaseHistoryActivity history = follow(PurchaseHistoryActivity.class);
        waitUntil(() -> history.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return history;
    }

    @Test
    public void inAppPurchasesAreListed() throws Exception {
        GemsActivity gems = GemsTest.openGems("purchases@example.com");
        String id = server.userIdByEmail("purchases@example.com");
        // Marks the coins_120 product as paid, so the row tapped next completes a purchase instead
        // of ending unpaid.
        BillingProcessor.markPaidForTest("coins_120");
        GemsTest.tapRow(gems, 0);
        // 220 is the balance the test expects once the 120-coin pack is credited; waiting on the
        // server balance keeps the history from opening before the purchase is recorded.
        waitUntil(() -> server.gems(id) == 220);

        PurchaseHistoryActivity history = openFrom(gems);
        List<String> shown = rows(history.findViewById(R.id.recycler_gems_history));
        assertEquals(1, shown.size());
        // The row itself is the failure message, so a mismatch prints what was shown; it must open
        // with "Purchased|" and close with "|+120".
        assertTrue(shown.get(0), shown.get(0).startsWith("Purchased|") && shown.get(0).endsWith("|+120"));
        assertEquals(View.GONE, history.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void anUnpaidAttemptFromACallsCoinPopupIsNotListed() throws Exception {
        // The Peer array only receives Bob here and is not kept, since the test needs just the
        // call screen.
        RandomCallActivity call = RandomCallTest.found(new Peer[1]);
        String id = new Session(call).getid();
        call.findViewById(R.id.sendGiftIv).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.coinsLayout).performClick();
        RecyclerView offers = popup.findViewById(R.id.giftsRcv);
        waitUntil(() -> offers.getAdapter().getItemCount() == 3);
        RandomCallTest.tapRow(offers, 0);
        // The server logs the unpaid attempt as Failed; waiting for it ensures the empty history
        // is due to filtering, not timing.
        waitUntil(() -> server.gemsHistory(id).optJSONObject(0).optString("paymentStatus").equals("Failed"));

        // The call screen has no history button, so a new GemsActivity is built to open it from.
        PurchaseHistoryActivity history = openFrom(Robolectric.buildActivity(GemsActivity.class).setup().get());
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, rows(history.findViewById(R.id.recycler_gems_history)).size());
    }

    @Test
    public void noPurchasesShowTheEmptyState() throws Exception {
        PurchaseHistoryActivity history = openFrom(GemsTest.openGems("nopurchases@example.com"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycler_gems_history)).getAdapter().getItemCount());
    }
}
