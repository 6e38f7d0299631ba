/*
 * Reports the display's width and height in pixels, measuring through the activity's default
 * display only while the cached value is still zero.
 */
package com.galdalin.quiz.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {	
	
	/**
	 * Zero means not yet measured. Once a nonzero value is stored, later calls skip the
	 * measurement, and volatile makes the stored value visible to other threads.
	 */
	private static volatile int widthCache = 0;
	private static volatile int heightCache = 0;
	
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity context){
		if (widthCache == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			widthCache = metrics.widthPixels;
		} 
		return widthCache;
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity context){
		if (heightCache == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			heightCache = metrics.heightPixels;
		}
		return heightCache;
	}

}
