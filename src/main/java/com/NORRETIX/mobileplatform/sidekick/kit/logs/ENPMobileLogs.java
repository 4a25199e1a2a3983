/*
 * Sends user-action, in-app-purchase and stability log records to the server as JSON. Each public
 * method builds a params object from ENPManager's configuration ids and a user, reports any JSON
 * build error through the handler's onFail, and then hands off to getResponseData. When there is
 * no network, getResponseData queues the params in ENPManager's local cache under a bulk path.
 * Otherwise it posts them on a new thread and decrypts the reply. Results are reported through the
 * caller's ENPCommonRequestHandler.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.logs;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.NORRETIX.mobileplatform.sidekick.common.ENPCommon;
import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.ENPJsonHttpResponseHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENPMobileLogs {

    /**
     * The caller supplies the user and no fallback lookup is done here, so user must be non-null.
     */
    public static void logUserAction(ENPUser user, int userAction, String etc, final ENPCommonRequestHandler requestHandler){
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
            requestParams.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
            requestParams.put("server_id", user.getServerID());
            requestParams.put("user_id", user.getENPUserID());
            requestParams.put("action", userAction);
            requestParams.put("etc", etc);
        } catch (JSONException e) {
            requestHandler.onFail(new Error("Error creating JSON params for request: " + e));
            return;
        }
        ENPMobileLogs.getResponseData("/acc/api/requestPutUserLog",requestParams, requestHandler);
    }

    public static void logInAppPurchase(int action, String product_id, String currency, double product_price, String receipt_no, final ENPCommonRequestHandler requestHandler){
        JSONObject requestParams = new JSONObject();

        // Purchase logs always use ENPManager's current user rather than a parameter, and also
        // send that user's locale.
        ENPUser user = ENPManager.INSTANCE.getCurrentUser();

        try {
            requestParams.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
            requestParams.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
            requestParams.put("server_id", user.getServerID());
            requestParams.put("user_id", user.getENPUserID());
            requestParams.put("locale_id", user.getLocale());
            requestParams.put("action", action);
            requestParams.put("product_id",product_id);
            requestParams.put("product_price", product_price);
            requestParams.put("currency", currency);
            requestParams.put("receipt_no", receipt_no);
        } catch (JSONException e) {
            requestHandler.onFail(new Error("Error creating JSON params for request: " + e));
            return;
        }

        ENPMobileLogs.getResponseData("/pur/api/requestPurchaseLog", requestParams, requestHandler);
    }

    public static void logStabilityAction(ENPUser user, int stabilityAction, String etc, final ENPCommonRequestHandler requestHandler) {
        if(user == null){
            // The fallback lookup uses the current activity's application context, so
            // getCurrentActivity() must be non-null when no user is passed.
            user = ENPManager.INSTANCE.getCurrentUser(ENPManager.INSTANCE.getCurrentActivity().getApplicationContext());
        }

        //user is still null
        if(user == null){
            requestHandler.onFail(new Error("Error get user info"));
        } else {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
                requestParams.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
                requestParams.put("server_id", user.getServerID());
                requestParams.put("user_id", user.getENPUserID());
                requestParams.put("action", stabilityAction);
                requestParams.put("etc", etc);
            } catch (JSONException e) {
                requestHandler.onFail(new Error("Error creating JSON params for request: " + e));
                return;
            }
            // Stability actions share the user-log endpoint with logUserAction, so when offline
            // they are queued under the same bulk path.
            ENPMobileLogs.getResponseData("/acc/api/requestPutUserLog", requestParams, requestHandler);
        }
    }


    //shared request handling for the mobile logs methods
    private static void getResponseData(final String requestPath, final JSONObject params, final ENPCommonRequestHandler requestHandler){
        // Connectivity is checked against the current activity, before any thread is created.
        if(!ENPCommon.checkNetworkConnection(ENPManager.INSTANCE.getCurrentActivity())) {
            //No network: store in the local cache for a later bulk upload
            String requestPathBulk = "";

            // Single-record paths are mapped to their bulk counterparts by exact string match. A
            // path that matches neither branch is not cached, yet success is still reported below.
            if(requestPath.equals("/acc/api/requestPutUserLog")) {
                requestPathBulk = "/acc/api/requestPutUserLogBulk";
                ENPManager.INSTANCE.getEnpLocalCache().insert(requestPathBulk, params);
            }
            else if(requestPath.equals("/pur/api/requestPurchaseLog")) {
                requestPathBulk = "/pur/api/requestPurchaseLogBulk";
                ENPManager.INSTANCE.getEnpLocalCache().insert(requestPathBulk, params);
            }

            // Offline counts as success with a null result, so every onSuccess implementation must
            // accept null.
            requestHandler.onSuccess(null);
            return;
        }
        // The request runs off the calling thread, so handler methods may be invoked away from the
        // UI thread.
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ENPLog.v(params.toString());
                ENPHTTPClient.postJSON(requestPath, params, new ENPJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        try {
                            // resultCd arrives as a string and is parsed. Only 200 counts as
                            // success.
                            int resultCode = Integer.parseInt(responseObject.getString("resultCd"));

                            if (resultCode == 200) { //Request Success!
                                // On 200, the arrResult string is AES-decrypted and parsed as a
                                // JSON object. Decrypted text that is not an object throws
                                // JSONException and goes to onFail.
                                JSONObject result = new JSONObject(AESUtil.decrypt(responseObject.getString("arrResult")));
                                requestHandler.onSuccess(result);
                                return;
                            }
                            // Any other parsed code, for example 500, ends here with a generic
                            // failure.
                            requestHandler.onFail(new Throwable("Unknown error from ENPKit when trying to put user log."));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestHandler.onFail(e);
                        }
                        return;
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        // This path expects an object, so an array reply is reported as a failure.
                        requestHandler.onFail(new Throwable("Received a JSON array when expecting a JSON object"));
                    }

                    @Override
                    public void onFailure(Throwable e, String s) {
                        // The three onFailure overloads differ only in the type of the error body.
                        // Each one wraps the throwable and the body's text into a single Error.
                        requestHandler.onFail(new Error("Error creating or updating ENPUser: " + e + " content: " + s));
                    }

                    @Override
                    public void onFailure(Throwable e, JSONArray errorResponse) {
                        requestHandler.onFail(new Error("Error creating or updating ENPUser: " + e + " content: " + errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        requestHandler.onFail(new Error("Error creating or updating ENPUser: " + e + " content: " + errorResponse));
                    }
                });
            }
        });
        httpThread.start();
    }

}
