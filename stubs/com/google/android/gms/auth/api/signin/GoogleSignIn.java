// Stand-in for Google Play services' GoogleSignIn (sign-in is not rebuilt): it keeps the account
// last signed in and reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ID);
        if (id == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        lastSignedInAccount = new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInClient.EXTRA_NAME));
        return new Task<GoogleSignInAccount>(lastSignedInAccount, null);
    }
}
