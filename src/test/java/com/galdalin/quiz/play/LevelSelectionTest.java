/*
 * Covers the level list of each game mode: the rows and their counts, the rule that a level opens
 * after ten answers in the level before it in the same mode, the locked-row feedback, and the
 * statistics and store buttons. The tall screen qualifier lays out all ten rows, so row() can read
 * any of them with getChildAt.
 */
package com.galdalin.quiz.play;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.LevelSelectionActivity;
import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.activity.StatisticsActivity;
import com.galdalin.quiz.activity.StoreActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The level list of a mode, its unlock rule and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LevelSelectionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Rows are indexed from 0, so level n sits at child n - 1, which exists only because every row
     * is laid out.
     */
    private static View row(LevelSelectionActivity screen, int level) {
        return ((ListView) screen.findViewById(R.id.LV_levelButtons)).getChildAt(level - 1);
    }

    @Test
    public void homeOpensTheLevelsOfTheModeAndAnUnlockedLevelPlays() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Solving 11 letter-mode brands in level 1 makes that level's score and count 11 and
        // 11/15.
        solved(GameMode.LETTER, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        click(home, R.id.button_play_letter_mode);
        LevelSelectionActivity screen = open(home, LevelSelectionActivity.class);

        // Ten rows, matching numOfLevels as set by TestSupport.reset().
        assertEquals(10, ((ListView) screen.findViewById(R.id.LV_levelButtons)).getChildCount());
        assertEquals("Level 1", text(row(screen, 1), R.id.TV_level_title));
        assertEquals("11", text(row(screen, 1), R.id.TV_level_score_num));
        assertEquals("11/15", text(row(screen, 1), R.id.TV_level_logos_num));
        assertEquals("Level 10", text(row(screen, 10), R.id.TV_level_title));
        // Level 10 holds 13 brands and none are solved.
        assertEquals("0/13", text(row(screen, 10), R.id.TV_level_logos_num));

        row(screen, 2).findViewById(R.id.BTN_play_level).performClick();
        idle();
        LevelActivity level = open(screen, LevelActivity.class);
        // The Play button opens the row's level with the screen's mode.
        assertEquals(2, level.levelId);
        assertEquals(GameMode.LETTER, level.getIntent().getSerializableExtra("GAME_MODE"));
    }

    @Test
    public void theNextLevelOpensAtTenAnsweredInTheLevelBeforeOfTheSameMode() {
        solved(GameMode.FREE_TEXT, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // A letter-mode answer does not count toward the free-text unlock, so level 2 stays locked
        // with 9.
        solved(GameMode.LETTER, 10);
        ActivityController<LevelSelectionActivity> shown = Robolectric.buildActivity(
                LevelSelectionActivity.class, new Intent().putExtra("GAME_MODE", GameMode.FREE_TEXT)).setup();
        LevelSelectionActivity screen = shown.get();
        // A locked row's button has an empty label.
        assertEquals("", text(row(screen, 2), R.id.BTN_play_level));

        solved(GameMode.FREE_TEXT, 10);
        // The list is rebuilt on resume, so the tenth answer opens level 2 only after pause and
        // resume.
        shown.pause().resume();
        idle();
        assertEquals("Play", text(row(screen, 2), R.id.BTN_play_level));
        // Level 3 needs ten answers in level 2, so it stays locked.
        assertEquals("", text(row(screen, 3), R.id.BTN_play_level));
        // the row, drawn locked before, no longer says it is locked
        row(screen, 2).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aLockedRowShakesVibratesAndSaysWhatUnlocksIt() {
        LevelSelectionActivity screen = Robolectric.buildActivity(LevelSelectionActivity.class,
                new Intent().putExtra("GAME_MODE", GameMode.FREE_TEXT)).setup().get();
        View row = row(screen, 3);
        // Level 3 is locked on a fresh database, since level 2 has no answers.
        row.findViewById(R.id.BTN_play_level).performClick();
        assertNotNull(row.findViewById(R.id.LL_level_button).getAnimation());
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // The locked tap vibrates for 300 ms, shakes the row and names the level to answer in.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertEquals("You need to answer 10 brands from level 2 to unlock this level",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // with all levels unlocked the same row plays and says nothing of a lock
        SplashScreenActivity.isAllLevelsUnlocked = true;
        // Clears the earlier toast so the null check sees only toasts from the new screen.
        ShadowToast.reset();
        screen = Robolectric.buildActivity(LevelSelectionActivity.class,
                new Intent().putExtra("GAME_MODE", GameMode.FREE_TEXT)).setup().get();
        row(screen, 3).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Play", text(row(screen, 3), R.id.BTN_play_level));
    }

    @Test
    public void statisticsOpenWithTheModeAndTheCoinsPanelOpensTheStore() {
        LevelSelectionActivity screen = Robolectric.buildActivity(LevelSelectionActivity.class,
                new Intent().putExtra("GAME_MODE", GameMode.LETTER)).setup().get();
        click(screen, R.id.BTN_stats);
        // Statistics open with the screen's mode passed on.
        StatisticsActivity stats = open(screen, StatisticsActivity.class);
        assertEquals(GameMode.LETTER, stats.getIntent().getSerializableExtra("GAME_MODE"));

        // The coins panel in the header opens the store.
        click(screen, R.id.IV_headerb_button);
        assertEquals(StoreActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
