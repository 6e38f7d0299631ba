/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every setter writes
 * through commit, so the value is stored by the time the call returns, and later reads on any
 * screen see it.
 */
package com.galdalin.quiz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings and counters of the game live in one preferences file. The getters without a
 * default return false, 0 and 0L for a missing key.
 */
public class PreferencesHelper {

	private static final String PREFERENCES_NAME = "QUIZ_PREFERENCES";

	/**
	 * Looks the file up on each call; Android returns the same SharedPreferences object for the
	 * same name within a process, so all callers share one in-memory copy.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreferences(Context context, String key) {
		return getBooleanPreferences(context, key, false);
	}

	public static boolean getBooleanPreferences(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * commit writes synchronously on the calling thread, unlike apply.
	 */
	public static void setBooleanPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntegerPreferences(Context context, String key) {
		return getIntegerPreferences(context, key, 0);
	}

	public static int getIntegerPreferences(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void setIntegerPreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static long getLongPreferences(Context context, String key) {
		return getPreferences(context).getLong(key, 0L);
	}

	public static void setLongPreferences(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * Removing a key makes later getters return their default again, for example 0 from
	 * getIntegerPreferences(context, key).
	 */
	public static void removeFromSharedPreferences(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
