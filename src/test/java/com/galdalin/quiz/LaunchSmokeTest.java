package com.galdalin.quiz;

import android.content.Intent;

import com.galdalin.quiz.activity.HomeActivity;
import com.galdalin.quiz.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchSmokeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashOpensHome() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(148, SplashScreenActivity.numOfTotalBrands);
        assertEquals(10, SplashScreenActivity.numOfLevels);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }
}
