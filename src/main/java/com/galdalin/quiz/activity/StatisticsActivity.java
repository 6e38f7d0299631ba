/*
 * Shows the player's statistics for one game mode and links to the reset screen. onCreate reads
 * the GAME_MODE extra, binds the text views and the reset button, and loads a banner ad. onStart
 * calls initData each time the screen becomes visible, so figures changed by a reset are shown on
 * return. initData reads the unlocked-level count from preferences and reads answer counts, hint
 * totals and guess times for the mode from the database. It then formats those values into the
 * views. onClick sends the reset button to ResetActivity with the same mode.
 */
package com.galdalin.quiz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;

import java.text.DecimalFormat;

public class StatisticsActivity extends NewBaseActivity implements View.OnClickListener {

    private TextView TV_numberOfCorrect, TV_perfect, TV_quickest, TV_slowest, TV_coins_available, TV_numberOfWrong, TV_levels_unlocked, TV_coinsUsed;

    private Button BTN_reset;

    private GameMode gameMode;

    /**
     * "#.00" always prints two decimals but drops a zero integer part: 2.35 becomes "2.35" and
     * 0.25 becomes ".25".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The GAME_MODE extra is required, since getExtras() is dereferenced directly;
        // ResetActivity passes the mode back when it reopens this screen.
        this.gameMode = (GameMode) getIntent().getExtras().get("GAME_MODE");

        setContentView(R.layout.new_stats);

        initHeader(R.string.head_stats, R.drawable.icon_stats, this);

        this.TV_levels_unlocked = (TextView) findViewById(R.id.TV_levels_unlocked);
        this.TV_numberOfCorrect = (TextView) findViewById(R.id.TV_numberOfCorrect);
        this.TV_numberOfWrong = (TextView) findViewById(R.id.TV_numberOfWrong);
        this.TV_perfect = (TextView) findViewById(R.id.TV_perfect);
        this.TV_quickest = (TextView) findViewById(R.id.TV_quickest);
        this.TV_slowest = (TextView) findViewById(R.id.TV_slowest);
        this.TV_coinsUsed = (TextView) findViewById(R.id.TV_coinsUsed);
        this.TV_coins_available = (TextView) findViewById(R.id.TV_coins_available);

        this.BTN_reset = (Button) findViewById(R.id.BTN_reset_database);
        this.BTN_reset.setOnClickListener(this);

        initBannerAd();
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every click routed here, before the id is checked.
        SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
        if (view.getId() == R.id.BTN_back) {
            Analytics.getInstance(StatisticsActivity.this).trackEvent(this.getClass().getSimpleName(), "BUTTON_CLICK", "BACK");
            finish();
        } else if (view.getId() == R.id.BTN_reset_database) {
            Analytics.getInstance(StatisticsActivity.this).trackEvent(this.getClass().getSimpleName(), "BUTTON_CLICK", "RESET");
            Intent intent = new Intent(this, ResetActivity.class);
            intent.putExtra("GAME_MODE", this.gameMode);
            startActivity(intent);

        }
    }

    @Override
    protected void onStart() {

        getIntent().getExtras();

        // initData runs before super.onStart() on every start, not only on creation.
        this.initData();

        super.onStart();
    }

    private void initData() {
        int numOfTotalBrands = this.database.getNumberOfTotalBrands();
        int numOfLevels = this.database.getNumberOfLevels();

        // The global unlock flag overrides the per-mode count: when it is set, all numOfLevels
        // levels are shown as unlocked.
        boolean isAllLevelsUnlocked = PreferencesHelper.getBooleanPreferences(this.context, "ALL_LEVELS_UNLOCKED", false);

        int numOfLevelsUnlocked = 0;
        if (isAllLevelsUnlocked) {
            numOfLevelsUnlocked = numOfLevels;
        } else {
            // The default of 1 matches the value ResetActivity writes, so a mode with no stored
            // count reads as one level open.
            numOfLevelsUnlocked = PreferencesHelper.getIntegerPreferences(this, "LEVELS_UNLCOKED_" + this.gameMode, 1);
        }

        // If gameMode is neither FREE_TEXT nor LETTER, these stay zero, and the views show zero
        // counts and N/A times.
        int numberOfCorrect = 0, coinsUsed = 0, perfect = 0, numberOfTotalTrials = 0;

        double quickest = 0, slowest = 0;

        // each hint used costs 50 coins
        if (this.gameMode == GameMode.FREE_TEXT) {
            numberOfCorrect = this.database.getNumberOfCorrectlyAnsweredInMode1();
            // For example, 3 hints used show 150 coins used.
            coinsUsed = this.database.getTotalHintsUsedMode1() * 50;
            perfect = this.database.getCorrectlyPerfectAnswered1();
            // Guess times come from the database in milliseconds and are divided by 1000 as
            // doubles, so 2350 becomes 2.35 seconds.
            quickest = (double) this.database.getQuickestGuessTime1() / 1000;
            slowest = (double) this.database.getSlowestGuessTime1() / 1000;
            numberOfTotalTrials = this.database.getTotalNumberOfTrialsMode1();

        } else if (this.gameMode == GameMode.LETTER) {
            numberOfCorrect = this.database.getNumberOfCorrectlyAnsweredInMode2();
            coinsUsed = this.database.getTotalHintsUsedMode2() * 50;
            perfect = this.database.getCorrectlyPerfectAnswered2();
            quickest = (double) this.database.getQuickestGuessTime2() / 1000;
            slowest = (double) this.database.getSlowestGuessTime2() / 1000;
            numberOfTotalTrials = this.database.getTotalNumberOfTrialsMode2();

        }

        int coins = Stats.getCoins(this);
        this.TV_levels_unlocked.setText(numOfLevelsUnlocked + "/" + numOfLevels);
        // Correct and perfect answers are shown against the total brand count across all levels,
        // not against a per-level figure.
        this.TV_numberOfCorrect.setText(Integer.toString(numberOfCorrect) + "/" + numOfTotalBrands);
        // Wrong answers are trials minus correct ones, so 12 trials with 9 correct shows 3.
        this.TV_numberOfWrong.setText(Integer.toString(numberOfTotalTrials - numberOfCorrect));
        this.TV_perfect.setText(perfect + "/" + numOfTotalBrands);
        // A time of 0 or less, which the zero start also gives for an unknown mode, shows N/A
        // instead of a formatted value.
        this.TV_quickest.setText(quickest > 0 ? df.format(quickest) + " sec" : "N/A");
        this.TV_slowest.setText(slowest > 0 ? df.format(slowest) + " sec" : "N/A");
        this.TV_coinsUsed.setText(Integer.toString(coinsUsed));
        this.TV_coins_available.setText(Integer.toString(coins));
    }

    @Override
    public void onResume() {
        super.onResume();

        initBannerAd();

        // bannerAdView is a NewBaseActivity field and is resumed only when it has been set.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }
}
