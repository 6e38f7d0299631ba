/*
 * Plays letter-mode questions by tapping tiles that move between the random pool and the answer
 * row. Tests count visible tiles in each row to follow each move, then check the result code and
 * the letter-mode fields answered2 and trials2 on the brand row.
 */
package com.galdalin.quiz.play;

import android.widget.ImageView;

import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Answering with letter tiles. */
@RunWith(RobolectricTestRunner.class)
public class LetterQuestionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Counts tiles where shown() is nonzero, that is, tiles holding a letter.
     */
    private static int showing(List<ImageView> tiles) {
        int n = 0;
        for (ImageView tile : tiles) {
            n += shown(tile) != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tappingTheLettersOfTheNameSolvesTheLogo() {
        LevelActivity level = firstLevelFromHome(R.id.button_play_letter_mode);
        QuestionActivity question = ask(level, 0);
        // The pool starts with 16 letter tiles.
        assertEquals(16, showing(tiles(question, R.id.random_letters_layout)));

        spell(question, "AUD");
        assertFalse(question.isFinishing());
        // Each tapped letter leaves the pool for the answer row: 16 - 3 = 13 and 3.
        assertEquals(13, showing(tiles(question, R.id.random_letters_layout)));
        assertEquals(3, showing(tiles(question, R.id.brand_letters_layout)));
        spell(question, "I");

        assertEquals(1, shadowOf(question).getResultCode());
        assertEquals(1, brand(1).getAnswered2());
        // Letter-mode solving sets answered2 only; the free-text flag stays 0.
        assertEquals(0, brand(1).getAnswered());
    }

    @Test
    public void theSpaceInANameFillsItself() {
        QuestionActivity question = ask(GameMode.LETTER, 22);
        // No space is typed; the space of "ALFA ROMEO" is filled without a tap.
        spell(question, "ALFAROMEO");
        assertEquals(1, shadowOf(question).getResultCode());
        assertEquals(1, brand(22).getAnswered2());
    }

    @Test
    public void tappingAPlacedLetterSendsItAndThoseAfterItBack() {
        QuestionActivity question = ask(GameMode.LETTER, 9);
        spell(question, "MIN");
        tap(tiles(question, R.id.brand_letters_layout).get(1));

        assertEquals(1, showing(tiles(question, R.id.brand_letters_layout)));
        // Only M stays placed, and the pool holds 16 - 3 + 2 = 15.
        assertEquals(15, showing(tiles(question, R.id.random_letters_layout)));
        spell(question, "INI");
        assertEquals(1, shadowOf(question).getResultCode());
    }

    @Test
    public void sendingBackThePlacedSpaceReturnsOnlyTheLetterAfterIt() {
        QuestionActivity question = ask(GameMode.LETTER, 22);
        // Five pool taps place five letters, with the space filled after the fourth.
        for (int i = 0; i < 5; i++) {
            tap(tiles(question, R.id.random_letters_layout).get(i));
        }
        // "ALFA ROMEO": four letters, the space, one letter; the space is answer tile 4
        tap(tiles(question, R.id.brand_letters_layout).get(4));
        // The four letters before the space stay; only the letter after it goes back, so the pool
        // holds 16 - 5 + 1 = 12.
        assertEquals(4, showing(tiles(question, R.id.brand_letters_layout)));
        assertEquals(12, showing(tiles(question, R.id.random_letters_layout)));
    }

    @Test
    public void aWrongWordIsNotTakenAndCountsATrial() {
        QuestionActivity question = ask(GameMode.LETTER, 4);
        // FORD misspelled: the question stays open and one letter-mode trial is stored.
        spell(question, "FROD");
        assertFalse(question.isFinishing());
        assertEquals(1, brand(4).getTrials2());
        assertEquals(0, brand(4).getAnswered2());
    }
}
