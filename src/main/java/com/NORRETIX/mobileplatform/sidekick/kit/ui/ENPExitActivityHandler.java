/*
 * Receives the exit dialog's result code: 0 when closed, 1 when cancelled.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

public interface ENPExitActivityHandler {
    public void onExitDialogComplete(int exitCode);
}
