// Stand-in for the Facebook SDK's Graph requests (Facebook's servers are not rebuilt): it answers
// "me" and "me/friends" from the profiles and friendships it was given, for the user of the
// token, and calls back on the main thread as the SDK does. An unknown user gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Profiles by Facebook user id: {"id", "name", "locale"}. */
    public static final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();
    /** Friends' user ids by Facebook user id. */
    public static final Map<String, List<String>> friends = new ConcurrentHashMap<String, List<String>>();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The SDK sends the request over the network; here nothing leaves the process, and the
        // answer comes from the profiles and friends maps once the task posted to the main looper
        // runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        JSONObject me = accessToken.isExpired() ? null : profiles.get(accessToken.getUserId());
        GraphResponse response = new GraphResponse(me == null
                ? new FacebookRequestError(190, "OAuthException", "Invalid OAuth access token") : null);
        if (objectCallback != null) {
            // The me answer is the whole stored profile whatever the fields parameter asks,
            // whereas the Graph API returns only the requested fields.
            objectCallback.onCompleted(me, response);
            return;
        }
        JSONArray result = null;
        if (me != null) {
            result = new JSONArray();
            String fields = parameters.getString("fields", "id,name");
            List<String> friendIds = friends.getOrDefault(accessToken.getUserId(), Collections.<String>emptyList());
            for (String friendId : friendIds) {
                JSONObject profile = profiles.get(friendId);
                JSONObject friend = new JSONObject();
                for (String field : fields.split(",")) {
                    try {
                        friend.put(field, field.equals("id") ? friendId : profile == null ? null : profile.opt(field));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                result.put(friend);
            }
        }
        arrayCallback.onCompleted(result, response);
    }
}
