/*
 * Runs on the IntentService worker thread, once per start intent, and reads the sender id from
 * ENPManager's configuration each time. The update request runs on its own thread, so the
 * broadcast goes out without waiting for its result.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserCreateOrUpdateRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUserUtilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets a push token for the configured sender id, puts it on the current user and sends the user
 * to the server, then broadcasts REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String senderId = ENPManager.INSTANCE.getEnpConfiguration().getSender_id();
            // getToken blocks on network access, which the worker thread allows.
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            ENPLog.v("GCM Registration Token: " + token);

            final ENPUser user = ENPManager.INSTANCE.getCurrentUser(getApplicationContext());
            // Without a current user the token is only logged, not stored or sent.
            if (user != null) {
                user.setPushRegID(token);
                ENPUserUtilities.updateENPUser(user, new ENPUserCreateOrUpdateRequestHandler() {
                    @Override
                    public void onSuccess(ENPUser updated) {
                        ENPManager.INSTANCE.handlerUserLoggedIn(updated, getApplicationContext());
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // The failure is only logged; this intent does not retry.
                        ENPLog.v("Failed to send the push token: " + error);
                    }
                });
            }
        } catch (Exception e) {
            ENPLog.d("Failed to complete token refresh: " + e);
        }
        // Sent whether or not an exception was caught, so a listener hears back once per handled
        // intent.
        sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
