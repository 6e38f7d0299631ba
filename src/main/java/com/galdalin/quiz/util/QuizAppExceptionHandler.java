package com.galdalin.quiz.util;

import android.content.Context;

public class QuizAppExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;
	
	public QuizAppExceptionHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Only reports the error; no other handler is called from here.
		AppServiceUtil.reportException(context, e);		
	}

}
