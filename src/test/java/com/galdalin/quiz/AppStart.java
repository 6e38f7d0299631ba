/*
 * Runs the start of the app on the JVM. TestSupport.launchSplash starts the splash screen, and the
 * test reads the Intent that screen started. It then builds and runs the screen that Intent names
 * and prints the app info, the brand and level counts and the coin balance. It fails when the
 * splash screen starts nothing.
 */
package com.galdalin.quiz;

import android.app.Activity;
import android.content.Intent;

import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.util.Stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertNotNull;

/**
 * The program's start under Robolectric, its host here: launches SplashScreenActivity, follows
 * the screen it opens and prints where it got. Run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = TestSupport.launchSplash();
        System.out.println("App info: " + SplashScreenActivity.appInfo);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen opened no screen", next);
        // The class is resolved by name from the Intent's component and must be an Activity, or
        // asSubclass throws ClassCastException.
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the screen through create, start and resume with the splash screen's
        // Intent, so the screen sees the same extras.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + ", brands: " + SplashScreenActivity.numOfTotalBrands
                + ", levels: " + SplashScreenActivity.numOfLevels
                + ", coins: " + Stats.getCoins(screen));
    }
}
