/*
 * Records screen views, events and timings as log lines through one process-wide instance;
 * getInstance creates it on the first call and returns the same object afterwards.
 */
package com.galdalin.quiz.util;

import android.content.Context;
import android.util.Log;

/**
 * Screen, event and timing tracking. No analytics service is reachable here, so each hit is
 * written to the log under the tag "Analytics".
 */
public class Analytics {

	private static final String TAG = "Analytics";

	private static Analytics instance;

	private Analytics() {
	}

	/**
	 * synchronized so that two threads making the first call at once still create only one
	 * instance.
	 */
	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void trackScreen(String screenName) {
		Log.d(TAG, "screen " + screenName);
	}

	public void trackEvent(String category, String action, String label) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label);
	}

	public void trackScreenTime(String screenName, String methodName, long millis) {
		// Verbose level, so timing lines are hidden wherever only debug and above are shown.
		Log.v(TAG, "time " + screenName + "." + methodName + " " + millis + " ms");
	}
}
