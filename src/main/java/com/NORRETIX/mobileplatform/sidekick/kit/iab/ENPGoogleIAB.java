/*
 * Short-lived billing activity that runs one in-app billing request, named by its "excute" extra,
 * and reports the result to a static handler. onCreate builds and binds a BillingProcessor. The
 * library then calls onBillingInitialized, which dispatches the request. Most requests answer at
 * once, clear the handler and finish. A purchase instead waits for the billing flow to return
 * through onActivityResult, which leads to onProductPurchased or onBillingError. After a
 * successful purchase, the sale is also logged to ENPMobileLogs and, if that succeeds, reported to
 * IgawAdbrix.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.logs.ENPMobileLogs;
import com.NORRETIX.mobileplatform.sidekick.kit.logs.ENPMobileLogsConstants;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENPGoogleIAB extends Activity implements BillingProcessor.IBillingHandler
{
    /**
     * Created in onCreate and released in onDestroy; it exists for only one activity instance.
     */
    private BillingProcessor bp;
    /**
     * Static so the caller can set it before starting this activity; each path that reports a
     * result sets it back to null afterwards.
     */
    private static ENPGoogleIABHandler IABHandler;
    private static final String LOG_TAG = "iabv3";

    public static ENPGoogleIABHandler getIABHandler() {return IABHandler;}
    public static void setIABHandler(ENPGoogleIABHandler IABHandler) {ENPGoogleIAB.IABHandler = IABHandler;}

    @Override
    public void onProductPurchased(String iapsku, final TransactionDetails transactionDetails)
    {
        ENPLog.v("onProductPurchased: " + iapsku);

        JSONObject retJSON = new JSONObject();
        try {
            // The raw purchase response and its signature are passed on together so the receiver
            // can verify the purchase.
            retJSON.put("data", transactionDetails.purchaseInfo.responseData);
            retJSON.put("signature", transactionDetails.purchaseInfo.signature);
        } catch (JSONException e) {}

        // The caller is told first and the handler cleared, so the logging below cannot delay or
        // repeat the result.
        IABHandler.onProductPurchasedSuccess(iapsku, retJSON);
        setIABHandler(null);

        // The listing supplies currency and price; without it the purchase is not logged.
        SkuDetails sku = bp.getPurchaseListingDetails(iapsku);
        if(sku != null){
            ENPMobileLogs.logInAppPurchase(ENPMobileLogsConstants.BUYCASH,
                    transactionDetails.purchaseInfo.purchaseData.productId,
                    sku.currency,
                    sku.priceValue,
                    transactionDetails.purchaseInfo.purchaseData.orderId,
                    new ENPCommonRequestHandler() {
                        @Override
                        public void onSuccess(JSONObject resultObject) {
                            ENPLog.v("Log Purchase Succeeded");

                            // Built from the purchase: product id, package name, listing price,
                            // zero discount, quantity 1, listing currency, and a category named
                            // after the product id.
                            IgawCommerceProductModel par = IgawCommerceProductModel.create(transactionDetails.purchaseInfo.purchaseData.productId,
                                    transactionDetails.purchaseInfo.purchaseData.packageName,
                                    sku.priceValue,
                                    0.0,
                                    1,
                                    sku.currency,
                                    IgawCommerceProductCategoryModel.create(transactionDetails.purchaseInfo.purchaseData.productId),
                                    null);


                            IgawAdbrix.purchase(ENPGoogleIAB.this, "orerdID_1", par, IgawCommerce.IgawPaymentMethod.MobilePayment);

                        }

                        @Override
                        public void onFail(Throwable error) {
                            ENPLog.v("Log Purchase Failed");
                        }
                    }
            );
        }
        // Runs straight after starting the log request, without waiting for its callbacks.
        finish();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        ENPLog.v("onBillingError: " + Integer.toString(errorCode));
        // The billing error code is passed through unchanged.
        IABHandler.onProductPurchasedError(errorCode);
        setIABHandler(null);
        finish();
    }

    @Override
    public void onBillingInitialized()
    {
        ENPLog.v("onBillingInitialized");
        Intent intent = getIntent();

        // A value matching none of the cases does nothing, so the handler is not called and the
        // activity stays open.
        switch (intent.getStringExtra("excute")){
            case ENPGoogleIABConstants.excuteProductPurchase:
                purchaseProduct(intent.getStringExtra("iapsku"));
                break;
            case ENPGoogleIABConstants.excuteProductConsume:
                consumePurchaseProduct(intent.getStringExtra("iapsku"));
                break;
            case ENPGoogleIABConstants.excuteLoadOwnedPurchaseFromGoogle:
                loadOwnedPurchaseFromGoogle();
                break;
            case ENPGoogleIABConstants.excuteGetListOwnedProducts:
                listOwnedProducts();
                break;
            case ENPGoogleIABConstants.excuteGetPurchaseListingDetails:
                getPurchaseListingDetails(intent.getStringExtra("iapsku"));
                break;
            case ENPGoogleIABConstants.excuteGetProductListingDetails:
                getProductListingDetails(intent.getStringArrayExtra("skulist"));
                break;
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        ENPLog.d( "onPurchaseHistoryRestored");
        // Only logs what is owned; it neither calls the handler nor finishes the activity.
        for(String sku : bp.listOwnedProducts())
            ENPLog.v(LOG_TAG, "Owned Managed Product: " + sku);
        for(String sku : bp.listOwnedSubscriptions())
            ENPLog.v(LOG_TAG, "Owned Subscription: " + sku);
    }

    private void purchaseProduct(String iapsku){
        // Starts the purchase screen; the outcome arrives later through onActivityResult, not
        // here.
        bp.purchase(this, iapsku);
    }

    private void consumePurchaseProduct(String iapsku){
        ENPLog.v("consumePurchaseProduct");
        // The boolean from consumePurchase is passed through as the consume result.
        IABHandler.onResultConsumeproduct(iapsku, bp.consumePurchase(iapsku));
        setIABHandler(null);
        finish();
    }

    private void loadOwnedPurchaseFromGoogle(){
        ENPLog.v("loadOwnedPurchaseFromGoogle");
        // The handler gets the boolean returned by the refresh of owned purchases.
        IABHandler.onResultLoadOwnedPurchaseFromGoogle(bp.loadOwnedPurchasesFromGoogle());
        setIABHandler(null);
        finish();
    }

    private void listOwnedProducts(){
        ENPLog.v("listOwnedProducts");

        JSONObject retJSON = new JSONObject();
        try {
            JSONArray retJsonArray = new JSONArray();
            // Gives {"purchase_list":[...]} with one entry per owned SKU, or an empty array when
            // nothing is owned.
            for(String sku : bp.listOwnedProducts())
                retJsonArray.put(sku);

            retJSON.putOpt("purchase_list", retJsonArray);
        } catch (JSONException e) {}
        IABHandler.onResultGetListOwnedProducts(retJSON);
        setIABHandler(null);
        finish();
    }

    private void getPurchaseListingDetails(String iapsku){
        // A SKU with no stored transaction gives null; the handler is then not called but is still
        // cleared.
        TransactionDetails transactionDetails = bp.getPurchaseTransactionDetails(iapsku);

        if(transactionDetails  == null){
            ENPLog.v("getPurchaseListingDetails Error");
        }else {
            JSONObject retJSON = new JSONObject();
            try {
                retJSON.put("data", transactionDetails.purchaseInfo.responseData);
                retJSON.put("signature", transactionDetails.purchaseInfo.signature);
            } catch (JSONException e) {}
            IABHandler.getPurchaseListingDetails(retJSON);
        }

        setIABHandler(null);
        finish();
    }

    public void getProductListingDetails(String[] skulist){

        ArrayList<String> skuList = new ArrayList<String> ();
        // The library call takes an ArrayList, so the incoming array is copied into one.
        skuList.addAll(Arrays.asList(skulist));

        List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(skuList);

        JSONObject jObject  = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            // Each returned listing becomes {"iapsku":id,"price":priceText}, for example
            // {"result":[{"iapsku":"gem_10","price":"$0.99"}]}; SKUs the store does not return are
            // left out.
            for (SkuDetails details : skuDetails) {
                JSONObject detailsJSON = new JSONObject();
                detailsJSON.put("iapsku", details.productId);
                detailsJSON.put("price", details.priceText);
                jArray.put(detailsJSON);
            }
            jObject.put("result", jArray);
        } catch (JSONException jse){
            jse.printStackTrace();
        }

        ENPLog.v(jArray.toString());

        IABHandler.getProductListingDetails(jObject);

        setIABHandler(null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only logs; the processor is still created and initialized below.
        if(!BillingProcessor.isIabServiceAvailable(this))
            ENPLog.d("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");

        // This activity is both the context and the IBillingHandler that receives every billing
        // callback.
        bp = BillingProcessor.newBillingProcessor(this, ENPManager.INSTANCE.getPurchaseLicenseKey(), ENPManager.INSTANCE.getPurchaseMerchantID(), this);
        // The binding completes asynchronously, and onBillingInitialized runs once it is ready.
        bp.initialize(); // binds
    }

    @Override
    public void onDestroy() {
        // Releasing unbinds the billing service; the null check covers an onCreate that did not
        // get as far as creating it.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The processor handles only the results of its own purchase flow; any other result goes
        // to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
