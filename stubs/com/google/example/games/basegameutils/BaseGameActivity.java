package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Play Games base activity: it owns a GameHelper and hears its sign-in results.
 */
public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {

    private GameHelper mHelper;

    /**
     * Nothing here signs in when the activity starts, unlike the library's activity.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this);
        }
        return mHelper;
    }

    protected void beginUserInitiatedSignIn() {
        getGameHelper().beginUserInitiatedSignIn();
    }
}
