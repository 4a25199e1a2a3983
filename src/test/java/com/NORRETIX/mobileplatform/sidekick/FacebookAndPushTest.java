/*
 * Exercises the kit's Facebook and push parts against the test GameServer and the GraphRequest,
 * AccessToken and AppLinkData classes the tests fill in. The @Before seeds account fb-1 with
 * locale ko_KR and friends 2002 and 2003. The @After drops the access token so no session carries
 * into the next test. The tests cover what configuring with facebook_signin "1" sets up, how token
 * changes reach FacebookUtils and ENPManager, creating a user from the Facebook profile and
 * reading friends. They also follow a push token refresh from the listener service through
 * RegistrationIntentService to the server, the cached user and a broadcast.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.kit.fb.FacebookUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.gcm.ENPInstanceIDListenerService;
import com.NORRETIX.mobileplatform.sidekick.kit.gcm.QuickstartPreferences;
import com.NORRETIX.mobileplatform.sidekick.kit.gcm.RegistrationIntentService;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndPushTest extends KitHarness {

    @Before
    public void facebookAccounts() throws Exception {
        GraphRequest.profiles.put("fb-1", new JSONObject().put("id", "fb-1").put("name", "Lee").put("locale", "ko_KR"));
        GraphRequest.profiles.put("2002", new JSONObject().put("id", "2002").put("name", "Kim"));
        // Friend ids are strings here, but FacebookUtils is expected to report them as longs, as
        // the 2002L and 2003L checks show.
        GraphRequest.friends.put("fb-1", Arrays.asList("2002", "2003"));
    }

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static AccessToken token(String userId) {
        // The token expires an hour (3,600,000 ms) from now, so it is still valid while the test
        // runs.
        return new AccessToken("token-" + userId, userId, new Date(System.currentTimeMillis() + 3_600_000));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Long> friendList() throws Exception {
        Field field = FacebookUtils.class.getDeclaredField("friendList");
        field.setAccessible(true);
        return (ArrayList<Long>) field.get(null);
    }

    @Test
    public void configureSetsFacebookUpAndTheTrackerFollowsTheToken() throws Exception {
        AppLinkData.deferredAppLinkUrl = "blockpuzzle://promo/42";
        // Registers the app again with facebook_signin "1"; the harness registered it with "0".
        // The deferred link set first should reach IgawCommon as a referral event once configuring
        // ends.
        server.registerApp(PACKAGE, signApp(), configuration("1"));
        configureOnline();
        await(() -> IgawCommon.events.contains("referral:blockpuzzle://promo/42"));
        assertTrue(AppEventsLogger.activatedApps.contains(PACKAGE));

        AccessToken.setCurrentAccessToken(token("fb-1"));
        // Setting a token fills friendList asynchronously, so the test polls until it holds
        // exactly 2002 then 2003. A reflection failure is rethrown as an AssertionError because
        // BooleanSupplier cannot throw checked exceptions.
        await(() -> {
            try {
                return Arrays.asList(2002L, 2003L).equals(friendList());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The user is both saved in the preferences and made current. Clearing the token must then
        // leave ENPManager with a guest whose id is "0".
        ENPUser cached = ConfigureAndUserTest.createGuestOnServer("Lee");
        ENPPreference.saveENPUserInSharedPrefs(activity, cached);
        ENPManager.INSTANCE.setCurrentUser(cached);
        AccessToken.setCurrentAccessToken(null);
        assertEquals("0", ENPManager.INSTANCE.getCurrentUser().getENPUserID());
    }

    private static Object createFromFacebook() {
        // Turns the callback into a return value: whichever of onSuccess or onFail runs stores its
        // argument. A null user or null error would never end the wait, which fails after ten
        // seconds.
        AtomicReference<Object> outcome = new AtomicReference<>();
        FacebookUtils.CreateENPUserFromFacebook(new ENPUserCreateOrUpdateRequestHandler() {
            @Override
            public void onSuccess(ENPUser user) {
                outcome.set(user);
            }

            @Override
            public void onFail(Throwable error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void enpUserFromTheFacebookAccountOrFailureWithoutSession() throws Exception {
        configureOnline();
        // No Facebook session is open yet, so creation must fail.
        assertTrue(createFromFacebook() instanceof Throwable);

        AccessToken.setCurrentAccessToken(token("fb-1"));
        ENPUser user = (ENPUser) createFromFacebook();
        assertEquals("fb-1", user.getFBUserID());
        assertEquals("Lee", user.getUserNick());
        // The locale from the Facebook profile must reach the server's record of the new user.
        assertEquals("ko_KR", server.getUser(user.getENPUserID()).getString("locale"));
    }

    @Test
    public void friendsOfTheOpenSessionElseErrorMinusOne() {
        AtomicReference<Object> outcome = new AtomicReference<>();
        FacebookUtils.GetFBFriendsRequestHandler handler = new FacebookUtils.GetFBFriendsRequestHandler() {
            @Override
            public void onSuccess(ArrayList<Long> friendsArray) {
                outcome.set(friendsArray);
            }

            @Override
            public void onFail(FacebookRequestError error) {
                outcome.set(error);
            }
        };
        // Without a session the handler must be called back at once with error code -1. The
        // outcome is read with no await in between.
        FacebookUtils.GetFBFriends(handler);
        assertEquals(-1, ((FacebookRequestError) outcome.get()).getErrorCode());
        assertTrue(!FacebookUtils.isFBSessionOpen());

        AccessToken.setCurrentAccessToken(token("fb-1"));
        assertTrue(FacebookUtils.isFBSessionOpen());
        // Cleared so the await below waits for the new reply rather than seeing the earlier error.
        outcome.set(null);
        FacebookUtils.GetFBFriends(handler);
        await(() -> outcome.get() != null);
        assertEquals(Arrays.asList(2002L, 2003L), outcome.get());
    }

    @Test
    public void refreshedPushTokenReachesTheUserAndTheServer() throws Exception {
        configureOnline();
        // A known user on the server, in the preferences and in ENPManager, so the refreshed token
        // has a user to attach to.
        ENPUser user = ConfigureAndUserTest.createGuestOnServer("Yoon");
        ENPPreference.saveENPUserInSharedPrefs(activity, user);
        ENPManager.INSTANCE.setCurrentUser(user);

        // onTokenRefresh must start RegistrationIntentService. Robolectric only records that
        // start, so the test builds the service from the recorded intent and runs its start
        // command itself.
        Robolectric.buildService(ENPInstanceIDListenerService.class).create().get().onTokenRefresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        // The token must begin with the harness configuration's sender_id "4711" and a colon.
        await(() -> server.getUser(user.getENPUserID()).optString("push_reg_id").startsWith("4711:"));
        String token = server.getUser(user.getENPUserID()).getString("push_reg_id");
        assertEquals(token, ENPManager.INSTANCE.getCurrentUser().getPushRegID());
        // cached reads the kit's preferences file directly, so this checks the stored pushRegID
        // key and not just the in-memory user.
        await(() -> token.equals(cached("pushRegID")));
        // Robolectric keeps sent broadcasts, so the REGISTRATION_COMPLETE one can be searched for
        // after the fact.
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> QuickstartPreferences.REGISTRATION_COMPLETE.equals(i.getAction())));
    }
}
