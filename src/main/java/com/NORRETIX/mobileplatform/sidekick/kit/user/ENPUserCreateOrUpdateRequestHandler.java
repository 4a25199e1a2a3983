package com.NORRETIX.mobileplatform.sidekick.kit.user;

/**
 * Gets the user the server answered, or the failure. Called on a worker thread.
 */
public interface ENPUserCreateOrUpdateRequestHandler {
    void onSuccess(ENPUser user);
    void onFail(Throwable error);
}
