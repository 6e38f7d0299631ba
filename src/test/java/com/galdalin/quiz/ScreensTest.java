package com.galdalin.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.LevelSelectionActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.activity.ResetActivity;
import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.activity.StatisticsActivity;
import com.galdalin.quiz.activity.StoreActivity;
import com.galdalin.quiz.carlogo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen opened from the intent its caller builds, from the start on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        home = open(splash, HomeActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity caller, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull(caller.getClass().getSimpleName() + " opened no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static <T extends Activity> T click(Activity screen, int buttonId, Class<T> expected) {
        return click(screen, screen.findViewById(buttonId), expected);
    }

    private static <T extends Activity> T click(Activity screen, View button, Class<T> expected) {
        button.performClick();
        return open(screen, expected);
    }

    @Test
    public void freeTextScreensOpenFromHome() {
        LevelSelectionActivity levels = click(home, R.id.button_play_text_mode, LevelSelectionActivity.class);
        ListView list = levels.findViewById(R.id.LV_levelButtons);
        assertEquals(10, list.getAdapter().getCount());

        View firstRow = list.getAdapter().getView(0, null, list);
        LevelActivity level = click(levels, firstRow.findViewById(R.id.BTN_play_level), LevelActivity.class);
        GridView grid = level.findViewById(R.id.GV_levels);
        assertEquals(15, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        QuestionActivity question = open(level, QuestionActivity.class);
        assertNotNull(question.findViewById(R.id.TV_input));

        StatisticsActivity statistics = click(levels, R.id.BTN_stats, StatisticsActivity.class);
        click(statistics, R.id.BTN_reset_database, ResetActivity.class);
        click(home, R.id.button_store, StoreActivity.class);
    }

    @Test
    public void letterQuestionOpensWithItsTiles() {
        LevelSelectionActivity levels = click(home, R.id.button_play_letter_mode, LevelSelectionActivity.class);
        ListView list = levels.findViewById(R.id.LV_levelButtons);
        LevelActivity level = click(levels,
                list.getAdapter().getView(0, null, list).findViewById(R.id.BTN_play_level), LevelActivity.class);
        ((GridView) level.findViewById(R.id.GV_levels)).performItemClick(null, 0, 0);

        QuestionActivity question = open(level, QuestionActivity.class);
        TableLayout tiles = question.findViewById(R.id.random_letters_layout);
        assertEquals(2, tiles.getChildCount());
    }
}
