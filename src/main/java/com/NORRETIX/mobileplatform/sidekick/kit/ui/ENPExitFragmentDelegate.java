/*
 * Receives the exit dialog's close and cancel choices from its fragment.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

public interface ENPExitFragmentDelegate {
    void onClosed();
    void onCancelled();
}
