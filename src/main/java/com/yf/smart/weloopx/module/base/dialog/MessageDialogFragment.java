/*
 * Shows one message given to newInstance. When the dialog is cancelled, it passes the cancel on to
 * the host activity if that activity implements DialogInterface.OnCancelListener.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MessageDialogFragment extends BaseDialogFragment {
    public static MessageDialogFragment newInstance(String msg) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", msg);
        args.putBoolean("cancelable", true);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is read in onCreate, before any dialog view exists, and handed to the base
        // class through setMessage.
        String msg = getArguments().getString("message");
        setMessage(msg);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        // An activity that does not implement the listener gets nothing, and only the base class's
        // cancel handling runs.
        if (activity instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
        }
    }
}
