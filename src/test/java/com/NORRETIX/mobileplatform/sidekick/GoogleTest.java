/*
 * Drives Google sign-in, sign-out, leaderboards and achievements through the Unity-facing plugins.
 * It checks the replies sent to Unity, the server's user record and the cached user. The plugins
 * hand work to ENPGoogleActivity by starting it with an "execute" extra. googleActivity checks
 * that extra and builds the activity from the recorded intent, and answerScreen plays back the
 * result of the screen that activity opened. awaitUnity reads only the first queued Unity message,
 * so tests clear UnityPlayer.messages between steps.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.kit.google.ENPGoogleActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.plugins.ENPPlugin;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest extends KitHarness {

    @Before
    public void initializeGPG() {
        // Signs out first so that no Google account left by an earlier test counts as signed in.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        configureOnline();
        UnityPlugin.initializeGPG();
    }

    /** Builds the Google activity the plugin started and checks what it was asked to do. */
    private ActivityController<ENPGoogleActivity> googleActivity(String execute) {
        // Idling the main looper lets work the plugin posted to it run, so the start of the
        // activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(execute, started.getStringExtra("execute"));
        // setup() takes the activity through create, start and resume, so whatever it does on
        // those steps has happened when the controller returns.
        return Robolectric.buildActivity(ENPGoogleActivity.class, started).setup();
    }

    /** The screen the Google activity opened for a result answers with data, as the user chose. */
    private static Intent answerScreen(Activity google, Intent data) {
        // Delivers RESULT_OK with data to the activity's pending request, as if the user had
        // finished that screen. The request is returned so callers can check which screen was
        // opened.
        ShadowActivity.IntentForResult screen = shadowOf(google).getNextStartedActivityForResult();
        shadowOf(google).receiveResult(screen.intent, Activity.RESULT_OK, data);
        return screen.intent;
    }

    private static Intent account(String id, String name) {
        // Used both as a sign-in screen's result data and as input to
        // GoogleSignIn.getSignedInAccountFromIntent, which signs an account in without any screen.
        return new Intent().putExtra("id", id).putExtra("displayName", name);
    }

    private static JSONObject awaitUnity(String method) throws Exception {
        await(() -> !UnityPlayer.messages.isEmpty());
        String[] message = UnityPlayer.messages.get(0);
        // Each message is {game object, method, JSON payload}, and the payload is parsed as the
        // reply.
        assertEquals("EnpUnityObject", message[0]);
        assertEquals(method, message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void guestSignsInAsANewGoogleUser() throws Exception {
        // With no current user, "true" must start the activity with GoogleSignIn, and the chosen
        // account must become a new user.
        UnityPlugin.signInGoogle("true");
        ENPGoogleActivity google = googleActivity("GoogleSignIn").get();
        answerScreen(google, account("g-1", "Kim"));

        JSONObject reply = awaitUnity("SignInGoogle_callback");
        assertEquals("g-1", reply.getString("google_id"));
        assertEquals("Kim", reply.getString("nick"));
        assertEquals("g-1", server.getUser(reply.getString("id")).getString("google_id"));
        // The new user must also be the one cached in the preferences.
        assertEquals(reply.getString("id"), ENPPreference.getENPUserInSharedPrefs(activity).getENPUserID());
        assertTrue(google.isFinishing());
    }

    @Test
    public void knownUserGetsTheGoogleIdLinkedOrItsStateSentStraight() throws Exception {
        ENPUser known = ConfigureAndUserTest.createGuestOnServer("Lee");
        ENPManager.INSTANCE.setCurrentUser(known);

        // With a current user, "false" must produce the callback with that user's state without
        // the test answering any screen.
        UnityPlugin.signInGoogle("false");
        assertEquals(known.getENPUserID(), awaitUnity("SignInGoogle_callback").getString("id"));
        UnityPlayer.messages.clear();

        UnityPlugin.signInGoogle("true");
        // The current user has no Google id yet, so "true" must ask for GoogleResignIn. The chosen
        // id g-2 must then be linked to that same user on the server.
        answerScreen(googleActivity("GoogleResignIn").get(), account("g-2", "Lee G"));
        JSONObject reply = awaitUnity("SignInGoogle_callback");
        assertEquals(known.getENPUserID(), reply.getString("id"));
        assertEquals("g-2", server.getUser(known.getENPUserID()).getString("google_id"));
        UnityPlayer.messages.clear();

        UnityPlugin.signInGoogle("true");
        // Now that the user has a Google id, "true" must give GoogleConnencting, which finishes
        // during setup and replies with the linked id.
        assertTrue(googleActivity("GoogleConnencting").get().isFinishing());
        assertEquals("g-2", awaitUnity("SignInGoogle_callback").getString("google_id"));
    }

    @Test
    public void cancelledSignInKeepsTheUserAndSignOutClearsTheGoogleId() throws Exception {
        ENPUser user = ConfigureAndUserTest.createGuestOnServer("Han");
        ENPManager.INSTANCE.setCurrentUser(user);
        UnityPlugin.signInGoogle("true");
        // An empty result intent acts as a cancelled choice, and the reply must still carry the
        // current user's id.
        answerScreen(googleActivity("GoogleResignIn").get(), new Intent());
        assertEquals(user.getENPUserID(), awaitUnity("SignInGoogle_callback").getString("id"));

        // The Google id is set only on the in-memory user, so "" in the sign-out reply and in the
        // preferences shows that sign-out cleared it.
        user.setGoogleID("g-3");
        UnityPlayer.messages.clear();
        UnityPlugin.signOutGoogle();
        assertTrue(googleActivity("GoogleSignOut").get().isFinishing());
        assertEquals("", awaitUnity("SignOutGoogle_callback").getString("google_id"));
        assertEquals("", ENPPreference.getENPUserInSharedPrefs(activity).getGoogleID());
    }

    @Test
    public void signInThatEndsAfterALogoutStoresTheNewUser() throws Exception {
        UnityPlugin.signInGoogle("true");
        ENPGoogleActivity google = googleActivity("GoogleSignIn").get();
        // Logs out while the sign-in screen is still open. The account answered afterwards must
        // still yield a user, whose id must end up under the ENPuserID preference key.
        ENPManager.INSTANCE.logoutCurrentUserWithoutClearingFB();
        answerScreen(google, account("g-4", "Seo"));

        JSONObject reply = awaitUnity("SignInGoogle_callback");
        assertEquals("g-4", reply.getString("google_id"));
        await(() -> reply.optString("id").equals(cached("ENPuserID")));
    }

    @Test
    public void leaderboardScoresAndScreens() {
        GoogleSignIn.getSignedInAccountFromIntent(account("g-5", "Park"));
        ENPPlugin.updateLeaderboard("board1", 500);
        ENPPlugin.updateLeaderboard("board1", 300);
        // Of the two scores for one board only the higher, 500, is kept, keyed as account id and
        // board id, "g-5:board1".
        assertEquals(Long.valueOf(500), LeaderboardsClient.bestScores.get("g-5:board1"));

        ENPPlugin.showLeaderboard("board1");
        ActivityController<ENPGoogleActivity> controller = googleActivity("GoogleLeaderboard");
        ENPGoogleActivity one = controller.get();
        ShadowActivity.IntentForResult screen = shadowOf(one).getNextStartedActivityForResult();
        // Takes the first screen request and clears the recorded list. Stopping and restarting the
        // activity must then open no second leaderboard screen.
        shadowOf(one).clearNextStartedActivities();
        controller.pause().stop().restart().start();
        assertNull(shadowOf(one).getNextStartedActivityForResult());
        // Answering the original request only now must finish the activity.
        shadowOf(one).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals("board1", screen.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertTrue(one.isFinishing());

        ENPPlugin.showLeaderboards();
        ENPGoogleActivity all = googleActivity("GoogleLeaderboards").get();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, answerScreen(all, null).getAction());
        assertTrue(all.isFinishing());
    }

    @Test
    public void achievementsUnlockIncrementAndShow() {
        GoogleSignIn.getSignedInAccountFromIntent(account("g-6", "Jung"));
        ENPPlugin.unlockAchievements("ach1");
        ENPPlugin.incrementAchievement("ach2", 3);
        ENPPlugin.incrementAchievement("ach2", 2);
        assertTrue(AchievementsClient.unlocked.contains("g-6:ach1"));
        // Increments add up: 3 + 2 = 5 steps for g-6:ach2.
        assertEquals(Integer.valueOf(5), AchievementsClient.steps.get("g-6:ach2"));

        ENPPlugin.showAchievements();
        ENPGoogleActivity google = googleActivity("GoogleAchievement").get();
        // answerScreen returns the opened intent, whose action names the achievements screen.
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, answerScreen(google, null).getAction());
        assertTrue(google.isFinishing());
    }
}
