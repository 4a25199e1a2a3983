/*
 * Callback pair with a no-argument success and a failure that carries the error.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.logs;

public abstract class ENPMobileLogsRequestHandler {
    public abstract void onSuccess();
    public abstract void onFail(Throwable error);
}
