/*
 * Loads a bitmap from the app's assets through the shared NewBaseActivity.context, which has to be
 * set first. A missing or unreadable file prints the stack trace and returns null.
 */
package com.galdalin.quiz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdalin.quiz.base.NewBaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class Resources {
	public static Bitmap loadBitmap(String filename){
		 Bitmap b = null;
	    try (InputStream in = NewBaseActivity.context.getAssets().open(filename)) {
	        b=BitmapFactory.decodeStream(in);
	    } catch (IOException e) {e.printStackTrace();}
	   
	    return b;
	}
}
