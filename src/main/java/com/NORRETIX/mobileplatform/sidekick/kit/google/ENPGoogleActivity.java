/*
 * Headless activity that runs one Google sign-in, sign-out, connect, leaderboard or achievement
 * action named by its "execute" intent extra. The work itself is delegated to
 * ENPGoogleUtils.INSTANCE. Sign-out and connect finish right away. The other actions open another
 * screen, and onActivityResult forwards its result to ENPGoogleUtils and then closes this
 * activity.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.google;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPGoogleUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;

public class ENPGoogleActivity extends FragmentActivity{
    // Set once the action has started, so returning from its screen does not start it again.
    private boolean executed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated after the action already
        // started, so it must not run again.
        executed = savedInstanceState != null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs when the user comes back from the screen the action opened, so this
        // guard stops a second launch.
        if (executed) {
            return;
        }
        executed = true;
        Intent intent = getIntent();

        // A value matching none of the cases does nothing, and the activity then stays open.
        switch (intent.getStringExtra("execute")){
            case GameHelperConstants.executeGoogleSignIn:
                ENPGoogleUtils.INSTANCE.signIn(this);
                break;
            case GameHelperConstants.executeGoogleSignOut:
                ENPGoogleUtils.INSTANCE.signOut(this);
                // Sign-out needs no result screen, so the activity closes at once.
                finish();
                break;
            case GameHelperConstants.executeGoogleResignIn:
                ENPGoogleUtils.INSTANCE.Resignin(this);
                break;
            case GameHelperConstants.executeGoogleConnencting:
                ENPGoogleUtils.INSTANCE.onConnect(this);
                finish();
                break;
            case GameHelperConstants.executeGoogleLeaderboard:
                // The leaderboard to show comes from the separate "leaderboardid" extra.
                ENPGoogleUtils.INSTANCE.showLeaderboard(this, intent.getStringExtra("leaderboardid"));
                break;
            case GameHelperConstants.executeGoogleLeaderboards:
                ENPGoogleUtils.INSTANCE.showLeaderboards(this);
                break;
            case GameHelperConstants.executeGoogleAchievement:
                ENPGoogleUtils.INSTANCE.showAchievement(this);
                break;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Receives the result of the screen the action opened, hands it to ENPGoogleUtils, and ends
     * this single-use activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        ENPLog.v("ENPLoginActivity OnActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        ENPGoogleUtils.INSTANCE.onActivityResult(requestCode, resultCode, data);

        finish();
    }
}
