/*
 * Robolectric tests of the home screen. They cover the tab labels, icons and starting tab for a
 * guest and for a signed-in user, the Others and Games tabs, and the exit prompt on back. They
 * also cover the update prompt driven by the server's app-version setting, and the Discover filter
 * prices and random-call start. labels, icon and select are helpers that other test classes use to
 * read and switch tabs. Tests that change a server setting put the old value back in a finally
 * block.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.RandomCallActivity;
import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.tabs.GamesFragment;
import messenger.free.video.call.chat.NEW.tabs.OthersFragment;
import messenger.free.video.call.chat.old.activities.SplashScreen;
import messenger.free.video.call.chat.utils.Session;

/** The home screen, its Discover, Games and Others tabs. */
public class HomeTest extends AppTestBase {

    /**
     * Reads each tab's custom-view label in tab order; the array is sized from the current tab
     * count, so it is empty if no tabs have been added yet.
     */
    static String[] labels(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] out = new String[tabs.getTabCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.nav_label)).getText().toString();
        return out;
    }

    /**
     * Returns the drawable resource the tab's icon was created from, through Robolectric's shadow,
     * so tests can tell the filled icons from the outline ones.
     */
    static int icon(MainActivity main, int tab) {
        ImageView icon = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).getCustomView().findViewById(R.id.nav_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    static <T> T select(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
    }

    @Test
    public void guestFromLauncherLandsOnOthersWithSeededAppsAndSites() {
        new Session(RuntimeEnvironment.getApplication()).setClDoradoStatus(true);
        // ACTION_MAIN starts the splash as the launcher would.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Advances the main looper six seconds so the splash's delayed work has run before the
        // next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        MainActivity main = follow(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tabs are added asynchronously; five are expected.
        waitUntil(() -> tabs.getTabCount() == 5);
        assertEquals("[Discover, Chat, History, Games, Others]", java.util.Arrays.toString(labels(main)));
        // A guest starts on tab 4, Others, and is asked for no permission.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertNull(shadowOf(main).getLastRequestedPermission());

        OthersFragment others = select(main, 4);
        ListView list = others.getView().findViewById(R.id.others_list);
        // The list holds 25 plus 44 entries; the last one opens an http link through a view
        // intent, and the first one starts some other activity.
        assertEquals(25 + 44, list.getAdapter().getCount());
        int site = list.getAdapter().getCount() - 1;
        // Position and id are both passed as the index; the clicked view may be null.
        list.performItemClick(null, site, site);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().startsWith("http"));
        list.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(main).getNextStartedActivity());

        GamesFragment games = select(main, 3);
        assertTrue(games.getView().isShown());
    }

    @Test
    public void signedInLandsOnDiscoverStoresSettingsAndAsksLocation() throws Exception {
        signedIn("home@x.com", new JSONObject().put("userName", "homeuser").put("name", "Home"));
        MainActivity main = home();
        assertEquals("[Discover, Chat, History, Games, Others]", java.util.Arrays.toString(labels(main)));
        // A signed-in user starts on Discover, whose icon is the filled one until another tab is
        // selected.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.drawable.ic_discover_filled, icon(main, 0));
        assertEquals(R.drawable.ic_history, icon(main, 2));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals(R.drawable.ic_history_filled, icon(main, 2));
        assertEquals(R.drawable.ic_discover, icon(main, 0));

        Session session = new Session(main);
        // The stranger-message price of 5 arrives with the settings reply. Waiting for it shows
        // the start checks are done before the gender price and the absent update prompt are
        // checked.
        waitUntil(() -> "5".equals(session.getCoinsForSendingMessageToUnknownUser()));
        assertEquals("10", session.getCoinsForGenderFilter());
        assertNull(ShadowDialog.getLatestDialog());
        // Location is the second permission in the request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        // A screen extra of "2" opens the History tab.
        MainActivity onHistory = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("screen", "2")).setup().get();
        waitUntil(() -> ((TabLayout) onHistory.findViewById(R.id.tabs)).getTabCount() == 5);
        assertEquals("the screen extra picks the tab", 2, ((ViewPager) onHistory.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Back shows the (blank) interstitial, and closing it asks whether to exit: No stays, Yes leaves. */
    @Test
    public void backShowsTheAdThenAsksBeforeExiting() {
        MainActivity main = home();
        // No is tried before Yes so the activity is still running for the second back press; each
        // round checks that only Yes finishes it.
        for (int answer : new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE}) {
            main.onBackPressed();
            androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Are you sure you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
            exit.getButton(answer).performClick();
            // Lets the button's click handling run before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answer == Dialog.BUTTON_POSITIVE, main.isFinishing());
        }
    }

    @Test
    public void sameAppVersionShowsNoUpdatePrompt() throws Exception {
        signedIn("same@x.com", new JSONObject().put("userName", "sameuser"));
        // setAppSetting returns the value it replaced, and the finally block puts that value back.
        String old = server.setAppSetting("MobileAppVersion", "1.0", "true");
        try {
            Session session = new Session(home());
            // Waits for the settings reply so the version check has had its chance before the test
            // asserts that no dialog appeared.
            waitUntil(() -> "5".equals(session.getCoinsForSendingMessageToUnknownUser()));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.setAppSetting("MobileAppVersion", old, "false");
        }
    }

    @Test
    public void newerAppVersionShowsUpdatePrompt() throws Exception {
        signedIn("upd@x.com", new JSONObject().put("userName", "upduser"));
        String old = server.setAppSetting("MobileAppVersion", "1.1", "true");
        try {
            MainActivity main = home();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            // The prompt cannot be dismissed without a choice.
            assertFalse(shadowOf(prompt).isCancelable());
            ((androidx.appcompat.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
            Intent store;
            // Skips started intents that have no data until the store link, which must use a
            // market URI; the home screen then finishes.
            do store = nextStarted(); while (store.getData() == null);
            assertTrue(store.getData().toString().startsWith("market://"));
            assertTrue(main.isFinishing());
        } finally {
            server.setAppSetting("MobileAppVersion", old, "false");
        }
    }

    /** The labels held the session's old price when the tab resumed; the settings reply brings the one the start check charges. */
    @Test
    public void discoverLabelsShowThePricesOfTheSettingsReply() throws Exception {
        signedIn("price@x.com", new JSONObject().put("userName", "priceuser"));
        // Stores a price of 3 before home opens; the label must end on the 10 from the server.
        new Session(RuntimeEnvironment.getApplication()).set_CoinsForGenderFilter("3");
        MainActivity main = home();
        TextView genderCost = main.findViewById(R.id.gender_cost);
        waitUntil(() -> "10 coins".equals(genderCost.getText().toString()));
    }

    @Test
    public void discoverFiltersCostCoinsAndStartARandomCall() throws Exception {
        String id = signedIn("disc@x.com", new JSONObject().put("userName", "discuser"));
        MainActivity main = home();
        Session session = new Session(main);
        session.set_localCountry("India");
        waitUntil(() -> "10".equals(session.getCoinsForGenderFilter()));
        // The second home screen is built after the country and prices are stored, so it shows
        // India and the 10-coin gender price.
        main = home();
        TextView genderCost = main.findViewById(R.id.gender_cost);
        assertTrue(genderCost.getText().toString().contains("10"));
        assertEquals("India", ((TextView) main.findViewById(R.id.location_name)).getText().toString());

        // Female plus Global costs 20 here, against 10 for the regional start below, so the global
        // location adds 10 to the gender filter's 10.
        main.findViewById(R.id.location_global).performClick();
        main.findViewById(R.id.gender_female).performClick();
        main.findViewById(R.id.start).performClick();
        Intent call = started(RandomCallActivity.class);
        assertEquals("Female", call.getStringExtra("gender_value"));
        assertEquals("Global", call.getStringExtra("location_value"));
        assertEquals("20", call.getStringExtra("gems"));

        // A local balance of 15 is below the 20 the global start needs, so start opens the store
        // instead; the regional start at 10 fits and goes ahead.
        session.setgems(15);
        main.findViewById(R.id.start).performClick();
        started(GemsActivity.class);
        main.findViewById(R.id.location_regional).performClick();
        main.findViewById(R.id.start).performClick();
        // The regional call carries the local country as its location.
        Intent regional = nextStarted();
        assertEquals("India", regional.getStringExtra("location"));
        assertEquals("10", regional.getStringExtra("gems"));
        // Neither start changed the server balance; only the local session value was set to 15.
        assertEquals(100, server.gems(id));
    }
}
