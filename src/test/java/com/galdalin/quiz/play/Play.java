/*
 * Helpers that drive the app's screens under Robolectric the way a player would: building
 * activities, clicking, typing, tapping letter tiles, and reading back text, coins and brand
 * records. Each UI action ends with idle(), which runs the tasks queued on the paused main looper,
 * so that posted work and started activities are in place before the next step. Navigation reads
 * the intent an activity last started from its shadow and builds the target from it, so open and
 * ask must come right after the action that started the screen.
 */
package com.galdalin.quiz.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.LevelSelectionActivity;
import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.QuestionUtils;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a player does on the play screens, in short form for the tests of this package. */
final class Play {
    private Play() {
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock; delayed posts stay
     * queued, which is what waitSeconds is for.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitSeconds(int seconds) {
        // Advances the looper clock by the given seconds and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Builds the activity the given one started last, from the intent it started it with. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The shadow hands out started intents from a queue, so each one can be opened only once;
        // if nothing was started this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From Home, taps the mode's play button and then the first level's play button. */
    static LevelActivity firstLevelFromHome(int modeButton) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, modeButton);
        LevelSelectionActivity levels = open(home, LevelSelectionActivity.class);
        ((ListView) levels.findViewById(R.id.LV_levelButtons)).getChildAt(0)
                .findViewById(R.id.BTN_play_level).performClick();
        // The row exists because setup made the list visible; idle lets the click's startActivity
        // land before open reads it.
        idle();
        return open(levels, LevelActivity.class);
    }

    static LevelActivity level(GameMode mode, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra("LEVEL_ID", level).putExtra("GAME_MODE", mode);
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    /** Taps the logo at the position of the level grid and opens the question it asks for. */
    static QuestionActivity ask(LevelActivity level, int position) {
        GridView grid = level.findViewById(R.id.GV_levels);
        // getChildAt counts laid-out children, so it matches the adapter position only while the
        // grid shows its first item at the top.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
        // The question is started for a result, so it sits in the for-result queue rather than the
        // one open() reads.
        ShadowActivity.IntentForResult started = shadowOf(level).getNextStartedActivityForResult();
        assertEquals(QuestionActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionActivity.class, started.intent).setup().get();
    }

    static QuestionActivity ask(GameMode mode, int brandId) {
        // Levels hold 15 brands and ids start at 1: brand 17 gives level (16/15)+1 = 2 and
        // position 16%15 = 1, and brand 15 gives level 1, position 14.
        return ask(level(mode, (brandId - 1) / 15 + 1), (brandId - 1) % 15);
    }

    /** Hands the question's result back to the level screen, as the system does on finish. */
    static void back(LevelActivity level, QuestionActivity question) {
        // Robolectric finds the request code by matching this intent to the one the question was
        // started with; extras take no part in that match, so a bare intent to QuestionActivity is
        // enough.
        shadowOf(level).receiveResult(new Intent(level, QuestionActivity.class),
                shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        idle();
    }

    static void type(QuestionActivity question, String answer) {
        ((EditText) question.findViewById(R.id.TV_input)).setText(answer);
        click(question, R.id.BTN_done);
    }

    /** The tiles of a letter layout, row after row. */
    static List<ImageView> tiles(Activity question, int layoutId) {
        List<ImageView> tiles = new ArrayList<>();
        ViewGroup table = question.findViewById(layoutId);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                tiles.add((ImageView) row.getChildAt(c));
            }
        }
        return tiles;
    }

    /** The letter drawable a tile shows, 0 for none. */
    static int shown(ImageView tile) {
        // The resource id the drawable was created from identifies the letter, so spell can
        // compare it with a letter's drawable id.
        return tile.getDrawable() == null ? 0 : shadowOf(tile.getDrawable()).getCreatedFromResId();
    }

    static void tap(View tile) {
        // A DOWN then UP event at (0,0) reaches any touch listener as a full press, which
        // performClick would bypass.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Taps, for each letter, a pool tile that shows it. */
    static void spell(QuestionActivity question, String letters) {
        // The pool is re-read for every letter because a tap can change what the tiles show; a
        // repeated letter uses the first tile still showing it, and a letter with no tile fails
        // the test at once.
        next:
        for (char ch : letters.toCharArray()) {
            int wanted = QuestionUtils.getLetter(ch).getDrawableResourceId();
            for (ImageView tile : tiles(question, R.id.random_letters_layout)) {
                if (shown(tile) == wanted) {
                    tap(tile);
                    continue next;
                }
            }
            fail("no tile for " + ch);
        }
    }

    static Database db() {
        return Util.getDatabase(RuntimeEnvironment.getApplication());
    }

    static BrandEntity brand(int id) {
        return db().getBrandById(id);
    }

    /** Stores the brands as answered in the mode, as a player's earlier answers would have. */
    static void solved(GameMode mode, int... ids) {
        // FREE_TEXT progress is kept in answered and every other mode's in answered2; each brand
        // is read, changed and saved by itself.
        for (int id : ids) {
            BrandEntity brand = brand(id);
            if (mode == GameMode.FREE_TEXT) {
                brand.setAnswered(1);
            } else {
                brand.setAnswered2(1);
            }
            db().saveOrUpdateBrand(brand);
        }
    }

    static void setCoins(int coins) {
        PreferencesHelper.setIntegerPreferences(RuntimeEnvironment.getApplication(), Stats.NUM_OF_COINS, coins);
    }

    static int coins() {
        return Stats.getCoins(RuntimeEnvironment.getApplication());
    }
}
