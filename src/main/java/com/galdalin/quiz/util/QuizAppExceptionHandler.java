package com.galdalin.quiz.util;

import android.content.Context;

public class QuizAppExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;
	
	/**
	 * The handler that was in place before this one (the system's, which ends the process). A
	 * QuizAppExceptionHandler set by an earlier launch is skipped, so each crash is reported once.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public QuizAppExceptionHandler(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (defaultHandler instanceof QuizAppExceptionHandler) {
			defaultHandler = ((QuizAppExceptionHandler) defaultHandler).defaultHandler;
		}
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Reports the error, then hands it on to the previous handler.
		AppServiceUtil.reportException(context, e);		
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

}
