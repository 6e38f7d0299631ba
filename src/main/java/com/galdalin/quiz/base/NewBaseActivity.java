package com.galdalin.quiz.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.activity.StoreActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.constants.Constants;
import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.AppServiceUtil;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.ScreenUtils;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.text.DecimalFormat;
import java.util.List;

public abstract class NewBaseActivity extends BaseGameActivity implements
        View.OnClickListener {
    /**
     * Holds the base context of the most recently created activity. isOnline and the offline
     * branch of unlockAchievement read it, so some activity must have passed onCreate first.
     */
    public static Context context;

    // used for vibrate if preference is set to true
    private Vibrator vibrator;

    private TextView TV_score;
    private TextView TV_hints;
    /**
     * Groups thousands, so 1234567 formats as "1,234,567".
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * Returns the current time for a later endTime call; methodName is not used here.
     */
    @SuppressWarnings("unused")
    protected long startTime(String methodName) {
        return System.currentTimeMillis();
    }

    /**
     * Reports the elapsed milliseconds to Analytics, labelled with the concrete class name and
     * methodName.
     */
    protected void endTime(String methodName, long start) {
        long millis = System.currentTimeMillis() - start;
        Analytics.getInstance(this).trackScreenTime(getClass().getSimpleName(), methodName, millis);
    }


    /**
     * Both ads are static. Each is built once per process and reused by every activity.
     */
    protected static InterstitialAd interstitialAd;
    protected static AdView bannerAdView;
    
    protected Database database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = startTime("NewBaseActivity.onCreate");

        database = Util.getDatabase(this);

        Util.hideTitleAndNotificationBar(this);

        super.onCreate(savedInstanceState);

        // Adds the class name on every create, so a screen created twice appears twice.
        AppServiceUtil.activityList.add(this.getClass().getSimpleName());


        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        context = getBaseContext();

        SoundHandler.getInstance().initSounds(context);

        // track screen
        Analytics.getInstance(this).trackScreen(getClass().getSimpleName());

        // unlock the achievement if an in-app product was bought
        boolean BOUGHT_IN_APP_PRODUCT = PreferencesHelper.getBooleanPreferences(this, "BOUGHT_IN_APP_PRODUCT", false);
        // The unlock is attempted on every activity creation while the preference is set, and
        // saved again each time when signed out.
        if (BOUGHT_IN_APP_PRODUCT) {
            unlockAchievement(this, R.string.achievement_bought_in_app_product);
        }

        endTime("NewBaseActivity.onCreate", start);
	}

    private static CountDownTimer countDownTimer;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the cancel in onPause, so coins accrue only while a qualifying screen is in
        // the foreground.
        startCountDownTimerForCoins();
    }

    @Override
	protected void onPause() {
		super.onPause();
        cancelCountdownTimerForCoins();
	}

    public void vibrate() {
        long start = startTime("NewBaseActivity.vibrate");

        // Defaults to on when the preference was never set.
        boolean VIBRATE = PreferencesHelper.getBooleanPreferences(this, "VIBRATE", true);
        if (VIBRATE)
            vibrator.vibrate(300);

        endTime("NewBaseActivity.vibrate", start);
    }

    protected void initBannerAd() {
        // init add
        if (bannerAdView == null) {
            long start = startTime("NewBaseActivity.initBannerAd");

            int height = ScreenUtils.getScreenHeight(this);
            // Requires ads not removed, a screen height of at least 350, and AdMob as the network
            // of the first configured banner. The banner list must be non-empty or get(0) throws.
            if (!SplashScreenActivity.isAdsRemoved
                    // only do this if the phone is big enough
                    && height >= 350
                    // get the ad network the app is set to use
                    && Constants.admob.AD_NETWORK_ADMOB.equals(SplashScreenActivity.appInfo
                        .getAdNetworkInfo().getBanners().get(0).getAdNetworkId())) {

                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(SplashScreenActivity.appInfo.getAdNetworkInfo().getBanners()
                        .get(0).getAdId());
                bannerAdView.setAdSize(AdSize.SMART_BANNER);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)

					.addTestDevice("TEST_EMULATOR, IT37-IEC6-I5GW-Y")
					.build();

				bannerAdView.loadAd(adRequest);
			}

            endTime("NewBaseActivity.initBannerAd", start);
		}

		// initialize
		RelativeLayout RL_newAds = (RelativeLayout) findViewById(R.id.new_ads_layout);
		// A view can have only one parent and addView throws otherwise. The shared banner is
		// therefore detached from the previous activity's layout before being added here.
		if (RL_newAds != null && bannerAdView != null) {
			ViewGroup parent = (ViewGroup) bannerAdView.getParent();
			if (parent != null) {
				parent.removeView(bannerAdView);
			}
			RL_newAds.addView(bannerAdView);
		}

    }

    protected void initInterstitial() {
        long start = startTime("NewBaseActivity.initInterstitial");

        // show only one interstitial at a time.
        if (Constants.admob.AD_NETWORK_ADMOB.equals(SplashScreenActivity.appInfo
                .getAdNetworkInfo().getInterstitials().get(0).getAdNetworkId())
                && interstitialAd == null) {

            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(SplashScreenActivity.appInfo
                    .getAdNetworkInfo().getInterstitials().get(0).getAdId());

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adRequestBuilder.addTestDevice("TEST_EMULATOR, IT37-IEC6-I5GW-Y");

            interstitialAd.loadAd(adRequestBuilder.build());
        }

        endTime("NewBaseActivity.initInterstitial", start);
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
	
    /**
     * Initializes the header - sets the back arrow button and page title.
     * 
     * @param headerText
     *            - the page title
     * @param headerIconImage
     *            - the page icon image resource
     * @param listener
     *            - the back button listener
     */
    public void initHeader(int headerText, int headerIconImage,
            View.OnClickListener listener) {
        long start = startTime("NewBaseActivity.initHeader");

        // back button
		Button BTN_back = (Button) findViewById(R.id.BTN_back);
		BTN_back.setOnClickListener(listener);

		// header - set the page title
        TextView TV_header_text = (TextView) findViewById(R.id.TV_header_text);
		TV_header_text.setText(headerText);
		// header - set page icon image
        ImageView IV_header_icon = (ImageView) findViewById(R.id.IV_header_icon);
		IV_header_icon.setImageResource(headerIconImage);

        endTime("NewBaseActivity.initHeader", start);
    }
    
	public void initHeaderWithScorePanel(int headerText, int headerIconImage,
			long SCORE, int HINTS, View.OnClickListener listener) {
        long start = startTime("NewBaseActivity.initHeaderWithScorePanel");

        initHeaderWithScorePanelHelper(headerIconImage, SCORE, HINTS, listener);

        TextView TV_header_text = (TextView) findViewById(R.id.TV_header_text);
		TV_header_text.setText(headerText);

        endTime("NewBaseActivity.initHeaderWithScorePanel", start);
	}

	private void initHeaderWithScorePanelHelper(int headerIconImage, long SCORE, int HINTS, View.OnClickListener listener) {
        // back button
        Button BTN_back = (Button) findViewById(R.id.BTN_back);
        BTN_back.setOnClickListener(listener);

        // header - set page icon image
        ImageView IV_header_icon = (ImageView) findViewById(R.id.IV_header_icon);
        IV_header_icon.setImageResource(headerIconImage);

        // The coins panel shares the back button's listener, so that listener receives clicks from
        // both and tells them apart by view id, as onClick does.
        LinearLayout IV_headerb_button = (LinearLayout) findViewById(R.id.IV_headerb_button);
        IV_headerb_button.setOnClickListener(listener);

        // set the score & coins
        TV_score = (TextView) findViewById(R.id.TV_score);
        TV_hints = (TextView) findViewById(R.id.TV_coins_available);
        TV_score.setText(formatter.format(SCORE));
        TV_hints.setText(formatter.format(HINTS));
	}

	public void initHeaderWithScorePanel(String headerText, int headerIconImage,
			long SCORE, int HINTS, View.OnClickListener listener) {
        long start = startTime("NewBaseActivity.initHeaderWithScorePanel");

        initHeaderWithScorePanelHelper(headerIconImage, SCORE, HINTS, listener);

        // header - set the page title
        TextView TV_header_text = (TextView) findViewById(R.id.TV_header_text);
		TV_header_text.setText(headerText);

        endTime("NewBaseActivity.initHeaderWithScorePanel", start);
    }

    /**
     * rather than recreate everything - just update the values of the contents
     * of the header with score & coins
     * 
     */
    public void updateHeaderData(long SCORE, int HINTS) {
        long start = startTime("NewBaseActivity.updateHeaderData");
		// Needs one of the initHeaderWithScorePanel calls first; until then TV_score and TV_hints
		// are null.
		TV_score.setText(formatter.format(SCORE));
		TV_hints.setText(formatter.format(HINTS));

        endTime("NewBaseActivity.updateHeaderData", start);
	}

	// used to update just the hints
	public void updateHeaderData(int HINTS) {
        long start = startTime("NewBaseActivity.updateHeaderData2");
		// Unlike the two-argument form, this skips grouping, so 1500 shows as "1500", not "1,500".
		TV_hints.setText(Integer.toString(HINTS));

        endTime("NewBaseActivity.updateHeaderData2", start);
	}

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check
        // covers.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

	public int getDeviceAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public void animate(int animateType, View view) {
        long start = startTime("NewBaseActivity.animate");

        Animation shake = AnimationUtils.loadAnimation(this, animateType);
		view.startAnimation(shake);

        endTime("NewBaseActivity.animate", start);
	}

 	public static int calculateInSampleSize(BitmapFactory.Options options,
 			int reqWidth, int reqHeight) {
 		// Raw height and width of image
 		final int height = options.outHeight;
 		final int width = options.outWidth;
 		int inSampleSize = 1;

 		// Returns 1 when the image fits. Otherwise only the width ratio is used, with integer
 		// division: 1000 wide for 300 requested gives 3. reqWidth and reqHeight must be non-zero.
 		if (height > reqHeight || width > reqWidth) {

 			// Calculate ratios of height and width to requested height and
 			// width
 			@SuppressWarnings("unused")
			final int heightRatio = Math.round(height / reqHeight);
 			final int widthRatio = Math.round(width / reqWidth);

 			// use the width ratio as inSampleSize value
 			inSampleSize = widthRatio;
 		}

 		return inSampleSize;
 	}

	/**
	 * opens the store when the coins panel in the header is clicked
	 */
	@Override
	public void onClick(View v) {
        long start = startTime("NewBaseActivity.onClick");

        // Only the header coins panel is handled; any other click just records timing.
        if (v.getId() == R.id.IV_headerb_button) {
            SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);

            // track event
            Analytics.getInstance(this).trackEvent(getClass().getSimpleName(),
                    "BUTTON_CLICK",
                    "BUY_HINTS"
            );

            Intent intent = new Intent(this, StoreActivity.class);
            startActivity(intent);
        }

        endTime("NewBaseActivity.onClick", start);
	}

    protected void showToastMessage(String message) {
        long start = startTime("NewBaseActivity.showToastMessage");

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Shown at the top centre with no offset.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        endTime("NewBaseActivity.showToastMessage", start);
    }

    /**
     * try to unlock any offline achievements
     */
    protected void unlockOfflineAchivements() {
        long start = startTime("NewBaseActivity.unlockOfflineAchivements");

        // Each stored entry is deleted whether its unlock succeeds or throws, so an entry is
        // attempted at most once.
        List<AchievementEntity> list = database.getOfflineAchievements();
        for (AchievementEntity achievement : list) {
            try {
                // get the saved string resource id for the achievement
                String name = achievement.getName();        // saved res name
                // getIdentifier returns 0 when nothing matches. The unlock then throws on the
                // lookup and the catch still removes the entry.
                int id = getResources().getIdentifier(name, "id", getPackageName());

                // unlock the achievement on google
                unlockAchievement(this, id);

                // delete from the database
                database.deleteAchievement(achievement);

            }
            catch (Exception e) {
                // just delete the achievement from the database
                database.deleteAchievement(achievement);
            }
        }

        endTime("NewBaseActivity.unlockOfflineAchivements", start);
    }

    /**
     * A signed-in player unlocks at once. Otherwise the achievement is saved under its resource
     * name so unlockOfflineAchivements can retry it, using the static context for the database.
     */
    public static void unlockAchievement (BaseGameActivity activity, int achievementStringResId)   {
        // get the achievement id
        String id =  activity.getString(achievementStringResId);

        // check if the google api is connected
        if (activity.getGameHelper().isSignedIn()) {
            // unlock the achievement
            Games.Achievements.unlock(
                    activity.getGameHelper().getApiClient(), id);
        }
        else {
            // not connected so save in the database
            // to unlocked when connection is re-established
            Database database = Util.getDatabase(context);
            String name = activity.getResources().getResourceName(achievementStringResId);
            AchievementEntity entity = new AchievementEntity(name, id, 1, Boolean.TRUE, Boolean.FALSE);
            database.saveOrUpdateAchiement(entity);
        }
    }

	/**
	 * SEQUENTIAL_CORRECT is an Integer, so a null argument throws when unboxed in the first
	 * comparison.
	 */
	protected void unlockCorrectInARowAchievements(Integer SEQUENTIAL_CORRECT) {
        long start = startTime("NewBaseActivity.unlockCorrectInARowAchievements");

        // 20 correct in a row
        if (SEQUENTIAL_CORRECT >= 20) {
            unlockAchievement(this, R.string.achievement_20_correct_in_a_row);
        }

		// 10 in a correct in a row
        if (SEQUENTIAL_CORRECT >= 10) {
            unlockAchievement(this, R.string.achievement_10_correct_in_a_row);
        }
		
		// 5 in correct in a row
        if (SEQUENTIAL_CORRECT >= 5) {
            unlockAchievement(this, R.string.achievement_5_correct_in_a_row);
        }
		
		// 3 in corrent in a row
        if (SEQUENTIAL_CORRECT >= 3) {
            unlockAchievement(this, R.string.achievement_3_correct_in_a_row);
        }

        endTime("NewBaseActivity.unlockCorrectInARowAchievements", start);
    }

	protected void unlockWrongAnswerAchievements(int totalNumberOfTrials) {
        long start = startTime("NewBaseActivity.unlockWrongAnswerAchievements");

		// 5000 questions answered wrong
        if (totalNumberOfTrials >= 5000) {
            unlockAchievement(this, R.string.achievement_5000_wrong_answers);
        }

		// 500 questions answered wrong
        if (totalNumberOfTrials >= 500) {
            unlockAchievement(this, R.string.achievement_500_wrong_answers);
        }
		
		// 100 questions answered wrong
        if (totalNumberOfTrials >= 100) {
            unlockAchievement(this, R.string.achievement_100_wrong_answers);
        }

        endTime("NewBaseActivity.unlockWrongAnswerAchievements", start);
    }

	protected void unlockPerfectAnswerAchievements(int correctlyPerfectAnswered) {
        long start = startTime("NewBaseActivity.unlockPerfectAnswerAchievements");

		// 10 questions answered on first guess
        if (correctlyPerfectAnswered >= 10) {
            unlockAchievement(this, R.string.achievement_10_perfect_guesses);
        }

		// 50 questions answered on first guess
        if (correctlyPerfectAnswered >= 50) {
            unlockAchievement(this, R.string.achievement_50_perfect_guesses);
        }

		// 100 questions answered on first guess
        if (correctlyPerfectAnswered >= 100) {
            unlockAchievement(this, R.string.achievement_100_perfect_guesses);
        }

		// 250 questions answered on first guess
        if (correctlyPerfectAnswered >= 250) {
            unlockAchievement(this, R.string.achievement_250_perfect_guesses);
        }
		
		// 500 questions answered on first guess
        if (correctlyPerfectAnswered >= 500) {
            unlockAchievement(this, R.string.achievement_500_perfect_guesses);
        }

        endTime("NewBaseActivity.unlockPerfectAnswerAchievements", start);
    }

	protected void unlockCorrectAnswerAchievements(int numberOfCorrectlyAnswered) {
        long start = startTime("NewBaseActivity.unlockCorrectAnswerAchievements");

        // 1000 questions answered correctly
        if (numberOfCorrectlyAnswered >= 1000) {
            unlockAchievement(this, R.string.achievement_1000_correct_answers);
        }
		
		// 500 questions answered correctly
        if (numberOfCorrectlyAnswered >= 500) {
            unlockAchievement(this, R.string.achievement_500_correct_answers);
        }
		
		// 250 questions answered correctly
        if (numberOfCorrectlyAnswered >= 250) {
            unlockAchievement(this, R.string.achievement_250_correct_answers);
        }
		
		// 100 questions answered correctly
        if (numberOfCorrectlyAnswered >= 100) {
            unlockAchievement(this, R.string.achievement_100_correct_answers);
        }
		
		// 50 questions answered correctly
        if (numberOfCorrectlyAnswered >= 50) {
            unlockAchievement(this, R.string.achievement_50_correct_answers);
        }

        endTime("NewBaseActivity.unlockCorrectAnswerAchievements", start);
    }

    /**
     * start countdown timer to add one coin every second until 150 coins are reached
     */
    protected void startCountDownTimerForCoins() {
        // only do this if the current activity is LevelActivity or QuestionActivity
        Class c = this.getClass();
        // Compares exact classes, so subclasses of LevelActivity or QuestionActivity get no timer.
        if (!c.equals(LevelActivity.class) && !c.equals(QuestionActivity.class)){
            return;
        }

        // save a reference to the coins text view
        final TextView coinsTextView = (TextView) findViewById(R.id.TV_coins_available);
        // do nothing if it is null
        if (coinsTextView == null)  return;

        // get the current coins
        int coins = Stats.getCoins(this);

        // do nothing if a countdown timer is already running
        if (countDownTimer != null) return;
        // do nothing if we have 150 or more coins
        if (coins >= 150)   return;

        // calculate how many times to tick
        int numTicks = 150 - coins;

        // how many milliseconds to wait
        int millisInFuture = numTicks * 1000;

        // the interval in millis we want notification on
        int interval = 1000;    // every second

        // Ticks once a second and adds one coin per tick. The timer is static, so one instance
        // serves every activity, and the null check above stops a second one starting. Example:
        // 140 coins gives 10 ticks and a duration of 10 × 1000 = 10000 ms (CountDownTimer also
        // ticks for a last part interval, so extra time would add one coin more).
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {
                // add a gold coin
                add1Coin();
            }

            // Writes to the text view captured when the timer started, while the stored total is
            // changed through Stats.
            protected void add1Coin() {
                // add one coin
                int coins = Stats.addRemoveCoins(NewBaseActivity.this, 1);

                // update the number
                coinsTextView.setText(Integer.toString(coins));
            }

            // Clearing the static reference here lets the next onResume start a fresh timer.
            public void onFinish() {
                // get the current number of coins
                int coins = Stats.getCoins(NewBaseActivity.this);
                // Adds one more coin only when that single coin reaches a multiple of 50. For
                // example, 149 becomes 150 and 148 stays at 148.
                if (coins % 50 != 0 && (coins + 1) % 50 == 0) {
                    add1Coin();
                }

                // play coin dropping sound
                SoundHandler.getInstance().playSound(NewBaseActivity.this, SoundHandler.SoundType.COIN);

                // clear reference for countdown timer
                countDownTimer = null;
            }
        }.start();

    }

    /**
     * this should be called from onPause, to cancel the timer when the app
     * is no longer active, then we can restart it when the app becomes active again
     */
    protected void cancelCountdownTimerForCoins() {
        // cancel the countdown timer
        if (countDownTimer != null) {
            // Cancelling and nulling the shared timer lets startCountDownTimerForCoins run again
            // on the next resume, so no coins accrue while paused.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
