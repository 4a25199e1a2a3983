/*
 * Checks how the kit gets its app configuration and its current user. The online path fetches the
 * configuration from the test server and caches it in shared preferences. A package registered
 * under a different hash is refused. Offline, the kit uses a cached configuration, or otherwise a
 * default with app_id "1". The tests also cover how a cached user is restored, reported to Unity
 * and cleared on logout. State is read directly from ENPManager.INSTANCE and ENPPreference.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.NORRETIX.mobileplatform.sidekick.common.ENPConfiguration;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserUtilities;
import com.NORRETIX.mobileplatform.sidekick.plugins.ENPPlugin;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.igaworks.IgawCommon;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureAndUserTest extends KitHarness {

    @Test
    public void onlineConfigurationComesFromTheServerAndIsSaved() {
        configureOnline();

        // After configuration the HTTP client points at the test server.
        assertEquals(server.getEndpoint(), ENPHTTPClient.getEndpoint());
        assertEquals("77", ENPPreference.getConfigInSharedPrefs(activity).getApp_id());
        ENPConfiguration config = ENPManager.INSTANCE.getEnpConfiguration();
        assertEquals(5, config.getConfig_id());
        assertEquals("4711", config.getSender_id());
        // The stub IgawCommon records a session start under the package name.
        assertTrue(IgawCommon.events.contains("startSession:" + PACKAGE));
    }

    @Test
    public void refusedSignatureShowsTheErrorAndSavesNothing() throws Exception {
        // The app is registered with a hash other than its own, so the configuration request is
        // refused.
        server.registerApp(PACKAGE, "another-hash", configuration("0"));
        UnityPlugin.configure(server.getEndpoint());

        // The request completes off the test thread, so the test polls until the error toast
        // appears.
        await(() -> "Error get app configurations.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ENPPreference.getConfigInSharedPrefs(activity));
    }

    @Test
    public void offlineUsesTheCachedConfigurationElseTheAppsStrings() {
        // With no cached configuration, configure falls back to app_id "1" and saves that default.
        setOnline(false);
        UnityPlugin.configure(server.getEndpoint());
        assertEquals("1", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
        assertEquals("1", ENPPreference.getConfigInSharedPrefs(activity).getApp_id());

        ENPConfiguration cached = new ENPConfiguration();
        cached.setApp_id("42");
        cached.setConfig_id(9);
        ENPPreference.saveConfigInSharedPrefs(activity, cached);
        UnityPlugin.configure(server.getEndpoint());
        assertEquals("42", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void guestWhenNothingIsCached() throws Exception {
        configureOnline();
        // When no user is cached, the current user is a guest with id "0", and it still counts as
        // authenticated.
        assertEquals("0", new JSONObject(ENPPlugin.getCurrentUser()).getString("id"));
        assertTrue(ENPPlugin.isCurrentUserAuthenticated());
    }

    @Test
    public void cachedUserIsLoggedInAgainAndTakesTheServersFields() throws Exception {
        configureOnline();
        ENPUser created = createGuestOnServer("Kim");
        // Only the server copy changes. getCurrentUser therefore first returns the cached nick
        // "Kim", and a background login then replaces the fields with the server's.
        server.getUser(created.getENPUserID()).put("nick", "Kim2").put("ads_flag", "0");
        ENPPreference.saveENPUserInSharedPrefs(activity, created);

        JSONObject current = new JSONObject(ENPPlugin.getCurrentUser());
        assertEquals(created.getENPUserID(), current.getString("id"));
        assertEquals("Kim", current.getString("nick"));
        // The test waits until the stored userNick preference has taken the server's value.
        await(() -> "Kim2".equals(cached("userNick")));
        assertEquals("Kim2", ENPManager.INSTANCE.getCurrentUser().getUserNick());
        assertEquals("0", ENPManager.INSTANCE.getCurrentUser().getAdsFlag());
    }

    @Test
    public void adsFlagOfTheCurrentUserGoesToTheGameObject() throws Exception {
        configureOnline();
        ENPPreference.saveENPUserInSharedPrefs(activity, createGuestOnServer("Lee"));

        UnityPlugin.getAdsFlag("GameObj", "OnAdsFlag", 7);

        assertEquals("GameObj", com.unity3d.player.UnityPlayer.messages.get(0)[0]);
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(7, reply.getInt("callback_num"));
        // A newly created guest has ads flag "1".
        assertEquals("1", reply.getString("result"));

        ENPManager.INSTANCE.logoutCurrentUserWithoutClearingFB();
        UnityPlugin.getAdsFlag("GameObj", "OnAdsFlag", 8);
        // When no user is logged in, the reply carries only callback_num and no result.
        assertEquals("{\"callback_num\":8}", lastUnityMessage());
    }

    @Test
    public void logoutClearsTheCachedUserAtOnceOrOnTheNextRead() throws Exception {
        configureOnline();
        ENPUser user = createGuestOnServer("Park");
        ENPPreference.saveENPUserInSharedPrefs(activity, user);
        ENPManager.INSTANCE.logoutCurrentUser(activity);
        // logoutCurrentUser clears the user at once, so the next read gives the guest with id "0".
        assertEquals("0", ENPManager.INSTANCE.getCurrentUser().getENPUserID());

        ENPPreference.saveENPUserInSharedPrefs(activity, user);
        ENPManager.INSTANCE.logoutCurrentUserWithoutClearingFB();
        assertNull(ENPManager.INSTANCE.getCurrentUser());
        assertEquals("0", ENPManager.INSTANCE.getCurrentUser().getENPUserID());
    }

    /**
     * Creates a guest through the real request path and returns it once onSuccess has stored it.
     * await polls for that, and DialogsTest reuses the helper.
     */
    static ENPUser createGuestOnServer(String nick) {
        AtomicReference<ENPUser> created = new AtomicReference<>();
        ENPUserUtilities.createENPGuestUser(nick, "ko_KR", new ENPUserCreateOrUpdateRequestHandler() {
            @Override
            public void onSuccess(ENPUser user) {
                created.set(user);
            }

            @Override
            public void onFail(Throwable error) {
                throw new AssertionError(error);
            }
        });
        await(() -> created.get() != null);
        return created.get();
    }
}
