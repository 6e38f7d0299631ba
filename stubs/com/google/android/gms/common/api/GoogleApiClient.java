package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games API client: the player's session with the sign-in service, which
 * is not here. One session serves the whole process, as the real service does. It keeps what was
 * unlocked and submitted so that the project's tests can read it.
 */
public class GoogleApiClient {

    private static final GoogleApiClient SESSION = new GoogleApiClient();

    private boolean connected = false;

    public final List<String> unlockedAchievements = new ArrayList<String>();

    public final Map<String, Long> submittedScores = new LinkedHashMap<String, Long>();

    public static GoogleApiClient getSession() {
        return SESSION;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects at once and cannot fail, whereas the library connects asynchronously and reports
     * through callbacks.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}
