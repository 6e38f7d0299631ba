/*
 * Plays free-text questions: typing a name, wrong and blank answers, the streak, and the level
 * unlock at the tenth answer. Helpers from Play open levels and questions and type answers;
 * results are checked on the question's result code and intent, the stored brand rows, the coin
 * count and toasts. A result code of 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK.
 */
package com.galdalin.quiz.play;


import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Typing a brand's name, and the level that opens at the tenth answer. */
@RunWith(RobolectricTestRunner.class)
public class FreeTextQuestionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void typingTheRightNameSolvesTheLogo() {
        LevelActivity level = firstLevelFromHome(R.id.button_play_text_mode);
        int coins = coins();
        QuestionActivity question = ask(level, 0);
        // Backdating the start by 3000 ms makes the stored best time at least 3000, which the
        // range check below relies on.
        PreferencesHelper.setLongPreferences(question, "QUESTION_START_TIME", System.currentTimeMillis() - 3000);
        type(question, "audi");

        assertTrue(question.isFinishing());
        assertEquals(1, shadowOf(question).getResultCode());
        // Hands the question's result back to the level, which shows the dialog with the coins
        // earned.
        back(level, question);
        assertEquals("+50", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.TV_coinscost));
        assertEquals(coins + 50, coins());
        BrandEntity audi = brand(1);
        assertEquals(1, audi.getAnswered());
        assertTrue(audi.getBestTime() >= 3000 && audi.getBestTime() < 60000);
        // Solving in free-text mode leaves the letter-mode answered flag at 0.
        assertEquals(0, audi.getAnswered2());
    }

    @Test
    public void anyOfTheNamesCountsWhateverItsCaseOrAccents() {
        // Brand 8 accepts a lower-case, hyphenated form of its name.
        QuestionActivity mercedes = ask(GameMode.FREE_TEXT, 8);
        type(mercedes, "mercedes-benz");
        assertEquals(1, shadowOf(mercedes).getResultCode());

        QuestionActivity citroen = ask(GameMode.FREE_TEXT, 3);
        // Mixed case with an accent still matches.
        type(citroen, "Citroën");
        assertEquals(1, shadowOf(citroen).getResultCode());
        assertEquals(1, brand(3).getAnswered());
    }

    @Test
    public void aWrongAnswerCostsATrialAndTheStreakButABlankOneNothing() {
        // A streak of 4 shows which answers keep it and which reset it.
        PreferencesHelper.setIntegerPreferences(RuntimeEnvironment.getApplication(), "SEQUENTIAL_CORRECT", 4);
        QuestionActivity question = ask(GameMode.FREE_TEXT, 4);
        // A blank answer is only toasted: no trial is counted and the streak stays 4.
        type(question, "   ");
        assertEquals("Wrong, try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, brand(4).getTrials());
        assertEquals(4, PreferencesHelper.getIntegerPreferences(question, "SEQUENTIAL_CORRECT"));

        // A wrong name counts one trial and resets the streak to 0.
        type(question, "FIAT");
        assertFalse(question.isFinishing());
        assertEquals(1, brand(4).getTrials());
        assertEquals(0, brand(4).getAnswered());
        assertEquals(0, PreferencesHelper.getIntegerPreferences(question, "SEQUENTIAL_CORRECT"));

        int coins = coins();
        type(question, "FORD");
        // With one trial counted the reward is 40, not the 50 of a first-try answer, and the
        // streak starts again at 1.
        assertEquals(40, shadowOf(question).getResultIntent().getIntExtra("COINS", -1));
        assertEquals(coins + 40, coins());
        assertEquals(1, PreferencesHelper.getIntegerPreferences(question, "SEQUENTIAL_CORRECT"));
    }

    @Test
    public void theTenthAnswerInALevelOpensTheNextOne() {
        // Nine answers in level 1, so brand 10 is the tenth.
        solved(GameMode.FREE_TEXT, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        QuestionActivity question = ask(GameMode.FREE_TEXT, 10);
        type(question, "NISSAN");
        assertEquals(question.getString(R.string.next_level_unlocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongLetterAnswersCountTowardTheWrongAnswerAchievements() {
        BrandEntity bmw = brand(2);
        // 100 wrong letter-mode answers on another brand; a free-text answer then triggers the
        // achievement check, which counts them.
        for (int i = 0; i < 100; i++) {
            bmw.incrementTrials2();
        }
        db().saveOrUpdateBrand(bmw);
        type(ask(GameMode.FREE_TEXT, 1), "AUDI");

        boolean saved = false;
        for (AchievementEntity achievement : db().getOfflineAchievements()) {
            // Matched by suffix, since only the end of the stored name is fixed.
            saved |= achievement.getName().endsWith("achievement_100_wrong_answers");
        }
        assertTrue(saved);
    }
}
