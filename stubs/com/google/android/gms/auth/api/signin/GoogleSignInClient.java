// Stand-in for Google Play services' sign-in client (sign-in is not rebuilt). The sign-in screen
// is the intent of SIGN_IN_ACTION; its result carries the account the user picked in the extras
// EXTRA_ID and EXTRA_NAME, and none when the user cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "displayName";

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<Void>(null, null);
    }
}
