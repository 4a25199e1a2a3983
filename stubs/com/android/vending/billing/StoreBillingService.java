// Stand-in for the store's in-app billing service (billing is not rebuilt). It answers from a
// product catalogue and the purchases its caller gave it. It answers unpaid: no payment ever
// completes, so every buy intent is refused, and it owns nothing until a caller adds a purchase.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> catalogue = new ConcurrentHashMap<String, JSONObject>();
    /** Owned purchases by product id: {purchase data JSON, signature}. */
    private final Map<String, String[]> owned = new ConcurrentHashMap<String, String[]>();

    public void addProduct(String productId, String title, String description, String priceText,
                           long priceAmountMicros, String currency) throws JSONException {
        catalogue.put(productId, new JSONObject()
                .put("productId", productId)
                .put("type", "inapp")
                .put("title", title)
                .put("description", description)
                .put("price", priceText)
                .put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", currency));
    }

    /** Adds an owned purchase; purchaseData is the store's purchase JSON with its productId. */
    public void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        owned.put(new JSONObject(purchaseData).getString("productId"), new String[]{purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                JSONObject product = catalogue.get(sku);
                if (product != null && product.optString("type").equals(type)) {
                    details.add(product.toString());
                }
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No payment is ever made here: a product on sale is refused as the user not paying.
        return response(catalogue.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // This stub returns all owned purchases in one bundle and never sets
        // INAPP_CONTINUATION_TOKEN, while Google Play pages long lists with that token.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            String token;
            try {
                token = new JSONObject(purchase.getValue()[0]).optString("purchaseToken");
            } catch (JSONException e) {
                continue;
            }
            if (token.equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // oldSkus is ignored in this stub, so nothing is replaced; Google Play uses it to upgrade
        // or downgrade the listed subscriptions.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // This stub returns only purchases still owned, while Google Play's purchase history also
        // lists consumed ones.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
