// Stand-in for Google Play services' sign-in options (sign-in is not rebuilt): keeps the scopes
// asked for.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>());

    final List<String> scopes;

    private GoogleSignInOptions(List<String> scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private final List<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<String>(options.scopes);
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        /**
         * Scopes are plain strings here, where Play services' builder takes Scope objects.
         */
        public Builder requestScopes(String scope, String... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
