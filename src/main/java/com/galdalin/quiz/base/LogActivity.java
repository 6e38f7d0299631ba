/*
 * Supplies subclasses with helpers that write to the Android log at error, info, debug, warn and
 * verbose levels, with overloads that also attach a Throwable.
 */
package com.galdalin.quiz.base;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

public abstract class LogActivity extends FragmentActivity {

    protected void logMethodName(String methodName) {
    }

    protected void logError(String error) {
        // getClass() resolves at runtime, so the tag is the concrete subclass's simple name, not
        // LogActivity.
        Log.e(getClass().getSimpleName(), error);
    }

    protected void logInfo(String info) {
        Log.i(getClass().getSimpleName(), info);
    }

    protected void logDebug(String debug) {
        Log.d(getClass().getSimpleName(), debug);
    }

    protected void logWarn(String warn) {
        Log.w(getClass().getSimpleName(), warn);
    }

    protected void logVerbose(String verbose) {
        Log.v(getClass().getSimpleName(), verbose);
    }


    /**
     * These overloads pass the Throwable to Log, which appends its stack trace after the message.
     */
    protected void logError(String error, Throwable ex) {
        Log.e(getClass().getSimpleName(), error, ex);
    }

    protected void logInfo(String info, Throwable ex) {
        Log.i(getClass().getSimpleName(), info, ex);
    }

    protected void logDebug(String debug, Throwable ex) {
        Log.d(getClass().getSimpleName(), debug, ex);
    }

    protected void logWarn(String warn, Throwable ex) {
        Log.w(getClass().getSimpleName(), warn, ex);
    }

    protected void logVerbose(String verbose, Throwable ex) {
        Log.v(getClass().getSimpleName(), verbose, ex);
    }
}
