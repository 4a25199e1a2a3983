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
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorMessage(final Activity activity, final String message, final int duration) {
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
            params.put("signature", getSignatureHash(activity));
        } catch (JSONException e) {
            callback.onFinishCheck(ValidationEnum.INVALID, null);
            return;
        }

        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ENPHTTPClient.postJSON("/app/api/requestCheckAppSignature", params, new ENPJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (Integer.parseInt(response.getString("resultCd")) == 200) {
                                JSONObject result = new JSONObject(AESUtil.decrypt(response.getString("arrResult")));
                                callback.onFinishCheck(ValidationEnum.VALID, result);
                                return;
                            }
                            ENPLog.d("App signature refused: " + response.optString("resultMsg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onFinishCheck(ValidationEnum.INVALID, null);
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        callback.onFinishCheck(ValidationEnum.INVALID, null);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONArray errorResponse) {
                        callback.onFinishCheck(ValidationEnum.INVALID, null);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        callback.onFinishCheck(ValidationEnum.INVALID, null);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        callback.onFinishCheck(ValidationEnum.INVALID, null);
                    }
                });
            }
        });
        httpThread.start();
    }

    private static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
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
