// Stand-in for IGAWorks' adbrix SDK (an ad/analytics service, not rebuilt): it keeps each event it
// is told, in order, as "name" or "name:value".
package com.igaworks;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IgawCommon {
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    public static void startSession(Activity activity) {
        events.add("startSession:" + activity.getPackageName());
    }

    public static void protectSessionTracking(Activity activity) {
        events.add("protectSessionTracking:" + activity.getPackageName());
    }

    public static void setReferralUrlForFacebook(Context context, String url) {
        events.add("referral:" + url);
    }
}
