package com.NORRETIX.mobileplatform.sidekick.kit.coupon;

import org.json.JSONObject;

/**
 * Callback pair: one JSON object on success, or the Throwable on failure.
 */
public abstract class ENPCouponUtilsHandler {
	/**
	 * Called when there exists a successful response.
	 * 
	 * @param response
	 *            The successful response data.
	 */
	public abstract void onSuccess(JSONObject response);

	/**
	 * Called when there is a failure.
	 * 
	 * @param t
	 *            The failure Throwable.
	 */
	public abstract void onFail(Throwable t);

}
