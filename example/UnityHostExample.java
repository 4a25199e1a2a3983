/*
 * Drives the plugin from a JVM test under Robolectric: a host activity gets one signing
 * certificate, and that certificate's SHA-256 hash and a configuration are registered with a local
 * GameServer before the plugin is pointed at it. Once the kit is configured, it reads the current
 * user and the ads flag, opens the exit screen from the intent the game started, clicks exit and
 * prints what UnityPlayer.messages holds.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPExitActivity;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does Unity's part and no more: hosts the game's activity, loads the plugin, configures the kit
 * against the game's server stand-in and makes a few calls, printing each message Unity receives.
 * Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final String PACKAGE = "com.NORRETIX.blockpuzzle.global.googleplay";

    @Test
    public void run() throws Exception {
        // The game's activity, and the app signed with a certificate the server knows.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        // ENPCommon.getSignatureHash feeds every signature of the package into one SHA-256 digest,
        // so with this single signature it sends the same Base64 hash computed on the next line.
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);

        GameServer server = new GameServer();
        // The package name and hash registered here are the package_id and signature values that
        // checkAppSignatureInServer posts.
        server.registerApp(PACKAGE, hash, new JSONObject().put("app_id", "77").put("config_id", 5)
                .put("community_url", "").put("customer_url", "").put("exitbanner_url", "").put("orientation", 1)
                .put("sender_id", "4711").put("google_signin", "1").put("facebook_signin", "0")
                .put("gamecenter_signin", "0").put("custom_signin", "0").put("use_iap", "1")
                .put("use_adbrix", "0").put("package_id", PACKAGE));
        server.start();
        try {
            UnityPlayer.currentActivity = game;
            new UnityPlugin();
            UnityPlugin.configure(server.getEndpoint());
            // Configuration completes on other threads, so the loop alternates running main-looper
            // tasks with 10 ms sleeps and re-checks both conditions each round.
            while (server.requests.isEmpty() || ENPManager.INSTANCE.getEnpConfiguration().getApp_id() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("configured: app_id " + ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
            System.out.println("getCurrentUser: " + UnityPlugin.getCurrentUser());

            UnityPlugin.getAdsFlag("GameManager", "OnAdsFlag", 1);
            UnityPlugin.showExitUIWithCallback("GameManager", "OnExit", 2);
            // Runs what the two calls above may have posted to the main looper before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(game).getNextStartedActivity();
            ActivityController<ENPExitActivity> exit = Robolectric.buildActivity(ENPExitActivity.class, started).setup();
            // The click reaches ENPExitFragment's exit listener, which calls its delegate's
            // onClosed.
            findExitButton(exit.get()).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Each entry is printed as its first two strings joined by a dot, then the third after
            // a colon.
            for (String[] message : UnityPlayer.messages) {
                System.out.println("Unity " + message[0] + "." + message[1] + ": " + message[2]);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The button sits in the dialog's own window, so it is found through the fragment tagged
     * ENPExitFragment, with the same resource name and package lookup that
     * ENPExitFragment.onCreateView uses.
     */
    private static View findExitButton(Activity exitActivity) {
        DialogFragment dialog = (DialogFragment)
                ((ENPExitActivity) exitActivity).getSupportFragmentManager().findFragmentByTag("ENPExitFragment");
        int id = exitActivity.getResources().getIdentifier("enpkit_exitButton", "id", PACKAGE);
        return dialog.getDialog().findViewById(id);
    }
}
