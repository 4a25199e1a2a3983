/*
 * Callback contract through which ENPGoogleIAB returns each billing result; each call answers one
 * request before the handler is cleared.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.iab;

import org.json.JSONObject;

// Receives the results of the requests run by ENPGoogleIAB
public interface ENPGoogleIABHandler {
    void onProductPurchasedSuccess(String productIdentifier, JSONObject details);
    void onProductPurchasedError(int error);
    void onResultConsumeproduct(String iapsku, boolean result);
    void onResultLoadOwnedPurchaseFromGoogle(boolean result);
    void onResultGetListOwnedProducts(JSONObject result);
    void getPurchaseListingDetails(JSONObject result);
    void getProductListingDetails(JSONObject result);
}
