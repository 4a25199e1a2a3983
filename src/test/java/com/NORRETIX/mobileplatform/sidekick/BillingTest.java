/*
 * Tests the in-app billing bridge from end to end under Robolectric. Each test registers products
 * in a StoreBillingService that is bound in place of the store's billing service. It then calls a
 * UnityPlugin entry point, builds the ENPGoogleIAB activity that the call started, and reads the
 * JSON reply sent to Unity. bindStore must finish before any plugin call, because the activity
 * picks up the binding, the inline AsyncTask executor, and the key and merchant id when it starts.
 * Each entry of UnityPlayer.messages holds the game object, the method name and the JSON body, in
 * that order.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.NORRETIX.mobileplatform.sidekick.kit.iab.ENPGoogleIAB;
import com.NORRETIX.mobileplatform.sidekick.plugins.ENPPlugin;
import com.NORRETIX.mobileplatform.sidekick.plugins.UnityPlugin;
import com.android.vending.billing.StoreBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends KitHarness {
    /**
     * This is an owned purchase in the shape the store returns. Its productId matches the gems_100
     * product, and its purchaseToken tok-1 is what the details test reads back from the result's
     * data string.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + PACKAGE
            + "\",\"productId\":\"gems_100\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok-1\"}";

    /**
     * JUnit builds a new instance for each test, so products and owned purchases added in one test
     * never reach another.
     */
    private final StoreBillingService store = new StoreBillingService();

    @Before
    public void bindStore() throws Exception {
        // Amounts use the micros convention of Play billing, so 990000 is 0.99 USD, which agrees
        // with the "$0.99" display price that the listing test expects.
        store.addProduct("gems_100", "100 gems", "A bag of gems", "$0.99", 990000, "USD");
        store.addProduct("gems_500", "500 gems", "A chest of gems", "$3.99", 3990000, "USD");
        // Robolectric sends any bindService call for exactly this action and package to the
        // in-memory store, so the billing library talks to it and not to a device service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Background work of each AsyncTask runs inline on the calling thread, and its completion
        // is posted to the main looper, which the idle calls in runBilling then drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        configureOnline();
        // The license key and merchant id set here are the values
        // keyAndMerchantReachTheBillingProcessor later finds inside the BillingProcessor.
        ENPPlugin.initializeENPGoogleIAB("LICENSE-KEY", "merchant-7");
    }

    /** Builds the billing activity the plugin started and lets billing initialize. */
    private ENPGoogleIAB runBilling() {
        // The first idle runs the posted start so the intent is recorded. setup then drives the
        // activity to resumed, and the second idle lets the service connection and the queued
        // billing callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ENPGoogleIAB iab = Robolectric.buildActivity(ENPGoogleIAB.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return iab;
    }

    /**
     * getDeclaredField looks only at the runtime class itself and not its superclasses, so an
     * inherited field would throw NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void keyAndMerchantReachTheBillingProcessor() throws Exception {
        ENPPlugin.getProductInfoGoogleIAB();
        assertNotNull(ENPGoogleIAB.getIABHandler());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        UnityPlugin.loadOwnedPurchaseFromGoogle("Shop", "OnLoaded", 1);
        BillingProcessor bp = (BillingProcessor) field(runBilling(), "bp");
        assertEquals("LICENSE-KEY", field(bp, "signatureBase64"));
        assertEquals("merchant-7", field(bp, "developerMerchantId"));
    }

    @Test
    public void productListingHasTheIdAndPriceOfEachSku() throws Exception {
        // "unknown" has no product in the store, so the expected array has two entries, listed in
        // the order they were requested.
        UnityPlugin.getProductListingDetails(new String[]{"gems_100", "gems_500", "unknown"}, "Shop", "OnProducts", 2);
        // The activity finishes itself once it has sent its reply.
        assertTrue(runBilling().isFinishing());

        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(2, reply.getInt("callback_num"));
        String result = reply.getJSONObject("result").getJSONArray("result").toString();
        assertEquals("[{\"iapsku\":\"gems_100\",\"price\":\"$0.99\"},{\"iapsku\":\"gems_500\",\"price\":\"$3.99\"}]", result);
    }

    @Test
    public void unpaidPurchaseGoesToTheFailedFunction() throws Exception {
        // The store holds no owned purchase and nothing completes a purchase flow, so the result
        // goes to the failure method. That reply carries both callback numbers and errorCode 101.
        UnityPlugin.purchaseProduct("gems_100", "Shop", "OnBought", 3, "OnNotBought", 4);
        assertTrue(runBilling().isFinishing());

        String[] message = UnityPlayer.messages.get(0);
        assertEquals("OnNotBought", message[1]);
        JSONObject reply = new JSONObject(message[2]);
        assertEquals(3, reply.getInt("success_callback_num"));
        assertEquals(4, reply.getInt("failed_callback_num"));
        assertEquals(101, reply.getInt("errorCode"));
        // There is exactly one message, so the success method was not also called.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void ownedPurchaseIsConsumedOnce() throws Exception {
        // The first consume takes the owned purchase out of the store and reports true. The second
        // finds nothing to consume and reports false.
        store.addOwnedPurchase(PURCHASE, "sig-1");
        UnityPlugin.consumePurchaseProduct("gems_100", "Shop", "OnConsumed", 5);
        runBilling();
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals("gems_100", reply.getString("iapsku"));
        assertTrue(reply.getBoolean("consumePurchaseResult"));

        UnityPlugin.consumePurchaseProduct("gems_100", "Shop", "OnConsumed", 6);
        runBilling();
        assertFalse(new JSONObject(lastUnityMessage()).getBoolean("consumePurchaseResult"));
    }

    @Test
    public void ownedPurchasesAreLoadedAndListed() throws Exception {
        store.addOwnedPurchase(PURCHASE, "sig-1");
        UnityPlugin.loadOwnedPurchaseFromGoogle("Shop", "OnLoaded", 7);
        runBilling();
        assertTrue(new JSONObject(lastUnityMessage()).getBoolean("loadOwnedPurchaseResult"));

        // A null last argument still yields the list of owned SKUs, given that the earlier load
        // has run.
        UnityPlugin.getListOwnedProducts("Shop", "OnOwned", 8, null);
        runBilling();
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals(8, reply.getInt("callback_num"));
        assertEquals("[\"gems_100\"]", reply.getJSONObject("getListOwnedProductsResult").getJSONArray("purchase_list").toString());
    }

    @Test
    public void detailsOfAnOwnedPurchaseAndSilenceForOneNotOwned() throws Exception {
        store.addOwnedPurchase(PURCHASE, "sig-1");
        UnityPlugin.getPurchaseListingDetails("gems_100", "Shop", "OnDetails", 9);
        runBilling();
        JSONObject reply = new JSONObject(lastUnityMessage());
        assertEquals("gems_100", reply.getString("iapsku"));
        assertEquals("sig-1", reply.getJSONObject("result").getString("signature"));
        assertEquals("tok-1", new JSONObject(reply.getJSONObject("result").getString("data")).getString("purchaseToken"));

        // gems_500 is a known product but is not owned. The activity still finishes, and the
        // message count stays at the single reply from the gems_100 query.
        UnityPlugin.getPurchaseListingDetails("gems_500", "Shop", "OnDetails", 10);
        assertTrue(runBilling().isFinishing());
        assertEquals(1, UnityPlayer.messages.size());
    }
}
