/*
 * Exercises the real Database under Robolectric: the seeded brands, how cached counts and times
 * follow saveOrUpdateBrand, the separate reset of each mode, the daily bonus rows and the score
 * formula. setUp resets state through TestSupport and points NewBaseActivity.context at the
 * application before calling Util.getDatabase, so each test starts from the seed data.
 */
package com.galdalin.quiz;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.DailyHintEntity;
import com.galdalin.quiz.data.Score;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.db.SQLiteHelper;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data layer through the real Database and SQLiteHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;
    private Database database;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // NewBaseActivity.context is static; setting it here ties it to the current test's
        // application.
        NewBaseActivity.context = context;
        database = Util.getDatabase(context);
    }

    @Test
    public void firstOpenSeeds148BrandsIn10Levels() {
        // Nine levels of 15 and one of 13 give 9 * 15 + 13 = 148 brands.
        assertEquals(148, database.getNumberOfTotalBrands());
        assertEquals(10, database.getNumberOfLevels());
        for (int level = 1; level <= 9; level++) {
            assertEquals(15, database.getNumberOfBrandsInLevel(level));
        }
        assertEquals(13, database.getNumberOfBrandsInLevel(10));
        BrandEntity mercedes = database.getBrandById(8);
        assertEquals("MERCEDES BENZ", mercedes.getFirstBrandName());
        // Brand 8 stores three ';'-separated names, and the first is the one shown.
        assertEquals(3, mercedes.getBrandNameArray().length);
    }

    @Test
    public void savingABrandMakesTheCachedCountsFollow() {
        // All zero at first, so any value seen later came from the save below and not from the
        // seed data or an earlier cached result.
        assertEquals(0, database.getNumberOfCorrectlyAnsweredInMode1(2));
        assertEquals(0, database.getCorrectlyPerfectAnswered1());
        assertEquals(0, database.getQuickestGuessTime1());
        assertEquals(0, database.getSlowestGuessTime1());
        assertEquals(0, database.getTotalNumberOfTrialsMode1());

        BrandEntity brand = database.getBrandsInLevel(2).get(0);
        brand.incrementTrials1();
        brand.setAnswered(1);
        brand.setBestTime(5000);
        brand.setHintSoFar("SU");
        // Saving must refresh the cached counts, because the asserts below read them right after.
        database.saveOrUpdateBrand(brand);

        assertEquals(1, database.getNumberOfCorrectlyAnsweredInMode1(2));
        assertEquals(1, database.getNumberOfCorrectlyAnsweredInMode1());
        assertEquals(0, database.getNumberOfCorrectlyAnsweredInMode2());
        // Here one trial with answered set counts as one perfect answer.
        assertEquals(1, database.getCorrectlyPerfectAnswered1());
        assertEquals(5000, database.getQuickestGuessTime1());
        assertEquals(5000, database.getSlowestGuessTime1());
        assertEquals(1, database.getTotalNumberOfTrialsMode1());
        // Mode 1 hints are counted as letters of hintSoFar, so "SU" gives 2.
        assertEquals(2, database.getTotalHintsUsedMode1());
        assertEquals(1, database.getBrandsInLevel(2).get(0).getAnswered());

        // A second answered brand in the same level with 9000 ms leaves the quickest at 5000 and
        // moves the slowest to 9000.
        BrandEntity slower = database.getBrandsInLevel(2).get(1);
        slower.setAnswered(1);
        slower.setBestTime(9000);
        database.saveOrUpdateBrand(slower);
        assertEquals(5000, database.getQuickestGuessTime1());
        assertEquals(9000, database.getSlowestGuessTime1());
    }

    @Test
    public void eachModeResetClearsOnlyItsOwnMode() {
        BrandEntity brand = database.getBrandById(1);
        brand.incrementTrials1();
        brand.setAnswered(1);
        brand.setBestTime(3000);
        brand.setHintSoFar("A");
        brand.incrementTrials2();
        brand.setAnswered2(1);
        brand.setBestTime2(4000);
        brand.setHintSoFar2("AU");
        database.saveOrUpdateBrand(brand);

        // resetLevelMode clears the plain columns, setting hintSoFar to "" rather than null, and
        // keeps the 2-suffixed ones.
        database.resetLevelMode();
        BrandEntity afterLevelReset = database.getBrandById(1);
        assertEquals(0, afterLevelReset.getAnswered());
        assertEquals(0, afterLevelReset.getTrials());
        assertEquals(0, afterLevelReset.getBestTime());
        assertEquals("", afterLevelReset.getHintSoFar());
        assertEquals(1, afterLevelReset.getAnswered2());
        assertEquals(4000, afterLevelReset.getBestTime2());
        assertEquals("AU", afterLevelReset.getHintSoFar2());
        assertEquals(0, database.getNumberOfCorrectlyAnsweredInMode1());
        assertEquals(1, database.getNumberOfCorrectlyAnsweredInMode2());

        database.resetQuestionMode();
        BrandEntity afterBoth = database.getBrandById(1);
        assertEquals(0, afterBoth.getAnswered2());
        assertEquals(0, afterBoth.getTrials2());
        assertEquals("", afterBoth.getHintSoFar2());
        assertEquals(0, database.getNumberOfCorrectlyAnsweredInMode2());
        // Resets change rows in place, so the brand count stays 148.
        assertEquals(148, database.getNumberOfTotalBrands());
    }

    @Test
    public void dailyBonusOncePerCalendarDayAndNothingOnTheFirst() throws Exception {
        // isAwardedToday is true on an empty table and leaves one row behind, and a second call is
        // still true.
        assertTrue("the very first day writes a zero row", database.isAwardedToday());
        assertEquals(1, SQLiteHelper.getHelper(context).getDailyHintDao().countOf());
        assertTrue(database.isAwardedToday());

        // Replacing every row with one dated 24 hours back makes today unawarded.
        SQLiteHelper.getHelper(context).getDailyHintDao().deleteBuilder().delete();
        long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        SQLiteHelper.getHelper(context).getDailyHintDao().create(new DailyHintEntity(yesterday, 250));
        assertFalse(database.isAwardedToday());

        // The coin balance afterwards equals the 250 of yesterday's row, and today then counts as
        // awarded.
        database.awardDailyHints();
        assertEquals(250, Stats.getCoins(context));
        assertTrue(database.isAwardedToday());
    }

    @Test
    public void scoreCountsLevelTimeBonusPerfectAnswersAndHints() {
        BrandEntity level3 = database.getBrandsInLevel(3).get(0);
        level3.incrementTrials1();
        level3.setAnswered(1);
        level3.setBestTime(12000);
        database.saveOrUpdateBrand(level3);
        // A level 1 brand gains only a letter-mode hint string, so it adds no free-mode points and
        // no time.
        BrandEntity hinted = database.getBrandsInLevel(1).get(0);
        hinted.setHintSoFar2("AU");
        database.saveOrUpdateBrand(hinted);

        Score score = Stats.calculateScore(context);

        // free: 3 * 500 * (60000 / 12000 + 1) + 50000 for the first try; both: 100000000 / 12000
        // for the slowest time; letter: 2 hint letters * 50
        assertEquals(9000 + 50000 + 8333, score.getFreeModeScore());
        // 8333 is 100000000 / 12000 cut down by integer division, and it counts in both modes.
        assertEquals(100 + 8333, score.getLetterModeScore());
        assertEquals(score.getFreeModeScore() + score.getLetterModeScore(), score.getOverallScore());
    }
}
