/*
 * The view comes from layout and id names resolved at run time in the host package, and both
 * buttons plus the back key report to the delegate. The fragment is retained across configuration
 * changes, and onDestroyView stops the retained dialog from being dismissed when its view is torn
 * down.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;

/**
 * Exit confirmation dialog. It passes exit and cancel to its delegate and holds the handler the
 * activity reports to.
 */
public class ENPExitFragment extends DialogFragment {
    /**
     * Every listener below calls this, so it must be set before the dialog can receive input.
     */
    private ENPExitFragmentDelegate dialogDelegate;
    private ENPExitActivityHandler activityHandler;

    public void setDelegate(ENPExitFragmentDelegate delegate) {
        this.dialogDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the delegate and handler, which are not saved to the
        // bundle, across activity recreation.
        setRetainInstance(true);
        ENPLog.v("ENPExitFragment oncreate");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The back key is routed through backButtonListener as a cancel.
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Because the fragment is not cancelable, this listener is where back presses reach the
        // delegate.
        dialog.setOnKeyListener(backButtonListener);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // On a retained fragment, clearing the dismiss message keeps the dialog's window teardown
        // on a configuration change from dismissing it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up by name in the host app's package, like the coupon dialog.
        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 for a missing name, and inflating 0 then throws.
        int layoutID = getResources().getIdentifier("enpkit_fragment_exitdialog", "layout", packageName);
        int exitButtonID = getResources().getIdentifier("enpkit_exitButton", "id", packageName);
        int cancelButtonID = getResources().getIdentifier("enpkit_cancelButton", "id", packageName);

        View view = inflater.inflate(layoutID, container, false);

        Button exitButton = view.findViewById(exitButtonID);
        Button cancelButton = view.findViewById(cancelButtonID);
        exitButton.setOnClickListener(exitClick);
        cancelButton.setOnClickListener(cancelClick);

        return view;
    }

    public DialogInterface.OnKeyListener backButtonListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogDelegate.onCancelled();
            }
            // Returning false leaves the key to the dialog, which does not close because it is not
            // cancelable; the delegate decides what happens.
            return false;
        }
    };

    private View.OnClickListener exitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDelegate.onClosed();
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDelegate.onCancelled();
        }
    };

    public ENPExitActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public void setActivityHandler(ENPExitActivityHandler activityHandler) {
        this.activityHandler = activityHandler;
    }
}
