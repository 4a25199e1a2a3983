package com.NORRETIX.mobileplatform.sidekick.kit.google;

import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;

/**
 * Callbacks for the outcome of a Google login or logout, each receiving the ENPUser involved.
 */
public abstract class GoogleCallbackHandler{

    public abstract void onLoginComplete(ENPUser user);
    public abstract void onLoginFailed(ENPUser user);
    public abstract void onLoginCancelled(ENPUser user);

    public abstract void onLogoutComplete(ENPUser user);
    public abstract void onLogoutFailed(ENPUser user);
    public abstract void onLogoutCancelled(ENPUser user);
}
