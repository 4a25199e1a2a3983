/*
 * Redeclares five success and failure callbacks of JsonHttpResponseHandler as abstract, so each
 * concrete handler, such as the cache upload handler, must handle object, array and string
 * responses itself.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.asynchttp;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ENPJsonHttpResponseHandler extends JsonHttpResponseHandler {

    @Override
    public abstract void onSuccess(JSONObject response);

    @Override
    public abstract void onSuccess(JSONArray response);

    @Override
    public abstract void onFailure(Throwable e, JSONArray errorResponse);

    @Override
    public abstract void onFailure(Throwable e, JSONObject errorResponse);

    @Override
    public abstract  void onFailure(Throwable error, String content);
}
