/*
 * Startup screen that fills public static fields used app-wide, then hands over to HomeActivity.
 * onCreate installs a crash handler and starts PrefetchData. It then loads brand and level counts
 * from the database on the main thread and measures the screen width. PrefetchData posts to the
 * app-info service on a worker thread and stores the parsed AppInfoResponse in appInfo. Its
 * onPostExecute runs on the main thread only after onCreate has returned; it prepares the exit
 * interstitial from that info, starts HomeActivity and finishes the splash.
 */
package com.galdalin.quiz.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galdalin.quiz.base.LogActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.constants.Constants;
import com.galdalin.quiz.data.info.AppInfoResponse;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.util.AppServiceUtil;
import com.galdalin.quiz.util.JsonParser;
import com.galdalin.quiz.util.QuizAppExceptionHandler;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends LogActivity {

    /**
     * Static, so one interstitial is shared across activities; initExitInterstitial creates it
     * only while it is null.
     */
    public static volatile InterstitialAd exitInterstitialAd;

    /**
     * This starts as a default-built response, so readers never see null. The fetch and
     * onPostExecute fall back to the same default.
     */
    public static volatile AppInfoResponse appInfo = new AppInfoResponse.Builder().build();

    public static volatile boolean isVersionChecked = false;

    public static volatile boolean isAdsRemoved = false;

    public static volatile boolean isAllLevelsUnlocked = false;

    public static volatile int numOfLevels = 0;

    public static volatile int numOfTotalBrands = 0;

    public static volatile int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that an uncaught exception on any thread without its own handler,
        // including during the rest of startup, goes to QuizAppExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new QuizAppExceptionHandler(getApplicationContext()));

        setContentView(R.layout.layout_splash);

        // The app info is fetched in the background; onCreate does not wait for it.
        // initExitInterstitial reads it in onPostExecute, once the fetch has set it.
        new PrefetchData().execute();

        Database database = Util.getDatabase(this);

        // These queries run on the main thread while the fetch runs. Because onPostExecute is
        // delivered to the main thread after onCreate returns, the counts are set before
        // HomeActivity starts.
        numOfTotalBrands = database.getNumberOfTotalBrands();
        numOfLevels = database.getNumberOfLevels();

        screenWidth = this.getScreenWidth();
        AppServiceUtil.reportMessage(SplashScreenActivity.this, "STARTED");
    }

    private void initExitInterstitial() {
        // Only the first interstitial entry is consulted, so the list must hold at least one item
        // or get(0) throws. The constant is on the left, so a null network id just fails the
        // match. The null check keeps an ad that already exists from being replaced.
        if (Constants.admob.AD_NETWORK_ADMOB.equals(appInfo.getAdNetworkInfo().getInterstitials().get(0).getAdNetworkId()) && exitInterstitialAd == null) {

            exitInterstitialAd = new InterstitialAd(this);
            exitInterstitialAd.setAdUnitId(appInfo.getAdNetworkInfo().getInterstitials().get(0).getAdId());

            AdRequest.Builder builder = new AdRequest.Builder();
            // Requests from the emulator and from the listed device are served as test ads.
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            builder.addTestDevice("TEST_EMULATOR, IT37-IEC6-I5GW-Y");

            exitInterstitialAd.loadAd(builder.build());
        }
    }

    private class PrefetchData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JsonParser jsonParser = new JsonParser();
            JSONObject jsonObj = null;
            try {
                // The listed timeouts, socket errors, unknown host, missing HTTP response and JSON
                // errors leave jsonObj null without reporting; any other exception is reported
                // through AppServiceUtil and then falls through the same way.
                jsonObj = jsonParser.postJSONToUrl(SplashScreenActivity.this,
                        "http://app.quizvendor.example/android-services-web/android/appinfo");
            } catch (SocketTimeoutException | SocketException | ConnectTimeoutException | UnknownHostException
                    | JSONException e) {

            } catch (NoHttpResponseException e) {

            } catch (Exception e) {
                AppServiceUtil.reportException(SplashScreenActivity.this, e);
            }
            if (jsonObj != null) {
                appInfo = AppServiceUtil.toAppInfo(SplashScreenActivity.this, jsonObj);
                Log.i(SplashScreenActivity.class.getSimpleName(), appInfo.toString());
            } else {
                appInfo = new AppInfoResponse.Builder().build();
            }

            // The result is always true, and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Guards against toAppInfo having returned null, so initExitInterstitial can
            // dereference appInfo.
            if (appInfo == null) {
                appInfo = new AppInfoResponse.Builder().build();
            }
            initExitInterstitial();

            startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));

            // Finishing removes the splash from the back stack, so pressing back from HomeActivity
            // does not return here.
            SplashScreenActivity.this.finish();
        }

    }

    /**
     * Width in pixels of the default display as measured at this moment, so it reflects the
     * orientation at startup.
     */
    private int getScreenWidth() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

}
