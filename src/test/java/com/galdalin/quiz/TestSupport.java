/*
 * Resets the app's static state between Robolectric tests and offers reflection helpers for
 * private static fields. reset() must run before each test builds any activity or opens the
 * database, because these statics outlive the per-test application. launchSplash() drives the
 * splash screen's background fetch to completion in a fixed order, so tests see its result without
 * racing a real thread.
 */
package com.galdalin.quiz;

import android.os.Looper;

import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.data.info.AppInfoResponse;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.db.SQLiteHelper;
import com.galdalin.quiz.util.IapBilling;
import com.galdalin.quiz.util.ScreenUtils;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric gives each test a fresh application and data folder, but the app's static fields
 * live on in the JVM. Each test starts from a fresh process state through reset().
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Nulling the database and helper singletons makes the next Util.getDatabase call open a new
     * database in this test's fresh data folder rather than reuse one pointing at the previous
     * test's folder.
     */
    public static void reset() throws Exception {
        setStatic(Util.class, "database", null);
        setStatic(SQLiteHelper.class, "helper", null);
        ((AtomicInteger) getStatic(SQLiteHelper.class, "usageCounter")).set(0);
        // Without this, brand entities cached during an earlier test would be returned in place of
        // rows from the new database.
        Database.cache.evictAll();
        setStatic(NewBaseActivity.class, "context", null);
        setStatic(NewBaseActivity.class, "interstitialAd", null);
        setStatic(NewBaseActivity.class, "bannerAdView", null);
        setStatic(NewBaseActivity.class, "countDownTimer", null);
        // Zero lets ScreenUtils measure the screen again instead of keeping the previous test's
        // size.
        setStatic(ScreenUtils.class, "widthCache", 0);
        setStatic(ScreenUtils.class, "heightCache", 0);
        SplashScreenActivity.exitInterstitialAd = null;
        SplashScreenActivity.appInfo = new AppInfoResponse.Builder().build();
        SplashScreenActivity.isVersionChecked = false;
        SplashScreenActivity.isAdsRemoved = false;
        SplashScreenActivity.isAllLevelsUnlocked = false;
        // LevelSelectionTest expects exactly this many level rows.
        SplashScreenActivity.numOfLevels = 10;
        SplashScreenActivity.numOfTotalBrands = 148;
        SplashScreenActivity.screenWidth = 480;
        IapBilling.mHelper = null;
        // The session's achievements and scores accumulate across tests unless cleared here.
        GoogleApiClient session = GoogleApiClient.getSession();
        session.disconnect();
        session.unlockedAchievements.clear();
        session.submittedScores.clear();
    }

    /**
     * Launches the splash screen as the launcher does, then lets its app-info fetch run to the end
     * on a background thread and hands its result to the main thread.
     */
    public static SplashScreenActivity launchSplash() {
        // The executor must be installed before the activity is built, so the AsyncTask it starts
        // is queued here instead of running at once.
        PausedExecutorService fetch = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetch);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the queued fetch; its onPostExecute is posted to the main looper, which idle() then
        // drains.
        fetch.runAll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones, so
        // callers must name the declaring class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works because the field is static.
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
