/*
 * Launches the app from the splash screen against a local app-info server reached through the JVM
 * HTTP proxy properties. It checks first-run and daily coins, the rating and update prompts, and
 * the bonus for sibling launcher apps. serve writes or takes a properties file, starts the server
 * on a free port and points the proxy at it; tearDown stops the server and clears the proxy.
 * launch follows the splash screen's started intent into Home, while home builds Home directly.
 * ShadowAlertDialog's latest dialog shows whether a prompt appeared, so asserting the same
 * instance as before proves no new one did.
 */
package com.galdalin.quiz;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.appinfo.AppInfoServer;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.DailyHintEntity;
import com.galdalin.quiz.data.info.AppInfoResponse;
import com.galdalin.quiz.db.SQLiteHelper;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.Stats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch against the app-info stand-in, first-run and daily coins, rating, update, sibling apps. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private Application app;
    /**
     * Stays null until a test calls serve, and tearDown stops it only in that case.
     */
    private AppInfoServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // The proxy is cleared even when no server ran, because the offline test points it at a
        // closed port without starting one.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void proxy(int port) {
        // The proxy setting sends the app's HTTP app-info request to the local server, whatever
        // host the request names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    private void serve(File data) throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reports for the proxy.
        server = new AppInfoServer(0, data);
        proxy(server.getPort());
    }

    private void serve(String line) throws Exception {
        // The line is one properties entry: a package name mapped to a JSON object.
        File data = File.createTempFile("appinfo", ".properties");
        data.deleteOnExit();
        FileWriter out = new FileWriter(data);
        out.write(line);
        out.close();
        serve(data);
    }

    /** Splash as the launcher starts it, then Home from the intent it starts. */
    private HomeActivity launch() {
        // Home is built from the exact intent the splash screen started, so any extras it passes
        // reach Home.
        SplashScreenActivity splash = TestSupport.launchSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void launchTakesServedAppInfoCountsBrandsAndOpensHome() throws Exception {
        serve(new File(AppInfoServer.DEFAULT_DATA_FILE));
        // The static count is zeroed first, so the 148 asserted below must come from this launch
        // and not from an earlier test.
        SplashScreenActivity.numOfTotalBrands = 0;
        launch();
        AppInfoResponse info = SplashScreenActivity.appInfo;
        assertEquals("UA-12345678-1", info.getAnalyticsId());
        assertEquals(46, (int) info.getVersion());
        assertEquals("ca-app-pub-0000000000000000/3333333333", info.getAdNetworkInfo().getInterstitials().get(0).getAdId());
        // 148 brands over 10 levels, matching 9 × 15 + 13 from the upgrade test.
        assertEquals(148, SplashScreenActivity.numOfTotalBrands);
        assertEquals(10, SplashScreenActivity.numOfLevels);
        // served version == versionCode 46: no update prompt
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineOrUnknownAppLaunchesWithDefaults() throws Exception {
        // Binding a socket and then closing it yields a port with nothing listening, so the fetch
        // fails as if the device were offline.
        ServerSocket free = new ServerSocket(0);
        proxy(free.getLocalPort());
        free.close();
        // A preset appInfo with version 99 must be replaced; after launch the defaults hold
        // version 0.
        SplashScreenActivity.appInfo = new AppInfoResponse.Builder().withVersion(99).build();
        launch();
        assertEquals(0, (int) SplashScreenActivity.appInfo.getVersion());
        assertEquals("UA-00000000-0", SplashScreenActivity.appInfo.getAnalyticsId());

        // A served file that only lists another package also leaves the defaults in place and
        // raises no update prompt.
        serve("com.other.app={\"version\":99}\n");
        SplashScreenActivity.appInfo = new AppInfoResponse.Builder().withVersion(99).build();
        launch();
        assertEquals(0, (int) SplashScreenActivity.appInfo.getVersion());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void splashScreenDoesNotWaitForTheAppInfoFetch() {
        // Holds back the AsyncTask work queued by the splash screen, so the test can see the
        // activity finish creating before the fetch runs.
        PausedExecutorService fetch = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetch);
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Creation must return within 5 s without starting Home; Home starts only after the held
        // work runs and the looper idles.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        fetch.runAll();
        idle();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerServedVersionPromptsUpdateOncePerProcess() throws Exception {
        // Version 47 is one above the app's 46, which is enough to raise the update prompt.
        serve("com.galdalin.quiz.carlogo={\"version\":47}\n");
        HomeActivity home = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_app_dialog_title), title());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.galdalin.quiz.carlogo",
                shadowOf(home).getNextStartedActivity().getDataString());
        // A second launch in the same process shows no new prompt: the latest dialog is still the
        // first one.
        launch();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstRunCoinsOnceAndNoDailyBonusOnFirstDay() {
        assertEquals(0, Stats.getCoins(app));
        home();
        // 2500 first-run coins + 1000 for this app itself, an installed com.galdalin launcher app
        assertEquals(3500, Stats.getCoins(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With coins already stored, a new Home leaves them at 100, so the first-run grant is not
        // paid again.
        PreferencesHelper.setIntegerPreferences(app, Stats.NUM_OF_COINS, 100);
        home();
        assertEquals(100, Stats.getCoins(app));
        // storage not mounted: launches are not counted
        assertEquals(0, PreferencesHelper.getIntegerPreferences(app, "RUN_COUNT"));
    }

    @Test
    public void dailyBonusOnNewDayOnlyOnce() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A daily-hint row dated yesterday with 250 makes today a new day, so Home adds the 250
        // coins and shows them in a dialog.
        SQLiteHelper.getHelper(app).getDailyHintDao().create(new DailyHintEntity(yesterday.getTimeInMillis(), 250));
        home();
        assertEquals(3500 + 250, Stats.getCoins(app));
        AlertDialog bonus = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(app.getString(R.string.daily_hint_message), 250),
                shadowOf(bonus).getMessage().toString());
        // On the same day there is no second bonus and no new dialog.
        home();
        assertEquals(3750, Stats.getCoins(app));
        assertSame(bonus, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingPromptOn21stLaunchYesPaysAndStops() {
        // Launches are counted only with storage mounted, so the rating tests mount it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A stored count of 19 means the first Home makes it 20 with no prompt, and the second
        // makes it 21 and asks.
        PreferencesHelper.setIntegerPreferences(app, "RUN_COUNT", 19);
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        HomeActivity home = home();
        assertEquals(app.getString(R.string.rate_app_dialog_title), title());
        int coins = Stats.getCoins(app);
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive answer pays 500 coins and opens the app's store page.
        assertEquals(coins + 500, Stats.getCoins(app));
        assertEquals("market://details?id=com.galdalin.quiz.carlogo",
                shadowOf(home).getNextStartedActivity().getDataString());
        AlertDialog rated = ShadowAlertDialog.getLatestAlertDialog();
        // Raising the count to 40 would bring the prompt back if the user had not rated; the
        // unchanged latest dialog shows it does not.
        PreferencesHelper.setIntegerPreferences(app, "RUN_COUNT", 40);
        home();
        assertSame(rated, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingLaterAsksAgainOn41stNeverStops() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesHelper.setIntegerPreferences(app, "RUN_COUNT", 20);
        home();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral answer keeps the count at 21, and the prompt returns at launch 41.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(21, PreferencesHelper.getIntegerPreferences(app, "RUN_COUNT"));
        PreferencesHelper.setIntegerPreferences(app, "RUN_COUNT", 40);
        home();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_app_dialog_title), title());
        assertNotSame(first, second);
        // The negative answer ends the prompts: at launch 61 the latest dialog is still the second
        // one.
        click(AlertDialog.BUTTON_NEGATIVE);
        PreferencesHelper.setIntegerPreferences(app, "RUN_COUNT", 60);
        home();
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void siblingLauncherAppGives1000CoinsOnce() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // One package shares the com.galdalin prefix and one does not. Only the sibling pays: 2500
        // first-run coins + 1000 for this app + 1000 = 4500.
        for (String pkg : new String[] {"com.galdalin.quiz.flaglogo", "com.example.other"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, launcher);
        }
        home();
        assertEquals(2500 + 1000 + 1000, Stats.getCoins(app));
        // The sibling bonus is not paid again on the next launch.
        home();
        assertEquals(4500, Stats.getCoins(app));
    }
}
