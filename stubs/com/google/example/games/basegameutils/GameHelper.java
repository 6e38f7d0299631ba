package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper. Signed out at start; beginUserInitiatedSignIn()
 * signs in at once and tells the listener; disconnect() signs out.
 */
public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GameHelperListener listener;

    public GameHelper(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return GoogleApiClient.getSession();
    }

    public boolean isSignedIn() {
        return getApiClient().isConnected();
    }

    public void beginUserInitiatedSignIn() {
        getApiClient().connect();
        // Never calls onSignInFailed, unlike the library, where sign-in can fail or be cancelled.
        listener.onSignInSucceeded();
    }

    public void disconnect() {
        getApiClient().disconnect();
    }
}
