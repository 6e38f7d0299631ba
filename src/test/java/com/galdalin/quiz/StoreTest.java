/*
 * Opens the store screen from Home in setUp, then checks its buttons: social and rate links that
 * pay coins once, the more-apps link that needs a connection, and purchases made through
 * IabHelper. click presses a button, runs pending main-looper work and returns the data of the
 * started activity, consuming it, so each assertion sees only that click's start.
 * IabHelper.answerNextPurchasePaid must be called before a buy click for that purchase to succeed.
 */
package com.galdalin.quiz;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.StoreActivity;
import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.Stats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store links with one-time rewards, More apps, and purchases through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Built from the intent Home started when its store button was clicked, so it receives
     * whatever Home passes.
     */
    private StoreActivity store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_store).performClick();
        store = Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Clicks a button, runs the looper and returns the link of the started activity (null if none). */
    private String click(int id) {
        store.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(store).getNextStartedActivity();
        // Returns null when the click started no activity, as happens with no connection.
        return next == null ? null : next.getDataString();
    }

    @Test
    public void socialLinksAndRatePay500OnceEach() {
        int coins = Stats.getCoins(store);
        assertEquals("https://www.facebook.com/100000000000001", click(R.id.BTN_facebook));
        assertEquals("https://mobile.twitter.com/examplestudio", click(R.id.BTN_twitter));
        assertEquals("market://details?id=com.galdalin.quiz.carlogo", click(R.id.BTN_rate));
        // Three links at 500 coins each make 1500.
        assertEquals(coins + 1500, Stats.getCoins(store));
        click(R.id.BTN_facebook);
        click(R.id.BTN_twitter);
        // Repeat clicks pay nothing more, and rate still opens the store page.
        assertEquals("market://details?id=com.galdalin.quiz.carlogo", click(R.id.BTN_rate));
        assertEquals(coins + 1500, Stats.getCoins(store));
    }

    @Test
    public void secondFacebookPagePaysAfter20SecondsOnce() {
        int coins = Stats.getCoins(store);
        assertEquals("https://www.facebook.com/100000000000001", click(R.id.BTN_facebook_cds));
        // The reward arrives 20 s after the click: at 19999 ms nothing is paid, and one more
        // millisecond pays 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19999));
        assertEquals(coins, Stats.getCoins(store));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(coins + 500, Stats.getCoins(store));
        click(R.id.BTN_facebook_cds);
        // A second visit pays nothing even after more than 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(coins + 500, Stats.getCoins(store));
    }

    @Test
    public void moreAppsOpensStoreSearchOnlineAndOnlyToastsOffline() {
        assertEquals("market://search?q=pub:ExamplePublisher", click(R.id.BTN_moreApps));
        // With no active network the device looks offline, so the button starts nothing and only
        // shows the no-connection toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertNull(click(R.id.BTN_moreApps));
        assertEquals(store.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPurchasesAddNothing() {
        int coins = Stats.getCoins(store);
        // No purchase is marked paid, so no coins are added and neither flag is set.
        for (int id : new int[] {R.id.BTN_buy_item1, R.id.BTN_buy_item2, R.id.BTN_buy_item3, R.id.BTN_buy_item4, R.id.BTN_removeAds}) {
            click(id);
        }
        assertEquals(coins, Stats.getCoins(store));
        assertFalse(PreferencesHelper.getBooleanPreferences(store, "BOUGHT_IN_APP_PRODUCT", false));
        assertFalse(PreferencesHelper.getBooleanPreferences(store, "ADS_REMOVED", false));
    }

    @Test
    public void paidItem1AddsCoinsAndPaidRemoveAdsStopsBannersAfterRestart() throws Exception {
        int coins = Stats.getCoins(store);
        IabHelper.answerNextPurchasePaid();
        click(R.id.BTN_buy_item1);
        // item1 adds 1000 coins and sets the bought flag.
        assertEquals(coins + 1000, Stats.getCoins(store));
        assertTrue(PreferencesHelper.getBooleanPreferences(store, "BOUGHT_IN_APP_PRODUCT", false));
        IabHelper.answerNextPurchasePaid();
        click(R.id.BTN_removeAds);
        assertTrue(PreferencesHelper.getBooleanPreferences(store, "ADS_REMOVED", false));

        TestSupport.reset(); // a new process: the flag must come back from the stored preference
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Level 1 in free-text mode, passed as the extras LevelActivity reads.
        Intent toLevel = new Intent().putExtra("LEVEL_ID", 1).putExtra("GAME_MODE", GameMode.FREE_TEXT);
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, toLevel).setup().get();
        // With ads removed, the level's ad container stays empty and the static banner view read
        // from NewBaseActivity is never created.
        assertEquals(0, ((ViewGroup) level.findViewById(R.id.new_ads_layout)).getChildCount());
        assertNull(TestSupport.getStatic(NewBaseActivity.class, "bannerAdView"));
    }
}
