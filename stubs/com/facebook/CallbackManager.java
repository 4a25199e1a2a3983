// Stand-in for the Facebook SDK's callback manager (Facebook sign-in is not rebuilt).
package com.facebook;

public interface CallbackManager {
}
