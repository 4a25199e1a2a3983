// Stand-in for Google Play services' instance id listener (the service is not rebuilt): the
// system calls onTokenRefresh when the app's tokens must be fetched again.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
