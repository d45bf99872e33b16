/*
 * Robolectric tests of the gift box screen, reached through the own profile's settings. openGifts
 * seeds the user's super-love and love counts on the server, keeps the user id and the profile
 * activity in fields, and waits for the info line to fill. The tests then check how many boxes can
 * be opened, redeeming them for coins, the progress bar toward the next box and the love card. The
 * numbers fit boxes of 25 super loves: 57 makes two boxes with 7 left over.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.GiftActivity;
import messenger.free.video.call.chat.NEW.LoveActivity;
import messenger.free.video.call.chat.NEW.ProfileOwnActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;

public class GiftTest extends AppTestBase {

    /**
     * Set by openGifts and read after the redeem to check the server balance.
     */
    private String id;
    /**
     * Kept so a test can open the coin store from the same profile afterwards.
     */
    private ProfileOwnActivity profile;

    /** A signed-in user with these counts opens the gifts screen from the own profile's settings. */
    private GiftActivity openGifts(String email, JSONObject counts) throws Exception {
        id = signedIn(email, new JSONObject().put("userName", email.split("@")[0]).put("name", "Gift User"));
        // The counts are patched after sign-in and before any screen opens, so the gift screen
        // sees them on its first load.
        server.patchUser(id, counts);
        profile = Robolectric.buildActivity(ProfileOwnActivity.class).setup().get();
        profile.findViewById(R.id.settings).performClick();
        follow(SettingActivity.class).findViewById(R.id.gifts).performClick();
        GiftActivity gifts = follow(GiftActivity.class);
        // The info line stays empty until the counts arrive.
        waitUntil(() -> text(gifts, R.id.infoTv).length() > 0);
        return gifts;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void redeemingGiftBoxesCreditsCoinsThenShowsTheBarTowardTheNext() throws Exception {
        GiftActivity gifts = openGifts("boxes@example.com", new JSONObject().put("superLove", 57));
        assertEquals("57", text(gifts, R.id.superLoveTv));
        assertEquals("57", text(gifts, R.id.tv_superlove_count));
        assertEquals("You have 2 gift boxes to be opened", text(gifts, R.id.infoTv));
        assertTrue(gifts.findViewById(R.id.open).isEnabled());

        gifts.findViewById(R.id.open).performClick();
        PopupWindow[] popup = new PopupWindow[1];
        // The one-slot array lets the lambda hand out the popup it found; the wait also requires
        // the popup to be showing, not just created.
        waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing());
        assertEquals("You have got 100 Pally Coins.", ((TextView) popup[0].getContentView().findViewById(R.id.tv_coins)).getText().toString());
        // The user started at 100 coins, so 200 matches the 100 the popup reports.
        assertEquals(200, server.gems(id));

        popup[0].getContentView().findViewById(R.id.close).performClick();
        // Closing the popup refreshes the screen: 57 minus the 50 used by two boxes leaves 7.
        waitUntil(() -> "7".equals(text(gifts, R.id.superLoveTv)));
        // 25 minus 7 is 18; with less than one box the button turns off and the bar shows 7 of 25,
        // which is 28 percent.
        assertEquals("You need 18 more super loves to open a gift box", text(gifts, R.id.infoTv));
        assertFalse(gifts.findViewById(R.id.open).isEnabled());
        SeekBar bar = gifts.findViewById(R.id.seek_gift);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(28, bar.getProgress());

        // The store opened afterwards must show the new balance of 200, not an old one.
        profile.findViewById(R.id.coins).performClick();
        GemsActivity gems = follow(GemsActivity.class);
        waitUntil(() -> "200".equals(text(gems, R.id.coins_total)));
    }

    @Test
    public void exactlyOneBoxWorthOpensOneBox() throws Exception {
        GiftActivity gifts = openGifts("onebox@example.com", new JSONObject().put("superLove", 25));
        // 25 is the smallest count that makes one box, and the message switches to the singular.
        assertEquals("You have a gift box to be opened", text(gifts, R.id.infoTv));
        assertTrue(gifts.findViewById(R.id.open).isEnabled());
    }

    @Test
    public void theLoveReceivedCardOpensTheLoveScreenWithTheUsersLove() throws Exception {
        GiftActivity gifts = openGifts("loved@example.com", new JSONObject().put("love", 12).put("superLove", 3));
        assertEquals("Love received", ShadowView.innerText(gifts.findViewById(R.id.card_love)));
        // With only 3 super loves the count label is left empty.
        assertEquals("", text(gifts, R.id.tv_superlove_count));
        gifts.findViewById(R.id.card_love).performClick();
        // The love screen gets the love count of 12, not the super-love count.
        assertEquals("12", text(follow(LoveActivity.class), R.id.love_count));
    }
}
