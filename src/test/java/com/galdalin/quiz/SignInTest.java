/*
 * Checks the games sign-in flow from the home screen, with the shared GoogleApiClient session kept
 * in setUp. The tests read the session's connected state, submitted scores and unlocked
 * achievements directly. The first click on leaderboards or achievements signs in and opens the
 * screen, and later clicks send scores before opening. An achievement earned while signed out
 * waits in the database's offline list until sign-in sends it and deletes it.
 */
package com.galdalin.quiz;

import android.app.Application;
import android.view.View;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.Score;
import com.galdalin.quiz.db.Database;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, leaderboards, achievements, achievements earned while signed out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;
    private GoogleApiClient session;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The activity's sign-in acts on this same session object, so the assertions can inspect
        // it after each click.
        session = GoogleApiClient.getSession();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void assertOpened(HomeActivity home, String action, int requestCode) {
        // Each call consumes the recorded start, so two calls in a row verify two separate opens.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void leaderboardsSignInFirstThenSubmitScoresBeforeOpening() {
        Database db = Util.getDatabase(app);
        // One brand is answered in free-text mode and a level-2 brand in letter mode, so the two
        // mode scores differ; the final assertion relies on that.
        BrandEntity free = db.getBrandsInLevel(1).get(0);
        free.setAnswered(1);
        db.saveOrUpdateBrand(free);
        BrandEntity letter = db.getBrandsInLevel(2).get(0);
        letter.setAnswered2(1);
        db.saveOrUpdateBrand(letter);
        HomeActivity home = home();

        home.findViewById(R.id.button_leaderboards).performClick();
        assertTrue(session.isConnected());
        assertEquals(View.GONE, home.findViewById(R.id.button_sign_in).getVisibility());
        assertOpened(home, "com.google.android.gms.games.VIEW_LEADERBOARDS", 500);
        // The first click only signs in and opens the screen; no scores are sent yet.
        assertTrue(session.submittedScores.isEmpty());

        home.findViewById(R.id.button_leaderboards).performClick();
        assertOpened(home, "com.google.android.gms.games.VIEW_LEADERBOARDS", 500);
        Score score = Stats.calculateScore(app);
        // Map.equals ignores insertion order, so only the three leaderboard ids and their values
        // matter.
        Map<String, Long> expected = new LinkedHashMap<String, Long>();
        expected.put(app.getString(R.string.leaderboard_overall), score.getOverallScore());
        expected.put(app.getString(R.string.leaderboard_letter_mode), score.getLetterModeScore());
        expected.put(app.getString(R.string.leaderboard_free_mode), score.getFreeModeScore());
        assertEquals(expected, session.submittedScores);
        assertTrue(score.getLetterModeScore() != score.getFreeModeScore());
    }

    @Test
    public void achievementsOpenAfterSignInAndDirectlyWhenSignedIn() {
        HomeActivity home = home();
        home.findViewById(R.id.button_achievements).performClick();
        assertTrue(session.isConnected());
        assertOpened(home, "com.google.android.gms.games.VIEW_ACHIEVEMENTS", 5);
        home.findViewById(R.id.button_achievements).performClick();
        assertOpened(home, "com.google.android.gms.games.VIEW_ACHIEVEMENTS", 5);
    }

    @Test
    public void achievementWhileSignedOutIsStoredThenSentAndRemovedAfterSignIn() {
        // The purchase flag alone earns an achievement when Home starts. Because the user is
        // signed out, it is stored offline instead of unlocked.
        PreferencesHelper.setBooleanPreferences(app, "BOUGHT_IN_APP_PRODUCT", true);
        HomeActivity home = home();
        Database db = Util.getDatabase(app);
        assertEquals(1, db.getOfflineAchievements().size());
        assertTrue(session.unlockedAchievements.isEmpty());

        home.findViewById(R.id.button_sign_in).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.achievement_bought_in_app_product)),
                session.unlockedAchievements);
        // After sending, the offline list is empty.
        assertTrue(db.getOfflineAchievements().isEmpty());
    }
}
