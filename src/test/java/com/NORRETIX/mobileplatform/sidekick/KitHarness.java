package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What every kit test shares: the game's activity as Unity sets it, the server stand-in with the
 * app registered, and waiting for the kit's worker threads.
 */
public abstract class KitHarness {
    public static final String PACKAGE = "com.NORRETIX.blockpuzzle.global.googleplay";

    protected GameServer server;
    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        ENPManager.INSTANCE.setCurrentUser(null);
        ENPPreference.logoutUserFromSharedPrefsOnNextTry = false;
        UnityPlayer.messages.clear();

        server = new GameServer();
        server.start();
        server.registerApp(PACKAGE, signApp(), configuration("0"));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new UnityPlugin();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The configuration the server holds for the app; facebookSignin is its "0" or "1". */
    protected static JSONObject configuration(String facebookSignin) throws Exception {
        return new JSONObject().put("app_id", "77").put("config_id", 5)
                .put("community_url", "http://127.0.0.1/c").put("customer_url", "http://127.0.0.1/s")
                .put("exitbanner_url", "http://127.0.0.1/e").put("orientation", 2).put("sender_id", "4711")
                .put("google_signin", "1").put("facebook_signin", facebookSignin).put("gamecenter_signin", "0")
                .put("custom_signin", "0").put("use_iap", "1").put("use_adbrix", "1").put("package_id", PACKAGE);
    }

    /** Gives the app a signing certificate and returns the hash the server must know. */
    protected static String signApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Configures the kit through the plugin against the server and waits for the configuration. */
    protected void configureOnline() {
        UnityPlugin.configure(server.getEndpoint());
        await(() -> ENPPreference.getConfigInSharedPrefs(activity) != null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A field of the user the kit cached, read as the kit stores it. */
    protected String cached(String key) {
        return activity.getSharedPreferences("ENPMobileSiDeKick", 0).getString(key, null);
    }

    protected static String lastUnityMessage() {
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
    }
}
