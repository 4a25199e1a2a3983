/*
 * Receives the coupon dialog's result: the server JSON as text, or null on cancel.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

public interface ENPCouponActivityHandler {
    void onCouponDialogComplete(String result);
}
