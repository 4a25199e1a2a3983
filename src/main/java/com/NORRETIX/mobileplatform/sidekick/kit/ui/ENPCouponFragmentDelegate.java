/*
 * Receives the coupon dialog's confirm event, with the entered code, and its cancel event.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

public interface ENPCouponFragmentDelegate {
    public void onConfirmed(String couponCode);
    public void onCancelled();
}
