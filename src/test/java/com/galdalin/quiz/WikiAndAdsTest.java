/*
 * Checks two paths from the level screen: the Wikipedia page opened from a solved logo's dialog,
 * and the ads that level screens carry. Each test resets the static state, then edits level 1's
 * brands in the database before opening LevelActivity in free-text mode, so the grid is built from
 * the edited rows. Helpers tap grid items and answer questions by building the started activities
 * by hand, since Robolectric does not launch them.
 */
package com.galdalin.quiz;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.galdalin.quiz.activity.LevelActivity;
import com.galdalin.quiz.activity.QuestionActivity;
import com.galdalin.quiz.activity.WikiActivity;
import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.GameMode;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wikipedia page of a solved brand, and the banner and interstitial on the level screens. */
@RunWith(RobolectricTestRunner.class)
public class WikiAndAdsTest {

    /**
     * Opened after TestSupport.reset(), so it is bound to this test's data folder.
     */
    private Database database;
    /**
     * Level 1's brands in grid order; tests index into it by grid position.
     */
    private List<BrandEntity> level1;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        database = Util.getDatabase(RuntimeEnvironment.getApplication());
        level1 = database.getBrandsInLevel(1);
    }

    /**
     * Both extras are read by LevelActivity; free-text mode makes a tap on an unsolved logo open
     * QuestionActivity.
     */
    private LevelActivity openLevel1() {
        Intent intent = new Intent().putExtra("LEVEL_ID", 1).putExtra("GAME_MODE", GameMode.FREE_TEXT);
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    /** Taps the logo at position in the level grid and runs the looper. */
    private void tapLogo(LevelActivity level, int position) {
        GridView grid = level.findViewById(R.id.GV_levels);
        // The adapter builds a fresh item view for the position, because performItemClick needs a
        // view and the grid may not have laid one out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // Click handling posts work to the main looper, so the dialog or started intent exists
        // only after idle().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Solves the first brand with a link lacking the scheme, taps it and its Wikipedia button. */
    private LevelActivity tapWikiOfSolvedBrand() {
        // Position 0 is taken to be Audi; the link assertions below depend on it.
        BrandEntity audi = level1.get(0);
        // Answered, so the tap opens the solved-brand dialog holding the wiki button, not a
        // question.
        audi.setAnswered(1);
        // No scheme here, so the first test can show that WikiActivity adds one.
        audi.setLink("en.wikipedia.org/wiki/Audi");
        database.saveOrUpdateBrand(audi);
        LevelActivity level = openLevel1();
        tapLogo(level, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_wiki).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return level;
    }

    @Test
    public void wikiPageOfSolvedBrandLoadsWithSchemeStoresAchievementAndReleasesItsBanner() {
        Intent toWiki = shadowOf(tapWikiOfSolvedBrand()).getNextStartedActivity();
        assertEquals(WikiActivity.class.getName(), toWiki.getComponent().getClassName());
        assertEquals("en.wikipedia.org/wiki/Audi", toWiki.getStringExtra("URL"));

        // The controller is kept so the banner can be followed through pause, resume and destroy.
        ActivityController<WikiActivity> shown = Robolectric.buildActivity(WikiActivity.class, toWiki).setup();
        WikiActivity wiki = shown.get();
        ViewGroup root = (ViewGroup) wiki.findViewById(android.R.id.content);
        // The layout is assumed to hold the WebView at index 0 and the banner at index 1 of the
        // content's first child.
        WebView webView = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals("http://en.wikipedia.org/wiki/Audi", shadowOf(webView).getLastLoadedUrl());
        // Exactly one achievement is stored offline by opening the page.
        List<AchievementEntity> stored = database.getOfflineAchievements();
        assertEquals(1, stored.size());
        assertEquals(wiki.getString(R.string.achievement_want_to_learn), stored.get(0).getCode());

        // the page's banner follows the screen: paused, resumed, destroyed with it
        AdView banner = (AdView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        shown.pause();
        assertTrue(banner.isPaused());
        shown.resume();
        assertFalse(banner.isPaused());
        shown.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void wikiOfflineOnlyToasts() {
        // A null active network makes the app treat the device as offline before the wiki button
        // is tapped.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LevelActivity level = tapWikiOfSolvedBrand();
        assertNull(shadowOf(level).getNextStartedActivity());
        assertEquals(level.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the brand at position through the question screen's free-text input. */
    private void answer(LevelActivity level, int position) {
        tapLogo(level, position);
        // Reading the started intent also removes it, so each answer sees only its own question.
        Intent toQuestion = shadowOf(level).getNextStartedActivityForResult().intent;
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, toQuestion).setup().get();
        ((EditText) question.findViewById(R.id.TV_input)).setText(level1.get(position).getFirstBrandName());
        question.findViewById(R.id.BTN_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing shows the answer was accepted; a wrong one keeps the screen open.
        assertTrue(question.isFinishing());
    }

    @Test
    public void bannerOnLevelScreenAndInterstitialOn15thCorrectAnswer() throws Exception {
        // 15 brands: 13 solved here plus positions 13 and 14 answered below make 15 correct
        // answers.
        assertEquals(15, level1.size());
        // subList(0, 13) excludes index 13, so positions 0 to 12 are solved.
        for (BrandEntity brand : level1.subList(0, 13)) {
            brand.setAnswered(1);
            database.saveOrUpdateBrand(brand);
        }
        LevelActivity level = openLevel1();
        ViewGroup ads = level.findViewById(R.id.new_ads_layout);
        // Exactly one child, the banner, is added to the ads layout when the level opens.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        answer(level, 13);
        // The interstitial is a private static of NewBaseActivity, so it is read reflectively
        // after the 14th answer.
        InterstitialAd interstitial = (InterstitialAd) TestSupport.getStatic(NewBaseActivity.class, "interstitialAd");
        assertEquals(0, interstitial.getShowRequests());
        answer(level, 14);
        // The 15th correct answer makes the first show request; the 14th made none.
        assertEquals(1, interstitial.getShowRequests());
    }
}
