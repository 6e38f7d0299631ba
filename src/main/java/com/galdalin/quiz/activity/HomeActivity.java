/*
 * Builds the app's home screen and sends each tap to its action: starting a game mode, opening the
 * store, showing leaderboards and achievements, toggling sound and vibration, or starting sign-in.
 * onCreate wires every button to onClick, sets icons from stored preferences, and runs one-time
 * start-up work: the rating prompt, the daily hint award, billing set-up and image loader set-up.
 * When a signed-out user taps leaderboards or achievements, two flags remember the tap so
 * onSignInSucceeded can open that screen once sign-in completes. onSignInFailed clears both flags.
 * Pressing back asks for confirmation before submitting scores, disconnecting and finishing.
 */
package com.galdalin.quiz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.constants.Constants;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.data.Score;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.IapBilling;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.games.Games;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yasesprox.android.transcommusdk.TransCommuActivity;

import it.gcacace.android.socialbuttons.FacebookSharesButton;
import it.gcacace.android.socialbuttons.TwitterSharesButton;

public class HomeActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Set when the achievements button starts a sign-in, so onSignInSucceeded opens the
     * achievements screen; both sign-in callbacks clear it.
     */
    private boolean isAuthenticationFromAchivementsButton = false;
    /**
     * Set when the leaderboards button starts a sign-in, so onSignInSucceeded opens the
     * leaderboards screen; both sign-in callbacks clear it.
     */
    private boolean isAuthenticationFromLeaderboardsButton = false;
    private ImageButton imageButtonSound;
    private ImageButton imageButtonVibrate;
    private Button playTextModeButton;
    private Button playLetterModeButton;
    private Button multiplayerButton;
    private Button helpToTranslateButton;
    private Button leaderboardsButton;
    private Button achivementsButton;
    private Button storeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_layout_home);

        playTextModeButton = (Button) findViewById(R.id.button_play_text_mode);
        playLetterModeButton = (Button) findViewById(R.id.button_play_letter_mode);
        multiplayerButton = (Button) findViewById(R.id.button_multiplayer);
        storeButton = (Button) findViewById(R.id.button_store);
        leaderboardsButton = (Button) findViewById(R.id.button_leaderboards);
        achivementsButton = (Button) findViewById(R.id.button_achievements);
        helpToTranslateButton = (Button) findViewById(R.id.button_help_to_translate);
        imageButtonSound = (ImageButton) findViewById(R.id.image_button_sound);
        imageButtonVibrate = (ImageButton) findViewById(R.id.image_button_vibrate);
        FacebookSharesButton fbSharesButton = (FacebookSharesButton) findViewById(R.id.button_fb_share);
        fbSharesButton.setSharesUrl("https://play.google.com/store/apps/details?id=com.galdalin.quiz.carlogo");
        fbSharesButton.fetchShares();
        TwitterSharesButton twitterSharesButton = (TwitterSharesButton) findViewById(R.id.button_twitter_share);
        twitterSharesButton.setSharesUrl("https://play.google.com/store/apps/details?id=com.galdalin.quiz.carlogo");
        // A Twitter share button prepared like the Facebook one, with annotation style 1, then
        // asked to fetch its share count for the same store URL.
        twitterSharesButton.setAnnotation(1);
        twitterSharesButton.fetchShares();

        // The sign-in button only gets a click listener while signed out; onSignInSucceeded hides
        // it again later.
        if (!this.getGameHelper().isSignedIn()) {
            findViewById(R.id.button_sign_in).setVisibility(View.VISIBLE);
            findViewById(R.id.button_sign_in).setOnClickListener(this);
        } else {
            findViewById(R.id.button_sign_in).setVisibility(View.GONE);
        }

        // A missing preference counts as true, so sound and vibration start enabled; onClick reads
        // them with the same default.
        if (!PreferencesHelper.getBooleanPreferences(HomeActivity.this, "SOUND", true)) {
            imageButtonSound.setBackgroundResource(R.drawable.speaker_off);
        } else {
            imageButtonSound.setBackgroundResource(R.drawable.speaker_on);
        }
        if (!PreferencesHelper.getBooleanPreferences(HomeActivity.this, "VIBRATE", true)) {
            imageButtonVibrate.setBackgroundResource(R.drawable.vibrate_off);
        } else {
            imageButtonVibrate.setBackgroundResource(R.drawable.vibrate_on);
        }
        imageButtonSound.setOnClickListener(this);
        imageButtonVibrate.setOnClickListener(this);
        playTextModeButton.setOnClickListener(this);
        playLetterModeButton.setOnClickListener(this);
        multiplayerButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        leaderboardsButton.setOnClickListener(this);
        achivementsButton.setOnClickListener(this);
        helpToTranslateButton.setOnClickListener(this);
        // Runs after every listener is attached, before the dialogs and awards below.
        Util.initUserSettings(this);

        String state = Environment.getExternalStorageState();
        // The run counter is only advanced and the rating prompt only considered while external
        // storage is mounted, so launches without it are not counted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            showRatingDialogIfNeeded();
        }
        showDailyHintBonusDialog();
        Util.awardHintsForInstalledApps(this);
        Util.checkUpdates(this);
        
        //configure and initialize in app billing
        if (isOnline() && IapBilling.mHelper == null) {
            IapBilling.initializeBilling();
        }

        // Hidden right after its listener is attached, so the multiplayer branch of onClick is not
        // reached from the layout.
        multiplayerButton.setVisibility(View.GONE);

        // ImageLoader is a process-wide singleton; the isInited check keeps configImageLoader from
        // running on each onCreate.
        if (!ImageLoader.getInstance().isInited()) {
            configImageLoader(this);
        }
    }

    /**
     * Static, so other screens can set up the shared loader too. It uses a thread priority two
     * below normal, keeps one size per image in memory, names disk cache files by MD5 hash, and
     * runs tasks first in, first out.
     */
    public static void configImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onClick(View view) {
        // Every tap plays the click sound first, whatever the button does next.
        SoundHandler.getInstance().playSound(this, SoundHandler.SoundType.CLICK);
        if (view.getId() == R.id.button_play_text_mode) {

            Intent intent = new Intent(this, LevelSelectionActivity.class);
            // Both play buttons open the same level list and differ only in the GAME_MODE extra
            // passed with it.
            intent.putExtra("GAME_MODE", GameMode.FREE_TEXT);
            startActivity(intent);
            
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_PLAY", "FREE_MODE");

        } else if (view.getId() == R.id.button_play_letter_mode) {

            Intent intent = new Intent(this, LevelSelectionActivity.class);
            intent.putExtra("GAME_MODE", GameMode.LETTER);
            startActivity(intent);
            
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_PLAY", "LETTER_MODE");

        } else if (view.getId() == R.id.button_multiplayer) {
            Util.showToastMessage(this, getString(R.string.coming_soon));
            
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_PLAY", "MULTIPLAYER_MODE");
        } else if (view.getId() == R.id.button_leaderboards) {
            // The offline toast is only a warning; the signed-in check below still runs.
            if (!Util.isOnline(this)) {
                Toast.makeText(this, R.string.no_connection,
                        Toast.LENGTH_SHORT).show();
            }
            if (getGameHelper().isSignedIn()) {
                // Current scores are pushed before the leaderboard screen opens, so the user sees
                // up-to-date values.
                submitScoreToLeaderboard();
                int REQUEST_LEADERBOARD = 500;
                // Request code 500 marks the leaderboard screen; the same value is used in
                // onSignInSucceeded.
                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGameHelper().getApiClient()),
                        REQUEST_LEADERBOARD);
            } else {
                // The flag lets onSignInSucceeded open the leaderboards once the sign-in started
                // here completes.
                isAuthenticationFromLeaderboardsButton = true;
                getGameHelper().beginUserInitiatedSignIn();
            }
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "LEADERBOARDS");
        } else if (view.getId() == R.id.button_achievements) {
            if (!Util.isOnline(this)) {
                Toast.makeText(this, R.string.no_connection,
                        Toast.LENGTH_SHORT).show();
            }
            if (getGameHelper().isSignedIn()) {
                // Request code 5 marks the achievements screen, matching the value in
                // onSignInSucceeded.
                int REQUEST_ACHIEVEMENTS = 5;
                startActivityForResult(Games.Achievements.getAchievementsIntent(getGameHelper().getApiClient()),
                        REQUEST_ACHIEVEMENTS);
            } else {
                isAuthenticationFromAchivementsButton = true;
                getGameHelper().beginUserInitiatedSignIn();
            }
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "ACHIEVEMENTS");
        } else if (view.getId() == R.id.button_store) {
            startActivity(new Intent(this, StoreActivity.class));
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "GET_COINS");
        } else if (view.getId() == R.id.button_sign_in) {
            beginUserInitiatedSignIn();
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "SIGN_IN");
        } else if (view.getId() == R.id.image_button_sound) {
            // Sound toggle: the stored flag (default true) is flipped, and the icon and analytics
            // label follow the new value. The vibrate branch below works the same way.
            if (!PreferencesHelper.getBooleanPreferences(this, "SOUND", true)) {
                PreferencesHelper.setBooleanPreferences(this, "SOUND", true);
                imageButtonSound.setBackgroundResource(R.drawable.speaker_on);
                Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "SOUND_ON");
            } else {
                PreferencesHelper.setBooleanPreferences(this, "SOUND", false);
                imageButtonSound.setBackgroundResource(R.drawable.speaker_off);
                Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "SOUND_OFF");
            }
        } else if (view.getId() == R.id.image_button_vibrate) {
            if (!PreferencesHelper.getBooleanPreferences(this, "VIBRATE", true)) {
                PreferencesHelper.setBooleanPreferences(this, "VIBRATE", true);
                imageButtonVibrate.setBackgroundResource(R.drawable.vibrate_on);
                Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "VIBRATE_ON");
            } else {
                PreferencesHelper.setBooleanPreferences(this, "VIBRATE", false);
                imageButtonVibrate.setBackgroundResource(R.drawable.vibrate_off);
                Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "VIBRATE_OFF");
            }
        } else if (view.getId() == R.id.button_help_to_translate) {
            // Opens the translation screen from the imported SDK and passes the ApplicationCode
            // extra as written.
            Intent intent = new Intent(this, TransCommuActivity.class);
            intent.putExtra("ApplicationCode", "YOUR_TRANSCOMMU_APPLICATION_CODE");
            startActivity(intent);
        }
    }

    private void showRatingDialogIfNeeded() {
        // RUN_COUNT is read before it is incremented, so the test uses the old value. Example:
        // stored 20 passes (20 > 15 and 20 % 20 == 0), the prompt shows and 21 is saved; the next
        // prompt comes when 40 is read. Any run with a count from 0 to 15 never prompts.
        Integer runCount = PreferencesHelper.getIntegerPreferences(this, "RUN_COUNT", 0);
        boolean hasBeenRated = PreferencesHelper.getBooleanPreferences(context, "HAS_RATED_APP");
        PreferencesHelper.setIntegerPreferences(context, "RUN_COUNT", runCount + 1);
        // Once HAS_RATED_APP is true, from Yes or Never in the dialog, the counter still rises but
        // the prompt never shows again.
        if (!hasBeenRated) {
            if (runCount > 15 && runCount % 20 == 0) {
                showRateAppDialow();
            }
        }
    }

    protected void showDailyHintBonusDialog() {
        // The award is recorded in the database, so the dialog appears at most once for each day
        // that isAwardedToday reports as new.
        boolean isAwardedToday = database.isAwardedToday();
        if (!isAwardedToday) {
            Util.getDatabase(this).awardDailyHints();
            Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.setCancelMessage(Message.obtain());
            // The number 250 is inserted into the daily hint message text, then shown through
            // alert.
            String dailyHintMessage = String.format(getString(R.string.daily_hint_message), 250);
            alert(dailyHintMessage);
        }
    }

    /**
     * Shows a plain message with one neutral OK button; a null listener means the dialog just
     * closes when tapped.
     */
    protected void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.okay), null);
        bld.create().show();
    }

    @SuppressWarnings("deprecation")
    protected void showRateAppDialow() {
        String rateAppDialogTitle = getString(R.string.rate_app_dialog_title);
        // The number 500 is inserted into the prompt text; the Yes handler adds the same 500 in
        // coins.
        String rateAppMessage = String.format(getString(R.string.rate_app_message), 500);
        String laterStr = getString(R.string.later);
        String neverStr = getString(R.string.never);
        String yesStr = getString(R.string.yes);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(rateAppDialogTitle);
        alertDialog.setMessage(rateAppMessage);
        // Yes marks the app as rated, opens the store page, adds 500 coins and shows a toast with
        // the amount.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferencesHelper.setBooleanPreferences(context, "HAS_RATED_APP", true);
                alertDialog.dismiss();
                launchMarket(getPackageName());
                Stats.addRemoveCoins(HomeActivity.this, 500);
                String ratedAppHintRewardMessage = String.format(getString(R.string.rated_app_hint_reward_message), 500);
                Util.toastMessage(HomeActivity.this, ratedAppHintRewardMessage);
            }
        });
        // Later only closes the dialog and leaves HAS_RATED_APP unset, so the prompt can return at
        // the next multiple of 20 runs.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, laterStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });
        // Never sets the same HAS_RATED_APP flag as Yes, which ends future prompts, but opens
        // nothing and gives no coins.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, neverStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferencesHelper.setBooleanPreferences(context, "HAS_RATED_APP", true);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Tries the market: scheme first. If no app handles it, it falls back to the web page for the
     * same package. If neither works, the second exception is swallowed and nothing happens.
     */
    private void launchMarket(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName)));
        } catch (ActivityNotFoundException ex1) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName)));
            } catch (ActivityNotFoundException ex2) {

            }
        }
    }

    /**
     * Replaces the default back behaviour, so back on this screen always asks before leaving.
     */
    @Override
    public void onBackPressed() {
        quitApplication();
    }

    private void quitApplication() {
        String exitMessageStr = getString(R.string.exit_message);
        String yesStr = getString(R.string.yes);
        String noStr = getString(R.string.no);
        // Vibrates before the dialog appears; setCancelable(false) means the user must choose Yes
        // or No.
        vibrate();
        new AlertDialog.Builder(this)
                .setMessage(exitMessageStr)
                .setCancelable(false)
                .setPositiveButton(yesStr,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Scores are submitted and the games client disconnected only when
                                // signed in; finish() runs either way.
                                if (getGameHelper().isSignedIn()) {
                                    submitScoreToLeaderboard();
                                    getGameHelper().disconnect();
                                }

                                finish();

                                // The exit interstitial, kept on SplashScreenActivity, is shown
                                // only when the first interstitial entry names the AdMob network
                                // and the ad is loaded.
                                if (Constants.admob.AD_NETWORK_ADMOB.equals(SplashScreenActivity.appInfo.getAdNetworkInfo().getInterstitials().get(0).getAdNetworkId())) {
                                    if (SplashScreenActivity.exitInterstitialAd != null && SplashScreenActivity.exitInterstitialAd.isLoaded()) {
                                        SplashScreenActivity.exitInterstitialAd.show();
                                    }
                                }
                            }
                        }).setNegativeButton(noStr, null).show();
    }

    /**
     * Always computes the score from local stats, but submits the overall, letter-mode and
     * free-mode values to their three leaderboards only while signed in. It returns the computed
     * Score either way.
     */
    protected Score submitScoreToLeaderboard() {
        String overallScoreLeaderboard = getString(R.string.leaderboard_overall);
        String letterModeScoreLeaderboard = getString(R.string.leaderboard_letter_mode);
        String freeModeScoreLeaderboard = getString(R.string.leaderboard_free_mode);

        Score score = Stats.calculateScore(this);

        if (getGameHelper().isSignedIn()) {
            Games.Leaderboards.submitScore(getGameHelper().getApiClient(),
                    overallScoreLeaderboard,
                    score.getOverallScore());
            Games.Leaderboards.submitScore(getGameHelper().getApiClient(),
                    letterModeScoreLeaderboard,
                    score.getLetterModeScore());
            Games.Leaderboards.submitScore(getGameHelper().getApiClient(),
                    freeModeScoreLeaderboard,
                    score.getFreeModeScore());
        }

        return score;
    }

    /**
     * Clears both pending flags, so a later unrelated sign-in does not open a screen the user
     * asked for earlier.
     */
    @Override
    public void onSignInFailed() {
        isAuthenticationFromLeaderboardsButton = false;
        isAuthenticationFromAchivementsButton = false;
    }

    @Override
    public void onSignInSucceeded() {
        // Reloads achievements without forcing a refresh and hides the sign-in button now that the
        // user is signed in.
        Games.Achievements.load(getGameHelper().getApiClient(), false);
        findViewById(R.id.button_sign_in).setVisibility(View.GONE);
        // Each flag opens its screen at most once; it is cleared right after the screen starts. If
        // both were set, both screens are started.
        if (isAuthenticationFromLeaderboardsButton) {
            int REQUEST_LEADERBOARD = 500;
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGameHelper().getApiClient()),
                    REQUEST_LEADERBOARD);
            isAuthenticationFromLeaderboardsButton = false;
        }
        if (isAuthenticationFromAchivementsButton) {
            int REQUEST_ACHIEVEMENTS = 5;
            startActivityForResult(Games.Achievements.getAchievementsIntent(getGameHelper().getApiClient()),
                    REQUEST_ACHIEVEMENTS);
            isAuthenticationFromAchivementsButton = false;
        }
        // Runs after any requested screen is started, on every successful sign-in.
        unlockOfflineAchivements();
    }
}
