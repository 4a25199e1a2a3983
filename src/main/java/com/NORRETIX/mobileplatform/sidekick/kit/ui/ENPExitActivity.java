/*
 * Hosts the exit-confirmation dialog fragment and reports the user's choice through the static
 * ENPExitActivityHandler as an int code. As in the coupon flow, the handler is set before launch
 * and copied into a fragment, which is looked up by tag after recreation. The handler is cleared
 * once it has been called. Closing reports 0 and cancelling reports 1; both paths dismiss the
 * dialog and finish the activity.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.igaworks.IgawCommon;

public class ENPExitActivity extends FragmentActivity implements ENPExitFragmentDelegate{
    private final static String TAG_EXITFRAGMENT = "ENPExitFragment";
    private ENPExitFragment exitDialog;
    private static ENPExitActivityHandler activityHandler;

    public static ENPExitActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public static void setActivityHandler(ENPExitActivityHandler activityHandler) {
        ENPExitActivity.activityHandler = activityHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        exitDialog = (ENPExitFragment) getSupportFragmentManager().findFragmentByTag(TAG_EXITFRAGMENT);
        if(exitDialog != null) {
            exitDialog.setDelegate(this);
            if(activityHandler != null){
                exitDialog.setActivityHandler(activityHandler);
            }
        }

        // This runs only on first creation, which avoids a second dialog when the activity is
        // recreated.
        if(savedInstanceState == null){
            showExitFragment();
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
    public void onClosed() {
        exitDialog.dismiss();
        //protect session tracking before exiting
        IgawCommon.protectSessionTracking(ENPManager.INSTANCE.getCurrentActivity());
        // 0 means the user chose to close. This call comes after the session-tracking step and
        // before finish.
        callExitActivityHandler(0);
        ENPLog.v("Successfully closed, dismissing ExitActivity");
        ENPExitActivity.this.finish();
    }

    @Override
    public void onCancelled() {
        exitDialog.dismiss();
        // 1 means the user cancelled the exit.
        callExitActivityHandler(1);
        ENPLog.v("User Cancelled Application Terminate, dismissing ExitActivity");
        ENPExitActivity.this.finish();
    }

    private void callExitActivityHandler(int result){
        // Clearing both references after one call means the result is reported at most once for
        // each handler that is set.
        if(exitDialog.getActivityHandler() != null){
            exitDialog.getActivityHandler().onExitDialogComplete(result);
            exitDialog.setActivityHandler(null);
            ENPExitActivity.setActivityHandler(null);
        }
    }

    private void showExitFragment() {
        FragmentManager fm = getSupportFragmentManager();

        exitDialog = new ENPExitFragment();
        exitDialog.setDelegate(this);
        if(activityHandler != null){
            exitDialog.setActivityHandler(activityHandler);
        }
        exitDialog.show(fm, TAG_EXITFRAGMENT);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        ENPLog.v("ENPLoginActivity OnActivityResult");
        super.onActivityResult(request, response, data);
    }
}
