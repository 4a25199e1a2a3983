/*
 * postRequest is the route to the server here: it starts a thread, posts JSON through
 * ENPHTTPClient and reduces a reply to success with the decrypted arrResult or to failure on an
 * ENPCommonRequestHandler. checkAppSignatureInServer builds its parameters from the package name
 * and getSignatureHash, sends them along that route and maps the two outcomes to VALID or INVALID.
 * The class holds no state between calls.
 */
package com.NORRETIX.mobileplatform.sidekick.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.ENPJsonHttpResponseHandler;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the kit: network state, error toasts and the app's signature check.
 */
public class ENPCommon {

    public enum ValidationEnum {
        VALID,
        INVALID
    }

    /**
     * Gets VALID with the app's configuration, or INVALID with null when the server refused the
     * app or could not be reached. Called on a worker thread.
     */
    public interface CheckAppSignatureInServerCallback {
        void onFinishCheck(ValidationEnum result, JSONObject jsonObject);
    }

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active network, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorMessage(final Activity activity, final String message, final int duration) {
        // Toasts must be shown on the UI thread; runOnUiThread runs at once when already there and
        // posts otherwise, so any thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /**
     * Posts the package name and the SHA-256 hash of the app's signing certificate; the server
     * answers the app's configuration when both are registered.
     */
    public static void checkAppSignatureInServer(final Activity activity, final CheckAppSignatureInServerCallback callback) {
        final JSONObject params = new JSONObject();
        try {
            params.put("package_id", activity.getPackageName());
            // getSignatureHash yields an empty string when the signatures can't be read, and the
            // request still goes out.
            params.put("signature", getSignatureHash(activity));
        } catch (JSONException e) {
            // On this path the callback runs on the caller's thread, before any request is made.
            callback.onFinishCheck(ValidationEnum.INVALID, null);
            return;
        }

        postRequest("/app/api/requestCheckAppSignature", params, new ENPCommonRequestHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onFinishCheck(ValidationEnum.VALID, result);
            }

            @Override
            public void onFail(Throwable error) {
                ENPLog.d("App signature check failed: " + error.getMessage());
                callback.onFinishCheck(ValidationEnum.INVALID, null);
            }
        });
    }

    /**
     * Posts params on a new thread. The handler gets the decrypted arrResult of a reply whose
     * resultCd is 200, and otherwise the failure, on a worker thread.
     */
    public static void postRequest(final String requestPath, final JSONObject params, final ENPCommonRequestHandler requestHandler) {
        // One new thread per request, so the caller returns at once.
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ENPLog.v(params.toString());
                ENPHTTPClient.postJSON(requestPath, params, new ENPJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // resultCd comes as a string: "200" passes on to decryption, while any
                            // other number goes to onFail with resultMsg, or with an empty message
                            // when that key is missing.
                            if (Integer.parseInt(response.getString("resultCd")) == 200) {
                                requestHandler.onSuccess(new JSONObject(AESUtil.decrypt(response.getString("arrResult"))));
                                return;
                            }
                            requestHandler.onFail(new Throwable("Error from ENPKit: " + response.optString("resultMsg")));
                        } catch (JSONException e) {
                            // Reached when resultCd or arrResult is absent, or when the decrypted
                            // text is not a JSON object.
                            requestHandler.onFail(e);
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        // The protocol's envelope is an object carrying resultCd, so an array
                        // reply is treated as a failure.
                        requestHandler.onFail(new Throwable("Received a JSON array when expecting a JSON object"));
                    }

                    // The three failure overloads differ only in how the body was parsed; each
                    // reports the path, the error and the body.
                    @Override
                    public void onFailure(Throwable e, JSONArray errorResponse) {
                        requestHandler.onFail(new Error("Request to " + requestPath + " failed: " + e + " content: " + errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        requestHandler.onFail(new Error("Request to " + requestPath + " failed: " + e + " content: " + errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        requestHandler.onFail(new Error("Request to " + requestPath + " failed: " + e + " content: " + content));
                    }
                });
            }
        });
        httpThread.start();
    }

    /**
     * Digests every signature in array order into one SHA-256 hash and returns it as Base64
     * without line breaks; an empty string stands for no signatures or any failure, including a
     * missing package.
     */
    private static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // With two signatures A and B the hash is of A's bytes followed by B's, so their order
            // changes the result.
            for (Signature signature : info.signatures) {
                md.update(signature.toByteArray());
            }
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            ENPLog.d("Could not read the app signature: " + e);
            return "";
        }
    }
}
