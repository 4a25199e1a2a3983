/*
 * Caches an ENPConfiguration and an ENPUser as string entries in one private SharedPreferences
 * file and rebuilds them on request. Each save and delete pair for config and user works on the
 * same key set, and deleteFBUserInSharedPrefs removes only the nickname and Facebook id. Reading a
 * cached user whose ENP id is set and not "0" also starts an asynchronous server login, whose
 * success is handed to ENPManager with the caller's context. The static logout flag is shared
 * state that any later getENPUserInSharedPrefs call with a context consumes once.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.NORRETIX.mobileplatform.sidekick.common.ENPConfiguration;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPJSONParser;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserUtilities;

public class ENPPreference {

    /**
     * Every method opens this same file in MODE_PRIVATE, so config and user entries share one
     * store and the key names below must stay distinct across both groups.
     */
    private static final String PREF_NAME = "ENPMobileSiDeKick";

    /**
     * One-shot flag: the next getENPUserInSharedPrefs call with a context deletes the cached user,
     * clears this flag and returns null instead of reading.
     */
    public static boolean logoutUserFromSharedPrefsOnNextTry = false;

    private static final String KEY_APP_ID = "AppID";
    private static final String KEY_CONFIG_ID = "ConfigID";
    private static final String KEY_COMMUNITY_URL = "CommunityURL";
    private static final String KEY_CUSTOMER_URL = "CustomerURL";
    private static final String KEY_EXITBANNER_URL = "ExitBannerURL";
    private static final String KEY_ORIENTATION = "Orientation";
    private static final String KEY_GOOGLE_SIGNIN = "GoogleSignin";
    private static final String KEY_FB_SIGNIN = "FBSignin";
    private static final String KEY_CUSTOM_SIGNIN = "CustomSignin";
    private static final String KEY_USE_IAP = "UseIAP";
    private static final String KEY_USE_ADBRIX = "UseAdbrix";

    private static final String KEY_GOOGLE_ID = "googleUserID";
    private static final String KEY_ENPUSER_ID = "ENPuserID";
    private static final String KEY_FB_ID = "FBUserID";
    private static final String KEY_CUSTOM_ID = "customUserID";
    private static final String KEY_USER_NICK = "userNick";
    private static final String KEY_PUSH_REGID = "pushRegID";
    private static final String KEY_SERVER_ID = "serverID";
    private static final String KEY_LOCALE_ID = "localeID";
    private static final String KEY_ADS_FLAG = "adsFlag";

    public static void saveConfigInSharedPrefs(Context ctx, ENPConfiguration config){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_APP_ID, config.getApp_id());
        // The config id and orientation are stored as text via String.valueOf, and
        // getConfigInSharedPrefs turns them back into numbers with Integer.parseInt, so the two
        // methods must keep the same encoding.
        editor.putString(KEY_CONFIG_ID, String.valueOf(config.getConfig_id()));
        editor.putString(KEY_COMMUNITY_URL, config.getCommunityURL());
        editor.putString(KEY_CUSTOMER_URL, config.getCustomerURL());
        editor.putString(KEY_EXITBANNER_URL, config.getExitURL());
        editor.putString(KEY_ORIENTATION, String.valueOf(config.getOrientation()));
        editor.putString(KEY_GOOGLE_SIGNIN, config.getGoogle_signin());
        editor.putString(KEY_FB_SIGNIN, config.getFacebook_signin());
        editor.putString(KEY_CUSTOM_SIGNIN, config.getCustom_signin());
        editor.putString(KEY_USE_IAP, config.getUse_iap());
        editor.putString(KEY_USE_ADBRIX, config.getUse_adbrix());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after this save already sees the new values.
        editor.apply();
    }

    public static void deleteConfigInSharedPrefs(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(KEY_APP_ID);
        editor.remove(KEY_CONFIG_ID);
        editor.remove(KEY_COMMUNITY_URL);
        editor.remove(KEY_CUSTOMER_URL);
        editor.remove(KEY_EXITBANNER_URL);
        editor.remove(KEY_ORIENTATION);
        editor.remove(KEY_GOOGLE_SIGNIN);
        editor.remove(KEY_FB_SIGNIN);
        editor.remove(KEY_CUSTOM_SIGNIN);
        editor.remove(KEY_USE_IAP);
        editor.remove(KEY_USE_ADBRIX);
        editor.apply();
        ENPLog.v("Removed cached config");
    }

    /**
     * Returns null when nothing usable is cached: no app id, or a config id that cannot be parsed.
     */
    public static ENPConfiguration getConfigInSharedPrefs(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // These five go through safeGetStringForSharedPrefKey, so a missing key, a zero literal or
        // a nonzero long stored under the key all come back as null or as text.
        String AppID = safeGetStringForSharedPrefKey(settings, KEY_APP_ID);
        String ConfigID = safeGetStringForSharedPrefKey(settings, KEY_CONFIG_ID);
        String CommunityURL = safeGetStringForSharedPrefKey(settings, KEY_COMMUNITY_URL);
        String CustomerURL = safeGetStringForSharedPrefKey(settings, KEY_CUSTOMER_URL);
        String ExitBannerURL = safeGetStringForSharedPrefKey(settings, KEY_EXITBANNER_URL);

        // The flag fields default to "0" when absent and are not passed through the zero filter,
        // so a stored "0" stays "0" here.
        String Orientation = settings.getString(KEY_ORIENTATION, "0");
        String GoogleSignin = settings.getString(KEY_GOOGLE_SIGNIN, "0");
        String FBSignin = settings.getString(KEY_FB_SIGNIN, "0");
        String CustomSignin = settings.getString(KEY_CUSTOM_SIGNIN, "0");
        String UseIAP = settings.getString(KEY_USE_IAP, "0");
        String UseAdbrix = settings.getString(KEY_USE_ADBRIX, "0");

        ENPConfiguration configuration;
        try {
            configuration = new ENPConfiguration();
            configuration.setApp_id(AppID);
            // If ConfigID came back null (missing, or dropped by the zero filter),
            // Integer.parseInt throws NumberFormatException, caught below, and the whole method
            // returns null.
            configuration.setConfig_id(Integer.parseInt(ConfigID));
            configuration.setCommunityURL(CommunityURL);
            configuration.setCustomerURL(CustomerURL);
            configuration.setExitURL(ExitBannerURL);
            configuration.setOrientation(Integer.parseInt(Orientation));
            configuration.setGoogle_signin(GoogleSignin);
            configuration.setFacebook_signin(FBSignin);
            configuration.setCustom_signin(CustomSignin);
            configuration.setUse_iap(UseIAP);
            configuration.setUse_adbrix(UseAdbrix);

            // An app id that is null or empty marks the cache as absent, even if other fields were
            // read.
            if (configuration.getApp_id() == null || configuration.getApp_id().isEmpty())
                configuration = null;
            else {
                ENPLog.v("Found cached config: " + configuration.getApp_id());
            }

        } catch (Exception e){

            ENPLog.v(e.getMessage());
            configuration = null;
        }

        return configuration;
    }


    /**
     * user must be non-null; a null getter value passed to putString removes that key, so a field
     * cleared on the user is also cleared in the cache.
     */
    public static void saveENPUserInSharedPrefs(Context ctx, ENPUser user){

        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_USER_NICK, user.getUserNick());
        editor.putString(KEY_ENPUSER_ID, user.getENPUserID());
        editor.putString(KEY_FB_ID, user.getFBUserID());
        editor.putString(KEY_GOOGLE_ID, user.getGoogleID());
        editor.putString(KEY_CUSTOM_ID, user.getCustomID());
        editor.putString(KEY_PUSH_REGID, user.getPushRegID());
        editor.putString(KEY_SERVER_ID, user.getServerID());
        editor.putString(KEY_LOCALE_ID, user.getLocale());
        editor.putString(KEY_ADS_FLAG, user.getAdsFlag());
        editor.apply();
        ENPLog.v("Saved ENPUser: " + user);
    }

    public static void deleteUserInSharedPrefs(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(KEY_USER_NICK);
        editor.remove(KEY_ENPUSER_ID);
        editor.remove(KEY_FB_ID);
        editor.remove(KEY_GOOGLE_ID);
        editor.remove(KEY_CUSTOM_ID);
        editor.remove(KEY_PUSH_REGID);
        editor.remove(KEY_SERVER_ID);
        editor.remove(KEY_LOCALE_ID);
        editor.remove(KEY_ADS_FLAG);
        editor.apply();
        ENPLog.v("Removed cached user");
    }

    /**
     * The ENP user id and the other ids are kept, so a later getENPUserInSharedPrefs still finds a
     * cached user, now with no nickname or Facebook id.
     */
    public static void deleteFBUserInSharedPrefs(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(KEY_USER_NICK);
        editor.remove(KEY_FB_ID);
        editor.apply();
        ENPLog.v("Removed cached user");
    }

    /**
     * Returns null when ctx is null or a logout was pending, the guest user from ENPUserUtilities
     * when no ENP id is stored, and otherwise the user rebuilt from the cache.
     */
    public static ENPUser getENPUserInSharedPrefs(Context ctx){
        SharedPreferences settings;
        ENPUser user;

        // Checked before reading, so a pending logout wins over a cached user. Without a ctx the
        // logout stays pending for the next call.
        if(logoutUserFromSharedPrefsOnNextTry && ctx != null)
        {
            deleteUserInSharedPrefs(ctx);
            ENPLog.v("Deleting user from prefs bc logoutUserFromSharedPrefsOnNextTry set to true");
            logoutUserFromSharedPrefsOnNextTry = false;
            user = null;
        } else if (ctx != null) {
            settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            user = new ENPUser();
            String FBID = safeGetStringForSharedPrefKey(settings, KEY_FB_ID);
            String GoogleID = safeGetStringForSharedPrefKey(settings, KEY_GOOGLE_ID);
            String CustomID = safeGetStringForSharedPrefKey(settings, KEY_CUSTOM_ID);
            String PushRegID = safeGetStringForSharedPrefKey(settings, KEY_PUSH_REGID);
            String SERVERID = safeGetStringForSharedPrefKey(settings, KEY_SERVER_ID);
            String LocaleID = safeGetStringForSharedPrefKey(settings, KEY_LOCALE_ID);
            String AdsFlag = safeGetStringForSharedPrefKey(settings, KEY_ADS_FLAG);

            user.setFBUserID(FBID);
            user.setGoogleID(GoogleID);
            user.setCustomID(CustomID);
            user.setPushRegID(PushRegID);
            user.setServerID(SERVERID);
            user.setLocale(LocaleID);
            user.setAdsFlag(AdsFlag);

            // Read with plain getString rather than the zero-filtering helper, so a stored "0"
            // survives and reaches the check below.
            user.setENPUserID(settings.getString(KEY_ENPUSER_ID, null));
            user.setUserNick(settings.getString(KEY_USER_NICK, null));

            // A missing or empty id means no user was cached, so the guest user is returned
            // instead.
            if(user.getENPUserID() == null || user.getENPUserID().isEmpty())
                user = ENPUserUtilities.getGuestUser();
            else {
                ENPLog.v("Found cached user: " + user);
                // An id of "0" is returned as a cached user but skips the server login; any other
                // id triggers one.
                if (!user.getENPUserID().equals("0")) {
                    // The login runs asynchronously, so this method returns the cached user before
                    // the server answers; only on success, with a non-null user, does ENPManager
                    // receive the logged-in user together with ctx.
                    ENPUserUtilities.requestENPLogin(user, new ENPUserCreateOrUpdateRequestHandler() {
                        @Override
                        public void onSuccess(ENPUser user) {
                            ENPLog.v("Login Success");
                            if (user != null)
                                ENPManager.INSTANCE.handlerUserLoggedIn(user, ctx);
                        }

                        @Override
                        public void onFail(Throwable error) {
                            ENPLog.v("Login Failed");
                        }
                    });
                }
            }
        }
        else
            user = null;


        return user;
    }

    // Reads a string value, treating zero literals as null and falling back to a stored long.
    private static String safeGetStringForSharedPrefKey(SharedPreferences settings, String key) {
        String retVal;
        try {
            // getString throws ClassCastException when the stored value under the key is not a
            // string, which sends control to the long fallback.
            retVal = settings.getString(key, null);

            if (ENPJSONParser.isZeroStringLiteral(retVal))
                retVal = null;

        } catch (ClassCastException e) {

            long retValLong = settings.getLong(key, 0);

            // A stored long of 0 is treated like a missing key; for example a stored long 12345
            // comes back as "12345", while 0 comes back as null.
            if (retValLong != 0) {
                retVal = Long.toString(retValLong);
            } else {
                retVal = null;
            }
        }

        return retVal;
    }
}
