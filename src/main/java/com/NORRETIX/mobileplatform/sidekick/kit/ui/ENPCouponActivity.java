/*
 * Hosts the coupon-entry dialog fragment and turns its confirm and cancel events into a coupon
 * check and a single result callback. The static activityHandler is set before launch and copied
 * into the fragment, which onCreate finds again by tag after recreation. Confirm sends the code to
 * ENPCouponUtils.verifyCouponCode. Success or cancel dismisses the dialog, passes the JSON text or
 * null to the handler, clears the handler and finishes the activity.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.coupon.ENPCouponUtils;

import org.json.JSONObject;

public class ENPCouponActivity extends FragmentActivity implements ENPCouponFragmentDelegate {
    private final static String TAG_COUPONFRAGMENT = "ENPCouponFragment";
    private ENPCouponFragment couponDialog;
    /**
     * Static, so it outlives any one activity instance. It must be set before the activity starts
     * for the dialog to receive it.
     */
    private static ENPCouponActivityHandler activityHandler;

    public static ENPCouponActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public static void setActivityHandler(ENPCouponActivityHandler activityHandler) {
        ENPCouponActivity.activityHandler = activityHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        couponDialog = (ENPCouponFragment) getSupportFragmentManager().findFragmentByTag(TAG_COUPONFRAGMENT);
        // After recreation the retained fragment still refers to the old activity, so its delegate
        // is rebound to this instance.
        if(couponDialog != null) {
            couponDialog.setDelegate(this);
            if(activityHandler != null){
                couponDialog.setActivityHandler(activityHandler);
            }
        }

        // This runs only on first creation. On recreation the fragment manager restores the
        // dialog, and showing it again would add a second copy.
        if(savedInstanceState == null){
            showCouponFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onConfirmed(String couponcode) {
        ENPCouponUtils.verifyCouponCode(couponcode, new ENPCommonRequestHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // The dialog is dismissed before the handler is called and the activity finishes.
                couponDialog.dismiss();
                callCouponActivityHandler(json);
                ENPLog.v("Successfully closed, dismissing ENPCoupontActivity");
                ENPCouponActivity.this.finish();
            }

            @Override
            public void onFail(final Throwable e) {
                // Called on ENPCouponUtils' worker thread; views change only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure keeps the dialog open and shows the error text so the user can
                        // try another code.
                        couponDialog.showMessage(e.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onCancelled() {
        couponDialog.dismiss();
        callCouponActivityHandler(null);
        ENPLog.v("User Cancelled, dismissing CouponActivity");
        ENPCouponActivity.this.finish();
    }

    /**
     * After the call, the handler is cleared in both the fragment and the static field. One dialog
     * therefore reports once, and a later launch gets no handler unless one is set again.
     */
    private void callCouponActivityHandler(JSONObject result){
        if(couponDialog.getActivityHandler() != null){
            // The handler receives the JSON as text, or null on cancel.
            couponDialog.getActivityHandler().onCouponDialogComplete(result != null ? result.toString() : null);
            couponDialog.setActivityHandler(null);
            ENPCouponActivity.setActivityHandler(null);
        }
    }

    private void showCouponFragment() {
        FragmentManager fm = getSupportFragmentManager();

        couponDialog = new ENPCouponFragment();
        couponDialog.setDelegate(this);
        if(activityHandler != null){
            couponDialog.setActivityHandler(activityHandler);
        }
        couponDialog.show(fm, TAG_COUPONFRAGMENT);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        ENPLog.v("ENPCouponActivity OnActivityResult");
        super.onActivityResult(request, response, data);
    }
}
