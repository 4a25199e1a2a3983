/*
 * Holds the SDK's shared state in one enum instance: current activity, cached user, app
 * configuration, local request cache and purchase keys. A configure call sets the HTTP endpoint
 * and then builds a fresh cache and configuration. With a network connection, it asks the server
 * to check the app signature and fills the configuration from the returned JSON. It then starts
 * the optional analytics and Facebook setup, saves the configuration to shared preferences and
 * uploads cached requests. Offline, it uses the saved preferences or string resources instead.
 * User methods keep the in-memory user and its shared-preferences copy in step, and
 * getEnpConfiguration and getEnpLocalCache return null until configure has run.
 */
package com.NORRETIX.mobileplatform.sidekick.kit;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommon;
import com.NORRETIX.mobileplatform.sidekick.common.ENPConfiguration;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPLocalCache;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPPreference;
import com.NORRETIX.mobileplatform.sidekick.kit.fb.FacebookUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

import org.json.JSONException;
import org.json.JSONObject;

public enum ENPManager {
    INSTANCE;
    /**
     * These are static, so the activity and user are shared through the class itself;
     * currentActivity is also the context that getCurrentUser() reads preferences with.
     */
    private static Activity currentActivity;
    private static Context currentContext;
    private static ENPUser currentUser;

    /**
     * Purchase credentials are only stored here and returned by their getters; nothing in this
     * class reads them.
     */
    private String purchaseLicenseKey;
    private String purchaseMerchantID;

    private ENPConfiguration enpConfiguration;
    private ENPLocalCache enpLocalCache;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * @param currentActivity
     * set currentActivity.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public ENPLocalCache getEnpLocalCache() {
        return enpLocalCache;
    }

    /**
     * Passes null to setEndpoint, unlike configure(activity, null), which substitutes
     * DEFAULT_ENDPOINT.
     */
    public void configure(final Activity activity){
        ENPHTTPClient.setEndpoint(null);
        configureWithCurrentEndpoint(activity);
    }

    /**
     * Replaces the cache and configuration objects on every call, so references taken from earlier
     * getters keep pointing at the old ones. It records the activity before the network check,
     * which reads it back through getCurrentActivity().
     */
    private void configureWithCurrentEndpoint(final Activity activity){
        enpLocalCache = new ENPLocalCache(activity);
        enpConfiguration = new ENPConfiguration();
        currentActivity = activity;

        boolean isConnected = ENPCommon.checkNetworkConnection(getCurrentActivity());
        if(isConnected){
            ENPCommon.checkAppSignatureInServer(activity, new ENPCommon.CheckAppSignatureInServerCallback() {
                @Override
                public void onFinishCheck(ENPCommon.ValidationEnum result, JSONObject jsonObject) {
                    // A null JSON object means no configuration came back; the same long error
                    // toast is shown as for a parse failure, and enpConfiguration keeps its fresh
                    // empty values.
                    if(jsonObject!=null){
                        try {
                            // getString and getInt throw JSONException when a key is missing or
                            // not convertible, so fields set before the failing key stay in
                            // enpConfiguration but nothing is saved to preferences.
                            enpConfiguration.setApp_id(jsonObject.getString("app_id"));
                            enpConfiguration.setConfig_id(jsonObject.getInt("config_id"));
                            enpConfiguration.setCommunityURL(jsonObject.getString("community_url"));
                            enpConfiguration.setCustomerURL(jsonObject.getString("customer_url"));
                            enpConfiguration.setExitURL(jsonObject.getString("exitbanner_url"));
                            enpConfiguration.setOrientation(jsonObject.getInt("orientation"));
                            enpConfiguration.setSender_id(jsonObject.getString("sender_id"));
                            enpConfiguration.setGoogle_signin(jsonObject.getString("google_signin"));
                            enpConfiguration.setFacebook_signin(jsonObject.getString("facebook_signin"));
                            enpConfiguration.setGamecenter_signin(jsonObject.getString("gamecenter_signin"));
                            enpConfiguration.setCustom_signin(jsonObject.getString("custom_signin"));
                            enpConfiguration.setUse_iap(jsonObject.getString("use_iap"));
                            enpConfiguration.setUse_adbrix(jsonObject.getString("use_adbrix"));
                            enpConfiguration.setPackage_id(jsonObject.getString("package_id"));

                            ENPLog.v("Adbrix Activation = " + enpConfiguration.getUse_adbrix());
                            // The flags arrive as strings and only the exact value "1" enables a
                            // feature; for example "true" or "01" leaves the analytics session and
                            // its two events off.
                            if(enpConfiguration.getUse_adbrix().equals("1")){
                                IgawCommon.startSession(activity);
                                IgawAdbrix.firstTimeExperience("loginComplete");
                                IgawAdbrix.retention("launchApp");
                            }

                            ENPLog.v("Facebook Activation = " + enpConfiguration.getFacebook_signin());
                            if(enpConfiguration.getFacebook_signin().equals("1")){
                                FacebookUtils.initFacebookSDK(activity);
                            }

                            // This is reached only when all fourteen keys parsed, so the
                            // configuration that the offline branch later reads back holds every
                            // field from the server.
                            ENPPreference.saveConfigInSharedPrefs(activity.getApplicationContext(), enpConfiguration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ENPCommon.showErrorMessage(getCurrentActivity(), "Error get app configurations.", Toast.LENGTH_LONG);
                        }
                    }else{
                        ENPCommon.showErrorMessage(getCurrentActivity(), "Error get app configurations.", Toast.LENGTH_LONG);
                    }
                }
            });

            // Pending cached requests are uploaded whenever a connection exists, whether or not
            // the signature check yields a configuration. getCachedDataCount closes the database,
            // and batchUpload reopens it through the helper.
            if (enpLocalCache.getCachedDataCount() > 0) {
                enpLocalCache.batchUpload();
            }
        }else{
            // Offline, a configuration saved by an earlier run wins; resources are read only when
            // none is stored.
            ENPConfiguration tmpENPConfig = ENPPreference.getConfigInSharedPrefs(activity);
            if(tmpENPConfig==null){
                // getIdentifier returns 0 when the app package has no string resource named
                // app_id; that case leaves the configuration empty and shows a short toast.
                int app_id_id = activity.getResources().getIdentifier("app_id", "string", activity.getPackageName());

                if(app_id_id==0) {
                    ENPCommon.showErrorMessage(getCurrentActivity(), "Cannot get app configurations. Check your network connection.", Toast.LENGTH_SHORT);
                }else{
                    enpConfiguration.setApp_id(activity.getResources().getString(activity.getResources().getIdentifier("app_id", "string", activity.getPackageName())));
                    // The config_id and orientation resources must hold decimal integer text,
                    // otherwise Integer.parseInt throws NumberFormatException, which nothing here
                    // catches.
                    enpConfiguration.setConfig_id(Integer.parseInt(activity.getResources().getString(activity.getResources().getIdentifier("config_id", "string", activity.getPackageName()))));
                    enpConfiguration.setCommunityURL(activity.getResources().getString(activity.getResources().getIdentifier("community_url", "string", activity.getPackageName())));
                    enpConfiguration.setCustomerURL(activity.getResources().getString(activity.getResources().getIdentifier("customer_url", "string", activity.getPackageName())));
                    enpConfiguration.setExitURL(activity.getResources().getString(activity.getResources().getIdentifier("exitbanner_url", "string", activity.getPackageName())));
                    enpConfiguration.setOrientation(Integer.parseInt(activity.getResources().getString(activity.getResources().getIdentifier("orientation", "string", activity.getPackageName()))));
                    enpConfiguration.setSender_id(activity.getResources().getString(activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName())));
                    enpConfiguration.setGoogle_signin(activity.getResources().getString(activity.getResources().getIdentifier("google_signin", "string", activity.getPackageName())));
                    enpConfiguration.setFacebook_signin(activity.getResources().getString(activity.getResources().getIdentifier("facebook_signin", "string", activity.getPackageName())));
                    enpConfiguration.setGamecenter_signin(activity.getResources().getString(activity.getResources().getIdentifier("gamecenter_signin", "string", activity.getPackageName())));
                    enpConfiguration.setCustom_signin(activity.getResources().getString(activity.getResources().getIdentifier("custom_signin", "string", activity.getPackageName())));
                    enpConfiguration.setUse_iap(activity.getResources().getString(activity.getResources().getIdentifier("use_iap", "string", activity.getPackageName())));
                    enpConfiguration.setUse_adbrix(activity.getResources().getString(activity.getResources().getIdentifier("use_adbrix", "string", activity.getPackageName())));
                    enpConfiguration.setPackage_id(activity.getResources().getString(activity.getResources().getIdentifier("package_id", "string", activity.getPackageName())));

                    ENPPreference.saveConfigInSharedPrefs(activity.getApplicationContext(), enpConfiguration);
                }
            }else{
                enpConfiguration = tmpENPConfig;
            }
        }
    }

    /**
     * A null endpoint falls back to ENPHTTPClient.DEFAULT_ENDPOINT; any other string is passed
     * through unchanged before configuring.
     */
    public void configure(Activity activity, String endpoint){
        if(endpoint!=null){
            ENPHTTPClient.setEndpoint(endpoint);
        }else{
            ENPHTTPClient.setEndpoint(ENPHTTPClient.DEFAULT_ENDPOINT);
        }
        configureWithCurrentEndpoint(activity);
    }

    public ENPConfiguration getEnpConfiguration() {
        return enpConfiguration;
    }

    /**
     * Returns the cached user when set; otherwise it loads the user from shared preferences and
     * caches it, so while preferences hold no user the lookup repeats on each call.
     */
    public ENPUser getCurrentUser(Context ctx) {
        if (currentUser != null) {
            return currentUser;
        } else {
            currentUser = ENPPreference.getENPUserInSharedPrefs(ctx);
            return currentUser;
        }
    }

    public void setCurrentUser(ENPUser pUser){
        currentUser = pUser;
    }

    /**
     * Uses currentActivity as the context, so configure or setCurrentActivity must have run when
     * no user is cached yet.
     */
    public ENPUser getCurrentUser() {
        return getCurrentUser(currentActivity);
    }

    /*
    * login or joining is finished -> update the local storage
    * */
    public void handlerUserLoggedIn(ENPUser aUser, Context context) {
        ENPPreference.logoutUserFromSharedPrefsOnNextTry = false;
        if (currentUser == null) {
            currentUser = new ENPUser();
        }
        currentUser.setENPUserID(aUser.getENPUserID());
        currentUser.setUserNick(aUser.getUserNick());
        currentUser.setServerID(aUser.getServerID());
        currentUser.setGoogleID(aUser.getGoogleID());
        currentUser.setFBUserID(aUser.getFBUserID());
        currentUser.setGamecenterID(aUser.getGamecenterID());
        currentUser.setCustomID(aUser.getCustomID());
        currentUser.setAdsFlag(aUser.getAdsFlag());
        currentUser.setLocale(aUser.getLocale());
        currentUser.setPushRegID(aUser.getPushRegID());
        ENPPreference.saveENPUserInSharedPrefs(context.getApplicationContext(), currentUser);
    }

    /*
    * User is logged out so flush the google userID from SharedPreferences
    * */
    public void handlerUserLoggedOut(Context context) {
        ENPUser enpUser = this.getCurrentUser();
        enpUser.setGoogleID("");
        ENPPreference.saveENPUserInSharedPrefs(context.getApplicationContext(), getCurrentUser());
    }

    /**
     * Unlike getCurrentUser, this reloads from shared preferences unconditionally and overwrites
     * any in-memory user, with null when preferences return none.
     */
    public void loginENPUser(Activity activity) {
        currentUser = ENPPreference.getENPUserInSharedPrefs(activity.getApplicationContext());
        if (currentUser != null) {
            ENPLog.v(currentUser.toString());
        }
    }

    public void logoutCurrentUser(Context context) {
        ENPPreference.deleteUserInSharedPrefs(context.getApplicationContext());
        currentUser = null;
    }

    /**
     * Drops only the in-memory user and leaves shared preferences untouched, setting the flag that
     * handlerUserLoggedIn later resets to false.
     */
    public void logoutCurrentUserWithoutClearingFB() {
        currentUser = null;
        ENPPreference.logoutUserFromSharedPrefsOnNextTry = true;
    }

    // for in-app purchase
    public void setPurchaseLicenseKey(String purchaseLicenseKey){
        this.purchaseLicenseKey=purchaseLicenseKey;
    }
    public void setPurchaseMerchantID(String purchaseMerchantID){
        this.purchaseMerchantID=purchaseMerchantID;
    }

    public String getPurchaseLicenseKey(){
        return this.purchaseLicenseKey;
    }
    public String getPurchaseMerchantID(){
        return this.purchaseMerchantID;
    }
}
