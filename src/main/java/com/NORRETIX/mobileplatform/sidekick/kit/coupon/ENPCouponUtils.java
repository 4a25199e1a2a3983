package com.NORRETIX.mobileplatform.sidekick.kit.coupon;

import android.content.Context;
import android.util.Log;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.ENPJsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ENPCouponUtils is a class that contains static methods for
 * interfacing with ENP user coupons.
 */
public class ENPCouponUtils {

	/**
	 * Sends a request to verify the coupon code to the server.
	 * 
	 * @param code
     *            The coupon code.
	 * @param requestHandler
	 *            A common request handler.
	 * 
	 */
	public static void verifyCouponCode(
			String code,
			final ENPCommonRequestHandler requestHandler) {
		final String requestPath = "/pro/api/requestVerifyCouponCode";

		JSONObject params = new JSONObject();
		try {
			// Needs a loaded configuration; a null one throws NullPointerException, which the
			// JSONException catch does not handle.
			params.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
			params.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
			params.put("couponcode", code);
			getResponseData(requestPath,
					params, requestHandler);

		} catch (JSONException e) {
			Log.e("ENPKit", "Error creating JSON request for verifyCouponCode : " + e);
			// Runs on the caller's thread, and no request is sent.
			requestHandler.onFail(e);
		}
	}

	/**
	 * Receive coupon code from the server.
	 * 
	 * @param code
	 *            The coupon code.
	 * @param requestHandler
	 *            A common request handler.
	 * 
	 */
	public static void receiveCouponCode(
			String code,
			final ENPCommonRequestHandler requestHandler) {
		final String requestPath = "/pro/api/requestReceiveCouponCode";

		JSONObject params = new JSONObject();
		try {
			params.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
			params.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
			// receive and cancel also need a current user; verify sends no user id.
			params.put("user_id", ENPManager.INSTANCE.getCurrentUser().getENPUserID());
			params.put("couponcode", code);
			getResponseData(requestPath,
					params, requestHandler);

		} catch (JSONException e) {
			Log.e("ENPKit", "Error creating JSON request for receiveCouponCode : " + e);
			requestHandler.onFail(e);
		}
	}

	/**
	 * Cancel coupon code from the server.
	 * 
	 * @param code
	 *            The coupon code.
	 * @param requestHandler
	 *            A common request handler.
	 * 
	 */
	public static void cancelCouponCode(
			String code,
			final ENPCommonRequestHandler requestHandler) {
		final String requestPath = "/pro/api/requestCancelCouponCode";

		JSONObject params = new JSONObject();
		try {
			params.put("app_id", ENPManager.INSTANCE.getEnpConfiguration().getApp_id());
			params.put("config_id", ENPManager.INSTANCE.getEnpConfiguration().getConfig_id());
			params.put("user_id", ENPManager.INSTANCE.getCurrentUser().getENPUserID());
			params.put("couponcode", code);
			getResponseData(requestPath,
					params, requestHandler);

		} catch (JSONException e) {
			Log.e("ENPKit", "Error creating JSON request for cancelCouponCode : " + e);
			requestHandler.onFail(e);
		}
	}

	// Posts the request on a background thread and decrypts the result on success.
	private static void getResponseData(
			final String requestPath, final JSONObject params,
			final ENPCommonRequestHandler requestHandler) {
		// Every call starts its own thread. Nothing here posts results back to the main thread, so
		// handlers must not assume they run on it.
		Thread ht = new Thread(new Runnable() {
			public void run() {
				ENPHTTPClient.postJSON(requestPath, params,
						new ENPJsonHttpResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								try {
									// resultCd arrives as a string and only 200 counts as success.
									// arrResult then holds an encrypted JSON object that AESUtil
									// decrypts.
									if (Integer.parseInt(response.getString("resultCd")) == 200) {
										JSONObject result = new JSONObject(AESUtil.decrypt(response.getString("arrResult")));
										requestHandler.onSuccess(result);
									} else {
										Context ctx = ENPManager.INSTANCE.getCurrentActivity().getApplicationContext();
										// On failure, resultMsg is used as the name of a string
										// resource in the app package, and its localized text
										// becomes the error message.
										String resultMsg = response.getString("resultMsg");
										int errMsgId = ctx.getResources().getIdentifier(resultMsg, "string", ENPManager.INSTANCE.getCurrentActivity().getPackageName());
										// A name with no such resource is shown as the server sent it.
										String errMsg = errMsgId != 0 ? ENPManager.INSTANCE.getCurrentActivity().getString(errMsgId) : resultMsg;
										requestHandler.onFail(new Throwable(errMsg));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									requestHandler.onFail(e);
								}

							}

							@Override
							public void onSuccess(JSONArray response) {
								// A JSON array body is reported as a failure.
								requestHandler
										.onFail(new Throwable(
												"Received a JSON array when expecting a JSON object"));
							}

							@Override
							public void onFailure(Throwable e,
									String errorResponse) {
								requestHandler.onFail(e);
							}

							@Override
							public void onFailure(Throwable e,
									JSONArray errorResponse) {
								requestHandler.onFail(e);
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								requestHandler.onFail(e);
							}

						});
			}
		});
		ht.start();
	}
}
