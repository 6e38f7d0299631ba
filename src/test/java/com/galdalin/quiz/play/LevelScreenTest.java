/*
 * Covers the level grid: solved badges, logo images, taps that open a question or a result dialog,
 * the result coming back from a question, and the coin trickle on the level screen. Grid items are
 * read with getChildAt, so only positions already laid out can be checked.
 */
package com.galdalin.quiz.play;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The grid of a level, its result dialog, and the coins that trickle in there. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static View badge(LevelActivity level, int position) {
        // getChildAt indexes laid-out children, so the position must be on screen.
        return ((GridView) level.findViewById(R.id.GV_levels)).getChildAt(position).findViewById(R.id.IV_badge);
    }

    @Test
    public void theGridAsksAnUnsolvedLogoAndShowsASolvedOne() throws Exception {
        // Solving brand 2 marks grid position 1.
        solved(GameMode.FREE_TEXT, 2);
        LevelActivity level = firstLevelFromHome(R.id.button_play_text_mode);

        assertEquals(15, ((GridView) level.findViewById(R.id.GV_levels)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, badge(level, 0).getVisibility());
        assertEquals(View.VISIBLE, badge(level, 1).getVisibility());
        GridView grid = level.findViewById(R.id.GV_levels);
        ImageView logo = grid.getChildAt(0).findViewById(R.id.IV_brand_image);
        // Polls up to 100 times 50 ms, about 5 s, because the image is set from another thread and
        // then posted to the main looper.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(50); // the image loader decodes the asset on its own thread
            idle();
        }
        assertNotNull(logo.getDrawable());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(level).getNextStartedActivityForResult();
        assertEquals(QuestionActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The tapped brand is passed as a serialized BrandEntity along with the mode.
        assertEquals("AUDI", ((BrandEntity) asked.intent.getSerializableExtra("BRAND")).getBrandName());
        assertEquals(GameMode.FREE_TEXT, asked.intent.getSerializableExtra("GAME_MODE"));
        while (shadowOf(level).getNextStartedActivityForResult() != null) ;

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("BMW", text(dialog.getWindow().getDecorView(), R.id.TV_score_title));
        // The dialog of a logo solved earlier hides the coins panel, and no question opens.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.LL_coins).getVisibility());
        assertNull(shadowOf(level).getNextStartedActivityForResult());
    }

    @Test
    public void aResultComingBackMarksTheLogoAndShowsTheCoins() {
        setCoins(1000);
        LevelActivity level = level(GameMode.LETTER, 1);
        QuestionActivity question = ask(level, 4);
        // Position 4 is HONDA in level 1.
        spell(question, "HONDA");
        back(level, question);

        assertEquals(View.VISIBLE, badge(level, 4).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HONDA", text(dialog.getWindow().getDecorView(), R.id.TV_score_title));
        assertEquals("+50", text(dialog.getWindow().getDecorView(), R.id.TV_coinscost));
        // 1000 + 50 = 1,050, shown with a grouping separator.
        assertEquals("1,050", text(level.getWindow().getDecorView(), R.id.TV_coins_available));
    }

    @Test
    public void coinsTrickleInOnTheLevelScreenUpTo150() {
        setCoins(140);
        LevelActivity level = level(GameMode.FREE_TEXT, 1);
        // Starting at 140, ten coins arrive within 9 s.
        waitSeconds(9);
        assertEquals(150, coins());
        // A further 60 s adds nothing: 150 is the cap, and the screen's label shows it too.
        waitSeconds(60);
        assertEquals(150, coins());
        assertEquals("150", text(level.getWindow().getDecorView(), R.id.TV_coins_available));
    }
}
