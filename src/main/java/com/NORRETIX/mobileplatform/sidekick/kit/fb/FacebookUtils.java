/*
 * Connects the app to the Facebook SDK and keeps the app's own user in step with the Facebook
 * session. initFacebookSDK runs at startup. It turns on app event logging, forwards a deferred app
 * link to IgawCommon as a referral URL, and installs a static token tracker. When the token
 * disappears, the tracker logs out the ENPUser. When a valid token appears, it refreshes the
 * static friend ID list. CreateENPUserFromFacebook reads the current user's profile through
 * GetFacebookUserInfo and creates an ENPUser keyed by the Facebook ID. Graph requests run
 * asynchronously, and their results come back through the two handler interfaces.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.fb;

import android.app.Activity;
import android.os.Bundle;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserIDType;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserUtilities;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils
{
    /*
  The main thing the manager needs to do here is keep what facebook ids are in our
  current "friends" list. While the current Facebook session is open we will subscribe
  to changes in that list of friendsIDs by making a request to "me/friends" 
  */
    static ArrayList<Long> friendList;
    /**
     * Set by initFacebookSDK and held in a static field, so the tracker it creates stays reachable
     * for the life of the process.
     */
    static AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    /**
     * Receives the outcome of GetFBFriends: onSuccess gets the friend IDs parsed to longs, onFail
     * gets either the Graph error or an error with code -1 when no valid token exists.
     */
    public interface GetFBFriendsRequestHandler
    {
        void onSuccess(ArrayList<Long> friendsArray);
        void onFail(FacebookRequestError error);
    }

    /**
     * Receives the Graph "me" profile as JSON, or null when there is no open session or the
     * response carried no user object.
     */
    public interface GetFBUserIDRequestHandler
    {
        void onCompletion(JSONObject user);
    }

    //========================================================================================
    // Initialize Facebook SDK
    public static void initFacebookSDK (final Activity activity) {

        // Needs the Application rather than the Activity so that app events are tied to the whole
        // process.
        AppEventsLogger.activateApp(activity.getApplication());

        // iGawWork Commerce
        AppLinkData.fetchDeferredAppLinkData(activity.getApplicationContext(),
                new AppLinkData.CompletionHandler() {

                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        ENPLog.v("onDeferredAppLinkDataFetched");
                        try {
                            // Null means no deferred link was found for this install, so no
                            // referral is reported.
                            if (appLinkData != null) {

                                // Any exception here, including a missing argument bundle, is
                                // printed and swallowed, so a bad link cannot escape the SDK
                                // callback.
                                String deeplink = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");
                                IgawCommon.setReferralUrlForFacebook(activity, deeplink);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // END - iGawWork Commerce

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // No token means the Facebook user logged out
                if ( currentAccessToken == null ) {
                    // A null current token is treated as a Facebook logout, so the app's own user
                    // is logged out too.
                    ENPUser.logoutCurrentUser(activity);
                }
                else {
                    // A token can be present but expired; the friend list is only refreshed when
                    // isFBSessionOpen confirms it is still valid.
                    if(FacebookUtils.isFBSessionOpen()) {
                        ENPLog.v("isFBSessionOpen true");
                        GetFBFriends(new GetFBFriendsRequestHandler() {
                            @Override
                            public void onSuccess(ArrayList<Long> friendsArray) {
                                // Replaces the whole cached list; on failure the previous list is
                                // kept unchanged.
                                friendList = friendsArray;
                            }

                            @Override
                            public void onFail(FacebookRequestError error) {
                                ENPLog.v("Failed to get Facebook friends");
                            }
                        });
                    }
                    else {
                        ENPLog.v("isFBSessionOpen false");
                    }
                }


            }
        };
    }

    // Create an ENPUser with the FacebookID from the current facebook user
    public static void CreateENPUserFromFacebook(final ENPUserCreateOrUpdateRequestHandler requestHandler) {
        // First get the facebook UserID
        // then create the ENPUser
        ENPLog.v("Creating new ENPUser from facebook ID");

        // Two-step flow: fetch the profile asynchronously, then create the ENPUser inside the
        // completion callback.
        GetFacebookUserInfo(new GetFBUserIDRequestHandler() {
            @Override
            public void onCompletion(JSONObject user) {
                if (user != null) {
                    // optString returns an empty string for a missing key, so a profile without a
                    // locale still creates a user, with an empty locale.
                    String userID = user.optString("id");
                    String userNick = user.optString("name");
                    String userLocale = user.optString("locale");
                    ENPUserUtilities.createENPUser(ENPUserIDType.FacebookID, userID, userNick, userLocale, requestHandler);
                } else {
                    // Covers both no open session and an empty Graph response; the caller cannot
                    // tell these apart.
                    requestHandler.onFail(new Error("Could not get FB user info"));
                }
            }
        });
    }

    // Get the Facebook User info
    private static void GetFacebookUserInfo(final GetFBUserIDRequestHandler requestHandler){
        AccessToken accToken = AccessToken.getCurrentAccessToken();

        if(isFBSessionOpen()){

            ENPLog.v("FB User Session Opened");

            // The callback passes the user object through unchanged, and null when the request
            // produced none.
            GraphRequest meRequest = GraphRequest.newMeRequest(accToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                    if (user != null) {
                        requestHandler.onCompletion(user);
                    } else {
                        requestHandler.onCompletion(null);
                    }
                }
            });
            // The result arrives later on the SDK's callback, so callers must wait for the handler
            // rather than the return.
            meRequest.executeAsync();
        } else {
            ENPLog.v("Tried to get FB user ID without being logged into FB");
            // Here the handler runs synchronously, before GetFacebookUserInfo returns.
            requestHandler.onCompletion(null);
        }
    }

    // Get the Status of Facebook Session
    public static boolean isFBSessionOpen(){
        AccessToken accToken = AccessToken.getCurrentAccessToken();
        // Open means a token exists and has not expired; an expired token counts as logged out.
        return accToken != null && !accToken.isExpired();
    }

    // Get the list of Facebook User's Friend IDs.
    public static void GetFBFriends(final GetFBFriendsRequestHandler requestHandler) {
        ENPLog.v("Getting list of FB friends");

        //Save current Access Token
        AccessToken accToken = AccessToken.getCurrentAccessToken();

        if (accToken != null && !accToken.isExpired()) {

            GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(accToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray users, GraphResponse response) {

                    // The error is checked first because the users array is not relied on when the
                    // request failed.
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        ENPLog.v("Error getting Facebook friends");
                        requestHandler.onFail(error);

                    } else {

                        ENPLog.v("Got %d facebook friends", users.length());
                        ArrayList<Long> friendsIDsArrayList = new ArrayList<>();

                        // Each entry's string id is parsed to a long, for example {"id":"1234"}
                        // gives 1234L; an entry that cannot be read as JSON is skipped and the
                        // rest are kept.
                        for (int x = 0; x < users.length(); x++) {
                            try {
                                JSONObject friendJSON = users.getJSONObject(x);
                                String friendFbID = friendJSON.optString("id");
                                friendsIDsArrayList.add(Long.parseLong(friendFbID));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        requestHandler.onSuccess(friendsIDsArrayList);
                    }
                }
            });


            Bundle parameters = new Bundle();
            // Only the id field is requested, since nothing else from each friend is used.
            parameters.putString("fields", "id");
            friendsRequest.setParameters(parameters);
            friendsRequest.executeAsync();

        } else {
            // Facebook session is not open
            requestHandler.onFail(new FacebookRequestError(-1, "ENPKit", "Facebook session is not open"));
        }
    }

}
