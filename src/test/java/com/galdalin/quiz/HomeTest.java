/*
 * Drives the home screen under Robolectric: the sound and vibrate toggles, the exit confirmation,
 * and opening the translation screen. home() builds a fresh activity each time, so a second build
 * shows only what the first one stored in preferences. icon and answerExit read back the view and
 * dialog state the activity produced, and the shared GoogleApiClient session records what the exit
 * path reported.
 */
package com.galdalin.quiz;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.util.PreferencesHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.yasesprox.android.transcommusdk.TransCommuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound and vibrate toggles, exit confirmation, help to translate. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Compares backgrounds by the drawable resource they were created from, which stays stable
     * across activities, unlike the drawable objects themselves.
     */
    private static int icon(HomeActivity home, int button) {
        return shadowOf(home.findViewById(button).getBackground()).getCreatedFromResId();
    }

    private static void answerExit(HomeActivity home, int button) {
        // Back must raise the exit confirmation rather than finish at once; the message check
        // proves the latest dialog is that one.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
        exit.getButton(button).performClick();
        // Idles the main looper so that work posted by the click has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundAndVibrateTogglesStoreSettingAndSwitchIcon() {
        HomeActivity home = home();
        ImageButton sound = home.findViewById(R.id.image_button_sound);
        assertEquals(R.drawable.speaker_on, icon(home, R.id.image_button_sound));
        sound.performClick();
        // Each read uses the opposite default, so the assertion fails if the click never wrote the
        // key.
        assertFalse(PreferencesHelper.getBooleanPreferences(app, "SOUND", true));
        assertEquals(R.drawable.speaker_off, icon(home, R.id.image_button_sound));
        sound.performClick();
        assertTrue(PreferencesHelper.getBooleanPreferences(app, "SOUND", false));
        assertEquals(R.drawable.speaker_on, icon(home, R.id.image_button_sound));

        home.findViewById(R.id.image_button_vibrate).performClick();
        assertFalse(PreferencesHelper.getBooleanPreferences(app, "VIBRATE", true));
        assertEquals(R.drawable.vibrate_off, icon(home, R.id.image_button_vibrate));
        // A new activity sees only stored preferences, so both icons must match what the clicks
        // saved: vibrate off and sound back on.
        HomeActivity again = home();
        assertEquals(R.drawable.vibrate_off, icon(again, R.id.image_button_vibrate));
        assertEquals(R.drawable.speaker_on, icon(again, R.id.image_button_sound));
    }

    @Test
    public void backAsksNoStaysYesSubmitsScoresAndFinishes() {
        HomeActivity home = home();
        answerExit(home, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        // Signing in between the two dialogs gives the positive answer a connected session. It
        // submits three scores and then disconnects.
        home.findViewById(R.id.button_sign_in).performClick();
        answerExit(home, AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        GoogleApiClient session = GoogleApiClient.getSession();
        assertEquals(3, session.submittedScores.size());
        assertFalse(session.isConnected());
    }

    @Test
    public void helpToTranslateOpensTranslationScreenWithApplicationCode() {
        HomeActivity home = home();
        home.findViewById(R.id.button_help_to_translate).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TransCommuActivity.class.getName(), started.getComponent().getClassName());
        // Only the presence of the application code extra is checked, not its value.
        assertNotNull(started.getStringExtra("ApplicationCode"));
    }
}
