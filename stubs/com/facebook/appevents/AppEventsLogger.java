// Stand-in for the Facebook SDK's app events (Facebook's servers are not rebuilt): keeps the
// package name of each app activated.
package com.facebook.appevents;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<String> activatedApps = new CopyOnWriteArrayList<String>();

    public static void activateApp(Application application) {
        activatedApps.add(application.getPackageName());
    }
}
