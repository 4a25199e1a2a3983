/*
 * A mutable record of a user's ids, nick, ads flag, locale and push token; ENPUserUtilities fills
 * it from a reply's JSON and sends it back under matching keys. Only the static logout reaches
 * elsewhere, by delegating to ENPManager.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.user;

import android.app.Activity;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;

/**
 * An ENP platform user. An ENPUserID of "0" is the guest.
 */
public class ENPUser {
    /**
     * Every field is a string and may be null; fromJSON leaves a field null when the reply lacks
     * its key.
     */
    private String ENPUserID;
    private String UserNick;
    private String ServerID;
    private String GoogleID;
    private String FBUserID;
    private String GamecenterID;
    private String CustomID;
    private String AdsFlag;
    private String Locale;
    /**
     * Set by RegistrationIntentService from the push token just before the user is sent to the
     * server.
     */
    private String PushRegID;

    /**
     * The accessors do no checks; any string or null is accepted.
     */
    public String getENPUserID() { return ENPUserID; }
    public void setENPUserID(String ENPUserID) { this.ENPUserID = ENPUserID; }
    public String getUserNick() { return UserNick; }
    public void setUserNick(String userNick) { this.UserNick = userNick; }
    public String getServerID() { return ServerID; }
    public void setServerID(String serverID) { this.ServerID = serverID; }
    public String getGoogleID() { return GoogleID; }
    public void setGoogleID(String googleID) { this.GoogleID = googleID; }
    public String getFBUserID() { return FBUserID; }
    public void setFBUserID(String FBUserID) { this.FBUserID = FBUserID; }
    public String getGamecenterID() { return GamecenterID; }
    public void setGamecenterID(String gamecenterID) { this.GamecenterID = gamecenterID; }
    public String getCustomID() { return CustomID; }
    public void setCustomID(String customID) { this.CustomID = customID; }
    public String getAdsFlag() { return AdsFlag; }
    public void setAdsFlag(String adsFlag) { this.AdsFlag = adsFlag; }
    public String getLocale() { return Locale; }
    public void setLocale(String locale) { this.Locale = locale; }
    public String getPushRegID() { return PushRegID; }
    public void setPushRegID(String pushRegID) { this.PushRegID = pushRegID; }

    /**
     * Logs the current user out and clears the cached user.
     */
    public static void logoutCurrentUser(Activity activity) {
        ENPManager.INSTANCE.logoutCurrentUser(activity);
    }

    @Override
    public String toString() {
        // Prints every id and the push token, so logging a user logs all of them.
        return "ENPUser{id=" + ENPUserID + ", nick=" + UserNick + ", serverID=" + ServerID
                + ", googleID=" + GoogleID + ", fbID=" + FBUserID + ", gamecenterID=" + GamecenterID
                + ", customID=" + CustomID + ", adsFlag=" + AdsFlag + ", locale=" + Locale
                + ", pushRegID=" + PushRegID + "}";
    }
}
