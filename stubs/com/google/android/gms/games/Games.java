package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games achievements and leaderboards, which are not here. Unlocks and
 * scores are kept in the client; the screens they would open are plain intents.
 */
public final class Games {

    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class AchievementsApi {

        public void unlock(GoogleApiClient client, String id) {
            client.unlockedAchievements.add(id);
        }

        /**
         * Empty body: the library fetches the player's achievements from the service; here nothing
         * is fetched or returned.
         */
        public void load(GoogleApiClient client, boolean forceReload) {
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class LeaderboardsApi {

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.submittedScores.put(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
