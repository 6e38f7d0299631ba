/*
 * Tests the statistics screen's figures for each game mode and the reset screen reached from it.
 * Each test seeds brand records and preferences directly, opens screens with a GAME_MODE extra and
 * compares their text views. The reset work runs as an AsyncTask, so reset() holds it on a paused
 * executor, confirms the dialog and runs the queue by hand before the database and the next screen
 * are read.
 */
package com.galdalin.quiz.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.LevelSelectionActivity;
import com.galdalin.quiz.activity.ResetActivity;
import com.galdalin.quiz.activity.StatisticsActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The statistics of a mode and the resets offered from there. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsResetTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Marks the brand solved in free-text mode only (answered, not answered2), so the LETTER
     * statistics stay at zero; trials are added by repeated increments.
     */
    private static void played(int id, int trials, int bestTime, String hint) {
        BrandEntity brand = brand(id);
        brand.setAnswered(1);
        brand.setBestTime(bestTime);
        brand.setHintSoFar(hint);
        for (int i = 0; i < trials; i++) {
            brand.incrementTrials1();
        }
        db().saveOrUpdateBrand(brand);
    }

    private static <T extends android.app.Activity> T screen(Class<T> type, GameMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("GAME_MODE", mode);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String[] shown(StatisticsActivity stats) {
        View root = stats.getWindow().getDecorView();
        return new String[] {text(root, R.id.TV_levels_unlocked), text(root, R.id.TV_numberOfCorrect),
                text(root, R.id.TV_numberOfWrong), text(root, R.id.TV_perfect), text(root, R.id.TV_quickest),
                text(root, R.id.TV_slowest), text(root, R.id.TV_coinsUsed), text(root, R.id.TV_coins_available)};
    }

    /** Confirms the reset of the button, lets its task run, and gives the screen it opens. */
    private static Intent reset(ResetActivity screen, int buttonId) {
        // The executor is swapped before the click so the reset task stays queued, which lets the
        // test see the screen finishing before any work runs.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        click(screen, buttonId);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // runAll does the queued work; the idle that follows delivers what it posts back to the
        // main thread, such as starting the next screen.
        tasks.runAll();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void statisticsShowTheCountsOfTheMode() {
        played(1, 1, 2000, "A");
        played(2, 3, 5000, null);
        setCoins(777);
        LevelSelectionActivity levels = screen(LevelSelectionActivity.class, GameMode.FREE_TEXT);
        click(levels, R.id.BTN_stats);
        StatisticsActivity stats = open(levels, StatisticsActivity.class);

        // With brand 1 (1 trial, 2000) and brand 2 (3 trials, 5000) the figures are: correct
        // 2/148; wrong 2, the 4 trials less the 2 correct answers; perfect 1/148, since only brand
        // 1 took one try; quickest 2.00 sec and slowest 5.00 sec. The LETTER screen shows zeros
        // and N/A, while the coin count, 777, is shared by both modes.
        assertArrayEquals(new String[] {"1/10", "2/148", "2", "1/148", "2.00 sec", "5.00 sec", "50", "777"},
                shown(stats));
        assertArrayEquals(new String[] {"1/10", "0/148", "0", "0/148", "N/A", "N/A", "0", "777"},
                shown(screen(StatisticsActivity.class, GameMode.LETTER)));
    }

    @Test
    public void resetClearsTheModeAfterTheConfirmationAndReturnsToStatistics() {
        played(1, 1, 2000, "A");
        solved(GameMode.LETTER, 1);
        StatisticsActivity stats = screen(StatisticsActivity.class, GameMode.FREE_TEXT);
        click(stats, R.id.BTN_reset_database);
        ResetActivity screen = open(stats, ResetActivity.class);

        click(screen, R.id.button_reset_level_mode);
        // Cancelling must leave the brand as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, brand(1).getAnswered());

        Intent back = reset(screen, R.id.button_reset_level_mode);
        assertEquals(StatisticsActivity.class.getName(), back.getComponent().getClassName());
        // The mask means only CLEAR_TOP is required; other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(GameMode.FREE_TEXT, back.getSerializableExtra("GAME_MODE"));
        assertEquals("0/148", shown(Robolectric.buildActivity(StatisticsActivity.class, back).setup().get())[1]);
        assertEquals(0, brand(1).getAnswered());
        // The hint is cleared to an empty string, not to null.
        assertEquals("", brand(1).getHintSoFar());
        // LETTER progress survives a free-text reset.
        assertEquals(1, brand(1).getAnswered2());
    }

    @Test
    public void eachResetClearsOnlyWhatItSays() {
        int[] buttons = {R.id.button_reset_level_mode, R.id.button_reset_question_mode, R.id.button_reset_all};
        // Row i says whether button i clears free-text (answered) and letter (answered2) progress.
        // A cleared mode's unlocked levels fall back from the seeded 3 to 1, whatever mode the
        // reset screen was opened for (here LETTER).
        boolean[][] cleared = {{true, false}, {false, true}, {true, true}};
        for (int i = 0; i < 3; i++) {
            // The data is reseeded each round because the previous round's reset cleared part of
            // it.
            solved(GameMode.FREE_TEXT, 1);
            solved(GameMode.LETTER, 1);
            PreferencesHelper.setIntegerPreferences(RuntimeEnvironment.getApplication(), "LEVELS_UNLCOKED_FREE_TEXT", 3);
            PreferencesHelper.setIntegerPreferences(RuntimeEnvironment.getApplication(), "LEVELS_UNLCOKED_LETTER", 3);
            reset(screen(ResetActivity.class, GameMode.LETTER), buttons[i]);

            assertEquals(cleared[i][0] ? 0 : 1, brand(1).getAnswered());
            assertEquals(cleared[i][1] ? 0 : 1, brand(1).getAnswered2());
            assertEquals(cleared[i][0] ? "1/10" : "3/10",
                    shown(screen(StatisticsActivity.class, GameMode.FREE_TEXT))[0]);
            assertEquals(cleared[i][1] ? "1/10" : "3/10",
                    shown(screen(StatisticsActivity.class, GameMode.LETTER))[0]);
        }
    }
}
