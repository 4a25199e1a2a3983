/*
 * Callback pair for a request: a JSON response on success, or the error.
 */
package com.NORRETIX.mobileplatform.sidekick.common;

import org.json.JSONObject;

public interface ENPCommonRequestHandler {
    void onSuccess(JSONObject responseJSON);
    void onFail(Throwable error);
}
