package com.NORRETIX.mobileplatform.sidekick.kit.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ENPInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "ENPInstanceIDLS";

    /**
     * Called if InstanceID token is updated. Starts the registration service
     * to retrieve the new token.
     */
    @Override
    public void onTokenRefresh() {

        // Token refresh is handed to RegistrationIntentService instead of being handled in this
        // callback.
        Intent intent = new Intent(this, RegistrationIntentService.class);

        startService(intent);
    }
}
