/*
 * Keeps the player's coin balance and a total of coins spent in preferences, and works out the
 * score from the stored answers. Each coin change reads the stored balance, adds the change and
 * writes it back. Spending also raises the spent total and unlocks achievements at fixed
 * thresholds. calculateScore walks every brand of every level in the database and sums points per
 * questionnaire, with time and first-try bonuses plus hint credit. It then adds a common bonus
 * from the quickest and slowest guess times to both sums and returns them as a Score.
 */
package com.galdalin.quiz.util;

import android.content.Context;
import android.os.Handler;

import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.Score;
import com.galdalin.quiz.db.Database;
import com.google.example.games.basegameutils.BaseGameActivity;

public class Stats {
	private static final int PERFECT_ANSWER_COEFFICIENT = 50000;
	private static final int DEFAULT_TIME_BONUS_COEFFICIENT = 1;
	private static final int POINTS_FOR_CORRECT_ANSWER = 500;
	private static final int TIME_BONUS_COEFFICIENT = (1000 * 60);

	public static final String NUM_OF_COINS = "NUM_OF_COINS";
	public static final String COINS_USED = "COINS_USED";

	public static int getCoins(Context context) {
		return PreferencesHelper.getIntegerPreferences(context, NUM_OF_COINS);
	}

	public static void addPurchasedAndAwardCoins(Context context, int coins) {
		PreferencesHelper.setIntegerPreferences(context, NUM_OF_COINS, PreferencesHelper.getIntegerPreferences(context, NUM_OF_COINS) + coins);
	}

	/**
	 * Applies the change 20,000 ms later on the thread that calls this, because new Handler()
	 * binds to that thread's Looper; the calling thread must therefore have one.
	 */
	public static void addRemoveCoinsDelayed(final BaseGameActivity context, final int coins) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				addRemoveCoins(context, coins);
			}
		}, 20 * 1000);
	}

	/**
	 * Returns the new balance. Only a negative amount counts toward COINS_USED; adding coins
	 * leaves that total alone.
	 */
	public static int addRemoveCoins(final BaseGameActivity context, final int coins) {
		final int currentNumOfCoins = PreferencesHelper.getIntegerPreferences(context, NUM_OF_COINS);
		final int newCoinsValue = currentNumOfCoins + coins;
		PreferencesHelper.setIntegerPreferences(context, NUM_OF_COINS, newCoinsValue);

		if (coins < 0) {
			// charging coins
			Integer numOfCoinsUsed = PreferencesHelper.getIntegerPreferences(context, COINS_USED, 0);
			numOfCoinsUsed += Math.abs(coins);

			PreferencesHelper.setIntegerPreferences(context, COINS_USED, numOfCoinsUsed);

			// Each threshold is checked on its own, so every achievement at or below the total is
			// requested again on each spend. Going from 2,400 to 2,600 used unlocks the 2,500 one.
			if (numOfCoinsUsed >= 2500) {
				NewBaseActivity.unlockAchievement(context, R.string.achievement_used_2500_coins);
			}

			if (numOfCoinsUsed >= 10000) {
				NewBaseActivity.unlockAchievement(context, R.string.achievement_used_10000_coins);
			}

			if (numOfCoinsUsed >= 25000) {
				NewBaseActivity.unlockAchievement(context, R.string.achievement_used_25000_coins);
			}

			if (numOfCoinsUsed >= 50000) {
				NewBaseActivity.unlockAchievement(context, R.string.achievement_used_50000_coins);
			}

		}

		return newCoinsValue;
	}

	public static long getStat(Context context) {
		return calculateScore(context).getOverallScore();
	}

	/**
	 * Stores value plus the current overall score under the given key, not value alone.
	 */
	public static void setStat(final String type, int value, Context context) {
		long score = Stats.getStat(context);
		PreferencesHelper.setLongPreferences(context, type, value + score);
	}

	public static Score calculateScore(Context context) {
		long commonScore = 0L;
		long normalQuestionaireScore = 0L;
		long secondQuestionaireScore = 0L;
		final Database database = Util.getDatabase(context);

		for (int i = 1; i <= SplashScreenActivity.numOfLevels; i++) {
			for (BrandEntity brandEntity : database.getBrandsInLevel(i)) {
				if (brandEntity.getAnswered() == 1) {
					double timeBonusCoefficient = DEFAULT_TIME_BONUS_COEFFICIENT;
					if (brandEntity.getBestTime() != 0)
						timeBonusCoefficient = (TIME_BONUS_COEFFICIENT / brandEntity.getBestTime()) + 1;
					// The product is a double, and the compound assignment truncates it back to
					// long.
					normalQuestionaireScore += ((i) * POINTS_FOR_CORRECT_ANSWER) * timeBonusCoefficient;
					if (brandEntity.getTrials() == 1)
						normalQuestionaireScore += PERFECT_ANSWER_COEFFICIENT;
				}

				if (brandEntity.getAnswered2() == 1) {
					double timeBonusCoefficient = DEFAULT_TIME_BONUS_COEFFICIENT;
					if (brandEntity.getBestTime2() != 0)
						timeBonusCoefficient = (TIME_BONUS_COEFFICIENT / brandEntity.getBestTime2()) + 1;
					secondQuestionaireScore += ((i) * POINTS_FOR_CORRECT_ANSWER) * timeBonusCoefficient;
					if (brandEntity.getTrials2() == 1)
						secondQuestionaireScore += PERFECT_ANSWER_COEFFICIENT;
				}

				// Each character of the revealed hint adds 50 points, whether or not the brand was
				// answered.
				if (brandEntity.getHintSoFar() != null)
					normalQuestionaireScore += brandEntity.getHintSoFar().length() * 50;

				if (brandEntity.getHintSoFar2() != null)
					secondQuestionaireScore += brandEntity.getHintSoFar2().length() * 50;
			}
		}

		final int quickestGuessTime1 = database.getQuickestGuessTime1();
		final int quickestGuessTime2 = database.getQuickestGuessTime2();

		int quickestTime;
		// Takes the smaller of the two quickest times. A result of zero adds nothing below, which
		// avoids dividing by zero.
		if (quickestGuessTime1 < quickestGuessTime2)
			quickestTime = quickestGuessTime1;
		else
			quickestTime = quickestGuessTime2;

		if (quickestTime != 0) {
			// Quicker times give more: a quickest time of 2,000 adds 100,000,000 / 2,000 = 50,000.
			commonScore += 100000000 / quickestTime;
		}

		final int slowestGuessTime1 = database.getSlowestGuessTime1();
		final int slowestGuessTime2 = database.getSlowestGuessTime2();

		int slowestTime;
		// Picks the larger of the two slowest times.
		if (slowestGuessTime1 < slowestGuessTime2)
			slowestTime = slowestGuessTime2;
		else
			slowestTime = slowestGuessTime1;

		if (slowestTime != 0) {
			commonScore += 100000000 / slowestTime;
		}

		// The common bonus goes into both questionnaire scores. Score takes the second
		// questionnaire's sum first.
		secondQuestionaireScore += commonScore;
		normalQuestionaireScore += commonScore;

		return new Score(secondQuestionaireScore, normalQuestionaireScore);
	}
}
