// Stand-in for Google Play Games' leaderboards (the service is not rebuilt): keeps each player's
// best score per board, under "accountId:leaderboardId", and hands out the board screens' intents.
// Without a signed-in account nothing is kept and the screens' tasks fail.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** Status code of a call made with no signed-in account. */
    public static final int SIGN_IN_REQUIRED = 4;

    public static final Map<String, Long> bestScores = new ConcurrentHashMap<String, Long>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            bestScores.merge(account.getId() + ":" + leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return screen(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return screen(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    private Task<Intent> screen(Intent intent) {
        if (account == null) {
            return new Task<Intent>(null, new ApiException(SIGN_IN_REQUIRED));
        }
        return new Task<Intent>(intent, null);
    }
}
