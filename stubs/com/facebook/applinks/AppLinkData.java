// Stand-in for the Facebook SDK's deferred app links (Facebook's servers are not rebuilt): it
// hands the deferred link it was given, once, to the next fetch; with none the handler gets null.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;

public class AppLinkData {
    public static volatile String deferredAppLinkUrl;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle argumentBundle = new Bundle();

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        String url = deferredAppLinkUrl;
        deferredAppLinkUrl = null;
        AppLinkData data = null;
        if (url != null) {
            data = new AppLinkData();
            data.argumentBundle.putString("com.facebook.platform.APPLINK_NATIVE_URL", url);
        }
        completionHandler.onDeferredAppLinkDataFetched(data);
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}
