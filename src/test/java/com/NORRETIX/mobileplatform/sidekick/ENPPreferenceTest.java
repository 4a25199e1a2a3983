/*
 * Checks the kit's preference cache under Robolectric. A configuration saved with
 * saveConfigInSharedPrefs must read back field by field, and a missing one or one with app id "0"
 * must read as null. The cached user must read as a guest with id "0" until one is saved, and as
 * null once a logout is pending.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.NORRETIX.mobileplatform.sidekick.common.ENPConfiguration;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENPPreferenceTest {
    /**
     * Robolectric starts each test with a fresh application, and
     * noCachedConfigurationOrAZeroAppIdReadsAsNone relies on its preferences starting empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The pending-logout flag is static and outlives a test. Resetting it here keeps the last
     * test's setting from leaking into later tests.
     */
    @After
    public void clearPendingLogout() {
        ENPPreference.logoutUserFromSharedPrefsOnNextTry = false;
    }

    @Test
    public void savedConfigurationReadsBack() {
        ENPConfiguration config = new ENPConfiguration();
        config.setApp_id("77");
        config.setConfig_id(5);
        config.setOrientation(2);
        config.setExitURL("http://127.0.0.1/e");
        config.setUse_adbrix("1");
        // Every field set above is read back below, so a key written under one name and read under
        // another fails here.
        ENPPreference.saveConfigInSharedPrefs(context, config);

        ENPConfiguration read = ENPPreference.getConfigInSharedPrefs(context);
        assertEquals("77", read.getApp_id());
        assertEquals(5, read.getConfig_id());
        assertEquals(2, read.getOrientation());
        assertEquals("http://127.0.0.1/e", read.getExitURL());
        assertEquals("1", read.getUse_adbrix());
    }

    @Test
    public void noCachedConfigurationOrAZeroAppIdReadsAsNone() {
        assertNull(ENPPreference.getConfigInSharedPrefs(context));
        ENPConfiguration config = new ENPConfiguration();
        // An app id of "0" counts as no configuration, so this saved config still reads as null.
        config.setApp_id("0");
        ENPPreference.saveConfigInSharedPrefs(context, config);
        assertNull(ENPPreference.getConfigInSharedPrefs(context));
    }

    @Test
    public void guestWhenNoUserIsCachedAndNullAfterAPendingLogout() {
        // With nothing cached, the kit returns a guest user whose id is "0" rather than null.
        assertEquals("0", ENPPreference.getENPUserInSharedPrefs(context).getENPUserID());

        ENPUser user = new ENPUser();
        user.setENPUserID("0");
        user.setUserNick("Kim");
        ENPPreference.saveENPUserInSharedPrefs(context, user);
        assertEquals("Kim", ENPPreference.getENPUserInSharedPrefs(context).getUserNick());

        // With the flag set, the next reads must return null, whether or not a context is passed.
        ENPPreference.logoutUserFromSharedPrefsOnNextTry = true;
        assertNull(ENPPreference.getENPUserInSharedPrefs(null));
        assertNull(ENPPreference.getENPUserInSharedPrefs(context));
        assertEquals(null, ENPPreference.getENPUserInSharedPrefs(context).getUserNick());
    }
}
