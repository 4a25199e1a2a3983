/*
 * Drives the coupon, exit and share screens that the plugins launch. A plugin call records a
 * started-activity intent. The test then builds that activity with Robolectric, finds its dialog
 * fragment by tag, clicks views by resource id, and checks the Unity reply or the coupon state on
 * the server. Coupon confirm and cancel are also called directly through a handler, once against a
 * separate loopback HttpServer whose replies the kit cannot read as success. Helpers must run in
 * order: plugin call, then started or startedActivity, then view lookups.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPCouponActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.ui.ENPExitActivity;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.plugins.AndroidPlugin;
import com.NORRETIX.mobileplatform.sidekick.plugins.ENPPlugin;
import com.NORRETIX.mobileplatform.sidekick.plugins.ENPPluginHandler;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.igaworks.IgawCommon;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends KitHarness {

    /** Builds the activity the plugin started, as Android would. */
    private <T extends FragmentActivity> T startedActivity(Class<T> type) {
        return started(type).get();
    }

    /**
     * Idling first records the posted start. The class-name check makes a wrong activity fail here
     * rather than at a later cast. setup drives the activity to resumed so its dialog fragment is
     * in place.
     */
    private <T extends FragmentActivity> ActivityController<T> started(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /**
     * The result is null when no fragment has this tag.
     */
    private static DialogFragment dialog(FragmentActivity host, String tag) {
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View view(FragmentActivity host, String tag, String idName) {
        // The id is resolved by name in the app package at runtime, because the views belong to
        // the kit's dialog layouts.
        int id = host.getResources().getIdentifier(idName, "id", PACKAGE);
        return dialog(host, tag).getDialog().findViewById(id);
    }

    private static void pressBack(FragmentActivity host, String tag) {
        // Only an ACTION_DOWN back event is sent, and the tests show that this alone closes the
        // dialog and finishes the activity.
        dialog(host, tag).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private ENPCouponActivity enterCoupon(String code) {
        ENPCouponActivity coupon = startedActivity(ENPCouponActivity.class);
        ((EditText) view(coupon, "ENPCouponFragment", "enpkit_couponcode")).setText(code);
        view(coupon, "ENPCouponFragment", "enpkit_confirmButton").performClick();
        return coupon;
    }

    @Test
    public void registeredCouponIsVerifiedAndReturned() throws Exception {
        configureOnline();
        server.registerCoupon("WELCOME", new JSONObject().put("reward", "100 gems"));
        UnityPlugin.showInputCouponCodeWithCallback("Shop", "OnCoupon", 3);

        ENPCouponActivity coupon = enterCoupon("WELCOME");

        // Verification goes to the server asynchronously, so the test waits for the activity to
        // finish.
        await(coupon::isFinishing);
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(3, reply.getInt("callback_num"));
        // The result is a JSON string nested inside the reply, so it is parsed a second time.
        JSONObject result = new JSONObject(reply.getString("result"));
        assertEquals("WELCOME", result.getString("couponcode"));
        assertEquals("100 gems", result.getString("reward"));
    }

    @Test
    public void unknownCouponShowsTheServersMessageInTheOpenDialog() {
        configureOnline();
        // The flow goes through AndroidPlugin rather than UnityPlugin, so the test expects no
        // Unity message.
        new AndroidPlugin(activity);
        AndroidPlugin.showInputCouponCodeWithCallback();

        ENPCouponActivity coupon = startedActivity(ENPCouponActivity.class);
        TextView message = (TextView) view(coupon, "ENPCouponFragment", "enpkit_message");
        // This records which looper changed the text, to prove the server's message was shown on
        // the main thread.
        AtomicReference<Looper> changedOn = new AtomicReference<>();
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changedOn.set(Looper.myLooper());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) view(coupon, "ENPCouponFragment", "enpkit_couponcode")).setText("NOPE");
        view(coupon, "ENPCouponFragment", "enpkit_confirmButton").performClick();

        await(() -> "This coupon code is not valid.".contentEquals(message.getText()));
        assertEquals(Looper.getMainLooper(), changedOn.get());
        // On an invalid code the dialog stays open so the user can try again.
        assertFalse(coupon.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void couponRepliesTheKitCannotReadStillEndTheRequest() throws Exception {
        configureOnline();
        ENPManager.INSTANCE.setCurrentUser(ConfigureAndUserTest.createGuestOnServer("Yoon"));
        // The reply is held in an AtomicReference so that one server can send different bodies
        // during the test.
        AtomicReference<String> reply = new AtomicReference<>("{\"resultCd\":\"200\"}");
        // Port 0 lets the system pick a free loopback port.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        ENPHTTPClient.setEndpoint("http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            // A 200 response whose body holds only resultCd "200" is reported through the failure
            // text.
            assertEquals("Failed to receive coupon code", run(h -> ENPPlugin.confirmCouponCode("SPRING", h)));

            // A resultCd other than "200" with a resultMsg puts that message text into the open
            // dialog.
            reply.set("{\"resultCd\":\"410\",\"resultMsg\":\"coupon_expired\"}");
            new AndroidPlugin(activity);
            AndroidPlugin.showInputCouponCodeWithCallback();
            ENPCouponActivity coupon = enterCoupon("OLD");
            TextView message = (TextView) view(coupon, "ENPCouponFragment", "enpkit_message");
            await(() -> "coupon_expired".contentEquals(message.getText()));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void dialogsAnswerAfterTheActivityIsRecreated() throws Exception {
        configureOnline();
        UnityPlugin.showInputCouponCodeWithCallback("Shop", "OnCoupon", 6);
        // recreate destroys and rebuilds the activity, so the click reaches a new fragment
        // instance, yet callback 6 still gets to Unity.
        ENPCouponActivity coupon = started(ENPCouponActivity.class).recreate().get();
        view(coupon, "ENPCouponFragment", "enpkit_closeDailogButton").performClick();
        assertTrue(coupon.isFinishing());
        assertEquals(6, new JSONObject(lastUnityMessage()).getInt("callback_num"));

        UnityPlugin.showExitUIWithCallback("Game", "OnExit", 7);
        ENPExitActivity exit = started(ENPExitActivity.class).recreate().get();
        view(exit, "ENPExitFragment", "enpkit_exitButton").performClick();
        assertTrue(exit.isFinishing());
        assertEquals(7, new JSONObject(lastUnityMessage()).getInt("callback_num"));
    }

    @Test
    public void cancelOrBackReturnsNull() throws Exception {
        configureOnline();
        UnityPlugin.showInputCouponCodeWithCallback("Shop", "OnCoupon", 4);
        ENPCouponActivity coupon = startedActivity(ENPCouponActivity.class);
        view(coupon, "ENPCouponFragment", "enpkit_closeDailogButton").performClick();
        assertTrue(coupon.isFinishing());
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(4, reply.getInt("callback_num"));
        // A cancelled coupon reply carries no result key.
        assertFalse(reply.has("result"));

        UnityPlugin.showInputCouponCodeWithCallback("Shop", "OnCoupon", 5);
        ENPCouponActivity back = startedActivity(ENPCouponActivity.class);
        pressBack(back, "ENPCouponFragment");
        assertTrue(back.isFinishing());
        assertEquals(5, new JSONObject(lastUnityMessage()).getInt("callback_num"));
        // Closing by back clears the activity handler.
        assertNull(ENPCouponActivity.getActivityHandler());
    }

    /**
     * Both callbacks complete the same future, so callers tell success from failure by the message
     * text. get throws TimeoutException after 10 seconds if neither callback fires.
     */
    private static String run(java.util.function.Consumer<ENPPluginHandler> call) throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        call.accept(new ENPPluginHandler() {
            @Override
            public void onSucceeded(String result) {
                outcome.complete(result);
            }

            @Override
            public void onFailed(String result) {
                outcome.complete(result);
            }
        });
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void couponIsReceivedOnceAndCanceled() throws Exception {
        configureOnline();
        server.registerCoupon("SPRING", new JSONObject().put("reward", "gold"));
        ENPUser user = ConfigureAndUserTest.createGuestOnServer("Choi");
        ENPManager.INSTANCE.setCurrentUser(user);
        String userId = user.getENPUserID();

        assertEquals("Successfully received coupon code", run(h -> ENPPlugin.confirmCouponCode("SPRING", h)));
        // A successful confirm stores the current user's id on the server's coupon.
        assertEquals(userId, server.getCoupon("SPRING").getString("user_id"));
        // A code that has already been received fails, and so does the unknown code on the next
        // line.
        assertEquals("Failed to receive coupon code", run(h -> ENPPlugin.confirmCouponCode("SPRING", h)));
        assertEquals("Failed to receive coupon code", run(h -> ENPPlugin.confirmCouponCode("NOPE", h)));

        assertEquals("Successfully canceled coupon code", run(h -> ENPPlugin.cancelCouponCode("SPRING", h)));
        // Cancelling removes the user binding, so a second cancel of the same code fails.
        assertFalse(server.getCoupon("SPRING").has("user_id"));
        assertEquals("Failed to cancel coupon code", run(h -> ENPPlugin.cancelCouponCode("SPRING", h)));
    }

    @Test
    public void exitReturnsZeroAndProtectsSessionTracking() throws Exception {
        configureOnline();
        UnityPlugin.showExitUIWithCallback("Game", "OnExit", 8);
        ENPExitActivity exit = startedActivity(ENPExitActivity.class);

        view(exit, "ENPExitFragment", "enpkit_exitButton").performClick();

        assertTrue(exit.isFinishing());
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(8, reply.getInt("callback_num"));
        assertEquals(0, reply.getInt("result"));
        assertTrue(IgawCommon.events.contains("protectSessionTracking:" + PACKAGE));
    }

    @Test
    public void exitCancelOrBackReturnsOne() throws Exception {
        configureOnline();
        UnityPlugin.showExitUIWithCallback("Game", "OnExit", 9);
        ENPExitActivity exit = startedActivity(ENPExitActivity.class);
        view(exit, "ENPExitFragment", "enpkit_cancelButton").performClick();
        assertTrue(exit.isFinishing());
        // Cancel replies 1.
        assertEquals(1, new JSONObject(lastUnityMessage()).getInt("result"));

        new AndroidPlugin(activity);
        AndroidPlugin.showExitUIWithCallback();
        ENPExitActivity back = startedActivity(ENPExitActivity.class);
        pressBack(back, "ENPExitFragment");
        assertTrue(back.isFinishing());
        assertNull(ENPExitActivity.getActivityHandler());
        // The back press on the AndroidPlugin path adds no Unity message, so the count stays at
        // the one reply from the cancel.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void shareOffersTheAppsSubjectAndText() {
        configureOnline();
        ENPPlugin.shareWithFriends();
        shadowOf(Looper.getMainLooper()).idle();

        // The share call posts a chooser that wraps an ACTION_SEND intent carrying the app's
        // subject and text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Block Puzzle", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and play Block Puzzle with me!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
