/*
 * Verifies crash reporting end to end. A recording default handler is installed before the splash
 * screen launches, and then a worker thread throws. The test expects one error line under tag
 * AppServiceUtil naming the exception, and the same exception delivered to the recording handler.
 */
package com.galdalin.quiz;

import android.util.Log;

import com.galdalin.quiz.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception is reported through the handler the splash screen registers, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Saved so tearDown can restore it; otherwise the handler the splash screen installs would
        // stay in force for later tests.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void uncaughtExceptionOnBackgroundThreadIsReportedThenHandedToTheSystemHandler() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // Installed before launchSplash, so this is the handler the splash screen's handler finds
        // and passes the crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        TestSupport.launchSplash();
        // Clears the logs written during launch, so entry 0 under AppServiceUtil is the crash
        // report.
        ShadowLog.clear();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash-on-worker");
            }
        });
        worker.start();
        // join returns only after the thread's uncaught exception handling has run, so the log and
        // handedOn are filled before the asserts.
        worker.join();
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("AppServiceUtil").get(0);
        assertEquals(Log.ERROR, report.type);
        assertTrue(report.msg, report.msg.contains("java.lang.IllegalStateException: crash-on-worker"));
        assertEquals("crash-on-worker", handedOn[0].getMessage());
    }
}
