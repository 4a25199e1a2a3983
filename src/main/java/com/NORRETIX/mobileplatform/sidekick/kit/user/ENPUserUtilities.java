/*
 * Each public request method funnels into getResponseData, which posts through
 * ENPCommon.postRequest and turns the decrypted reply into an ENPUser with fromJSON; failures pass
 * to the handler unchanged. Login and update send the whole user through toJSON, while the two
 * create calls send only an id, nick and locale. toJSON and fromJSON use the same keys, so a user
 * read from a reply can be sent back as it is.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.user;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommon;
import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that log in, create and update ENP users on the server. Each request runs on its
 * own thread and the handler gets the user the server answered in arrResult.
 */
public class ENPUserUtilities {

    /**
     * Built locally with no request; only the id is set, to "0", and every other field stays null.
     */
    public static ENPUser getGuestUser() {
        ENPUser guest = new ENPUser();
        guest.setENPUserID("0");
        return guest;
    }

    public static void requestENPLogin(ENPUser user, ENPUserCreateOrUpdateRequestHandler requestHandler) {
        getResponseData("/acc/api/requestLogin", toJSON(user), requestHandler);
    }

    public static void createENPUser(ENPUserIDType idType, String id, String nick, String locale, ENPUserCreateOrUpdateRequestHandler requestHandler) {
        JSONObject params = new JSONObject();
        try {
            // GoogleID selects google_id; FacebookID, or a null idType, selects fb_id.
            params.put(idType == ENPUserIDType.GoogleID ? "google_id" : "fb_id", id);
            params.put("nick", nick);
            params.put("locale", locale);
        } catch (JSONException e) {
            // Here the handler runs on the caller's thread, before any request starts.
            requestHandler.onFail(e);
            return;
        }
        getResponseData("/acc/api/requestCreateUser", params, requestHandler);
    }

    public static void createENPGuestUser(String nick, String locale, ENPUserCreateOrUpdateRequestHandler requestHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("nick", nick);
            params.put("locale", locale);
        } catch (JSONException e) {
            requestHandler.onFail(e);
            return;
        }
        getResponseData("/acc/api/requestCreateGuestUser", params, requestHandler);
    }

    public static void updateENPUser(ENPUser user, ENPUserCreateOrUpdateRequestHandler requestHandler) {
        getResponseData("/acc/api/requestUpdateUser", toJSON(user), requestHandler);
    }

    private static JSONObject toJSON(ENPUser user) {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key, so unset fields are left out of the request
            // rather than sent as null.
            json.put("id", user.getENPUserID());
            json.put("nick", user.getUserNick());
            json.put("server_id", user.getServerID());
            json.put("google_id", user.getGoogleID());
            json.put("fb_id", user.getFBUserID());
            json.put("gamecenter_id", user.getGamecenterID());
            json.put("custom_id", user.getCustomID());
            json.put("ads_flag", user.getAdsFlag());
            json.put("locale", user.getLocale());
            json.put("push_reg_id", user.getPushRegID());
        } catch (JSONException e) {
            // All values are strings, so the checked exception is rethrown unchecked rather than
            // reported to a handler.
            throw new Error("Error creating JSON params for request: " + e);
        }
        return json;
    }

    private static ENPUser fromJSON(JSONObject json) {
        ENPUser user = new ENPUser();
        // optString with a null fallback leaves a field null when its key is missing, so a partial
        // reply yields a partial user.
        user.setENPUserID(json.optString("id", null));
        user.setUserNick(json.optString("nick", null));
        user.setServerID(json.optString("server_id", null));
        user.setGoogleID(json.optString("google_id", null));
        user.setFBUserID(json.optString("fb_id", null));
        user.setGamecenterID(json.optString("gamecenter_id", null));
        user.setCustomID(json.optString("custom_id", null));
        user.setAdsFlag(json.optString("ads_flag", null));
        user.setLocale(json.optString("locale", null));
        user.setPushRegID(json.optString("push_reg_id", null));
        return user;
    }

    private static void getResponseData(String requestPath, JSONObject params, final ENPUserCreateOrUpdateRequestHandler requestHandler) {
        ENPCommon.postRequest(requestPath, params, new ENPCommonRequestHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                // result is the decrypted arrResult object from a reply with resultCd 200.
                requestHandler.onSuccess(fromJSON(result));
            }

            @Override
            public void onFail(Throwable error) {
                requestHandler.onFail(error);
            }
        });
    }
}
