/*
 * Buys hints and resolves logos with coins in both modes. Brand rows are preset with hinted(),
 * where hintSoFar holds the free-text hint and hintSoFar2 the letter-mode hint, and coins are set
 * before the question opens. Each test then reads the hint dialog's text, the stored hint and the
 * coin count. A hint costs 50 coins and a resolve 500.
 */
package com.galdalin.quiz.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.galdalin.quiz.TestSupport;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galdalin.quiz.play.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying hints and resolving a logo with coins. */
@RunWith(RobolectricTestRunner.class)
public class HintsAndResolveTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static Dialog hints(QuestionActivity question) {
        // The hint button opens a dialog; it is fetched as the latest dialog.
        click(question, R.id.BTN_hint);
        return ShadowDialog.getLatestDialog();
    }

    private static void hinted(int id, String free, String letter) {
        BrandEntity brand = brand(id);
        // Null stands for no hint yet in that mode.
        brand.setHintSoFar(free);
        brand.setHintSoFar2(letter);
        db().saveOrUpdateBrand(brand);
    }

    @Test
    public void aHintCosts50CoinsAndShowsTheNextLetter() {
        setCoins(1000);
        Dialog dialog = hints(ask(GameMode.FREE_TEXT, 1));
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.TV_hint));
        click(dialog, R.id.BTN_getHint);

        // One letter of AUDI is shown and three stay masked; 1000 - 50 = 950 coins remain.
        assertEquals("A***", text(dialog.getWindow().getDecorView(), R.id.TV_hint));
        assertEquals(950, coins());
        assertEquals("A", brand(1).getHintSoFar());
        // A free-text hint leaves the letter-mode hint null.
        assertNull(brand(1).getHintSoFar2());
    }

    @Test
    public void aSpaceComesWithTheLetterAfterIt() {
        setCoins(1000);
        hinted(22, null, "ALFA");
        Dialog dialog = hints(ask(GameMode.LETTER, 22));
        // "ALFA ROMEO" is 10 characters: 4 shown and 6 masked, the space among them.
        assertEquals("ALFA******", text(dialog.getWindow().getDecorView(), R.id.TV_hint));
        click(dialog, R.id.BTN_getHint);
        // One purchase shows both the space and the R after it, and stores "ALFA R".
        assertEquals("ALFA R****", text(dialog.getWindow().getDecorView(), R.id.TV_hint));
        assertEquals("ALFA R", brand(22).getHintSoFar2());

        // reopened, the hinted letters and space stand first and the rest of the name solves it
        dialog.dismiss();
        QuestionActivity again = ask(GameMode.LETTER, 22);
        // Reopened, the hinted prefix is already placed, so spelling the remaining OMEO finishes
        // the name.
        spell(again, "OMEO");
        assertEquals(1, shadowOf(again).getResultCode());
    }

    @Test
    public void withFewerThan50CoinsNoHintIsGiven() {
        setCoins(40);
        hinted(1, "A", null);
        Dialog dialog = hints(ask(GameMode.FREE_TEXT, 1));
        // The snapshot is taken after the screen opens so a trickled coin doesn't break the
        // equality below.
        int coins = coins(); // the coin trickle of the screen may have added one
        assertTrue(coins < 50);
        click(dialog, R.id.BTN_getHint);
        assertEquals("You don't have enough coins.", ShadowToast.getTextOfLatestToast());
        // The refused purchase leaves the hint text, the stored hint and the coins unchanged.
        assertEquals("A***", text(dialog.getWindow().getDecorView(), R.id.TV_hint));
        assertEquals("A", brand(1).getHintSoFar());
        assertEquals(coins, coins());
    }

    @Test
    public void theWholeNameShownHidesTheButtonAndEarnsNoCoins() {
        setCoins(1000);
        // With "AUD" hinted, the next hint reveals the last letter, after which no more can be
        // bought.
        hinted(1, "AUD", null);
        QuestionActivity question = ask(GameMode.FREE_TEXT, 1);
        Dialog dialog = hints(question);
        click(dialog, R.id.BTN_getHint);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.BTN_getHint).getVisibility());

        dialog.dismiss();
        type(question, "AUDI");
        // A name solved after it was fully shown through hints earns 0 coins.
        assertEquals(0, shadowOf(question).getResultIntent().getIntExtra("COINS", -1));
    }

    @Test
    public void letterModePlacesTheRevealedLettersFirst() {
        hinted(1, null, "AU");
        QuestionActivity question = ask(GameMode.LETTER, 1);
        // With "AU" hinted, answer tiles 0 and 1 are filled and tile 2 is empty.
        assertNotEquals(0, shown(tiles(question, R.id.brand_letters_layout).get(1)));
        assertEquals(0, shown(tiles(question, R.id.brand_letters_layout).get(2)));
        spell(question, "DI");
        assertEquals(1, shadowOf(question).getResultCode());
    }

    @Test
    public void resolvingPays500AndMarksTheLogoAnswered() {
        // Exactly 500, so resolving leaves 0 coins.
        setCoins(500);
        QuestionActivity question = ask(GameMode.FREE_TEXT, 5);
        click(question, R.id.BTN_resolve);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is posted, so the looper runs before checking.
        idle();

        assertEquals(0, coins());
        assertEquals(1, brand(5).getAnswered());
        assertEquals(1, shadowOf(question).getResultCode());
        // A resolved logo still returns result code 1 but carries 0 coins.
        assertEquals(0, shadowOf(question).getResultIntent().getIntExtra("COINS", -1));
    }

    @Test
    public void resolvingNeeds500Coins() {
        // One coin short of 500: a toast, no confirm dialog, and the coins stay at 499.
        setCoins(499);
        QuestionActivity question = ask(GameMode.FREE_TEXT, 5);
        click(question, R.id.BTN_resolve);
        assertEquals(question.getString(R.string.no_resolve), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(499, coins());
    }
}
