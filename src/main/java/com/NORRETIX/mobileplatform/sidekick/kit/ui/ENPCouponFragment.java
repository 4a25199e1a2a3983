/*
 * Shows a titleless, non-cancelable dialog with a coupon field, confirm and cancel buttons and a
 * message line; its layout and ids are looked up by name in the host app. Button clicks and the
 * back key are forwarded to the delegate, which does the checking and dismissing, since nothing in
 * this class calls dismiss. The instance is retained across activity recreation and also carries
 * the ENPCouponActivityHandler for the activity to read back.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;

public class ENPCouponFragment extends DialogFragment{
    private EditText inputCouponText;
    private Button confirmButton;
    private Button cancelButton;
    private boolean isShowingSpinner = false;
    private ENPCouponFragmentDelegate dialogDelegate;
    private ENPCouponActivityHandler activityHandler;
    private TextView messageView;

    public void setDelegate(ENPCouponFragmentDelegate delegate) {
        this.dialogDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Retaining the instance keeps it and its handler across configuration changes, and the
        // activity finds it again by tag.
        setRetainInstance(true);
        ENPLog.v("ENPCouponFragment oncreate");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Because the dialog is not cancelable, back presses and outside touches do not dismiss it
        // on their own. Back is routed through backButtonListener instead.
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The key listener goes on the dialog itself, because it, not the activity, receives key
        // events while shown.
        dialog.setOnKeyListener(backButtonListener);

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed during recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * IDENTIFIERS for Resources
         */
        // Resources are looked up by name in the host app's package, so the app must define this
        // layout and these ids with exactly these names. getIdentifier returns 0 for a missing
        // name.
        int layoutID = getResources().getIdentifier("enpkit_fragment_coupondialog", "layout", getActivity().getPackageName());
        int ConfirmButtonID = getResources().getIdentifier("enpkit_confirmButton", "id",	getActivity().getPackageName());
        int CancelButtonID = getResources().getIdentifier("enpkit_closeDailogButton", "id",	getActivity().getPackageName());
        int CouponCodeID = getResources().getIdentifier("enpkit_couponcode", "id",	getActivity().getPackageName());
        int MessageID = getResources().getIdentifier("enpkit_message", "id",	getActivity().getPackageName());

        // If the layout name is missing, layoutID is 0.
        View view = inflater.inflate(layoutID, container, false);

        // Each view must exist in the layout. A missing id gives null here, and the
        // setOnClickListener calls below would then throw.
        confirmButton = view.findViewById(ConfirmButtonID);
        cancelButton = view.findViewById(CancelButtonID);
        inputCouponText = view.findViewById(CouponCodeID);
        messageView = view.findViewById(MessageID);

        confirmButton.setOnClickListener(confirmClick);
        cancelButton.setOnClickListener(cancelClick);

        return view;
    }
    public void showMessage(String msg){
        // Valid only after onCreateView has set messageView, and only on the UI thread.
        messageView.setText(msg);
    }

    public DialogInterface.OnKeyListener backButtonListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false leaves the event unconsumed. Because the dialog is non-cancelable,
            // it still stays open until the delegate dismisses it.
            if(keyCode == KeyEvent.KEYCODE_BACK){
                dialogDelegate.onCancelled();
            }
            return false;
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDelegate.onCancelled();
        }
    };
    private View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field text is passed without trimming, so an empty entry reaches the delegate as
            // an empty string.
            dialogDelegate.onConfirmed(inputCouponText.getText().toString());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The activity reads this back to report the result and then clears it.
     */
    public ENPCouponActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public void setActivityHandler(ENPCouponActivityHandler activityHandler) {
        this.activityHandler = activityHandler;
    }
}
