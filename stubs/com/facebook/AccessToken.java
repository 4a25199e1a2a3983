// Stand-in for the Facebook SDK's access token (Facebook sign-in is not rebuilt): it keeps the
// current token of the user signed in to Facebook, and tells the trackers when it changes.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = accessToken;
        }
        AccessTokenTracker.notifyTrackers(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
