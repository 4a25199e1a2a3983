/*
 * Callback pair that receives a result string on success or on failure.
 */
package com.NORRETIX.mobileplatform.sidekick.plugins;

abstract public class ENPPluginHandler {

    public abstract void onSucceeded(String result);
    public abstract void onFailed(String result);
}
