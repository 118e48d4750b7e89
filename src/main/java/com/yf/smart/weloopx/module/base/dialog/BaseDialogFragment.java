/*
 * A DialogFragment that shows an indeterminate ProgressDialog with a message that can be set
 * before or after the dialog exists.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A dialog that shows a message with a spinner; the "cancelable" argument decides whether it can
 * be cancelled.
 */
public class BaseDialogFragment extends DialogFragment {

    private String message;

    public void setMessage(String message) {
        this.message = message;
        Dialog dialog = getDialog();
        // Only a dialog that is already built is updated; otherwise the stored message is used
        // when onCreateDialog runs.
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(message);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Cancellable unless the arguments hold "cancelable" false; no arguments or no key means
        // true.
        setCancelable(args == null || args.getBoolean("cancelable", true));
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }
}
