// Stand-in for Google Play Games' achievements (the service is not rebuilt): keeps each player's
// unlocked achievements and steps per achievement, each under "accountId:achievementId", and hands
// out the achievements screen's intent. Without a signed-in account nothing is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> steps = new ConcurrentHashMap<String, Integer>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String achievementId) {
        if (account != null) {
            unlocked.add(account.getId() + ":" + achievementId);
        }
    }

    public void increment(String achievementId, int numSteps) {
        if (account != null) {
            steps.merge(account.getId() + ":" + achievementId, numSteps, Integer::sum);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null) {
            return new Task<Intent>(null, new ApiException(LeaderboardsClient.SIGN_IN_REQUIRED));
        }
        return new Task<Intent>(new Intent(ACTION_SHOW_ACHIEVEMENTS), null);
    }
}
