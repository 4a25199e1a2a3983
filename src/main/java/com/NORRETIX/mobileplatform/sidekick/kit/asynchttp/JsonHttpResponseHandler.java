/*
 * Overrides both hooks of AsyncHttpResponseHandler so that each body is parsed once and routed by
 * type, on success and on failure alike; subclasses override only the overloads they need, and the
 * rest do nothing.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.asynchttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses each reply body as JSON and hands on an object or an array; a body that is neither goes
 * to onFailure(Throwable, String).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
    }

    @Override
    protected void handleSuccess(String content) {
        Object json;
        try {
            json = parse(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            // A null or blank body parses to null and ends here, as does a bare value such as "42"
            // or "true".
            onFailure(new JSONException("Unexpected response type"), content);
        }
    }

    @Override
    protected void handleFailure(Throwable error, String content) {
        Object json = null;
        try {
            // A parse error is dropped so that the original failure is still reported, with the
            // raw body.
            json = parse(content);
        } catch (JSONException ignored) {
        }
        if (json instanceof JSONObject) {
            onFailure(error, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onFailure(error, (JSONArray) json);
        } else {
            onFailure(error, content);
        }
    }

    private static Object parse(String content) throws JSONException {
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        // nextValue reads only the first value, so text after it, as in "{}x", is ignored.
        return new JSONTokener(content.trim()).nextValue();
    }
}
