/*
 * Builds a dialog fragment that shows a tip text under the sleep monitor title with an OK button;
 * the text travels in the fragment's arguments, so it is there again when the system recreates the
 * dialog.
 */
package com.yf.smart.weloopx.module.goal.tip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.yf.smart.weloopx.R;

/**
 * The sleep tip dialog.
 */
public class SleepTipBuilder {

    public static DialogFragment build(String tip) {
        TipDialog dialog = new TipDialog();
        Bundle args = new Bundle();
        args.putString("tip", tip);
        dialog.setArguments(args);
        return dialog;
    }

    public static class TipDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null OK listener leaves the button to just close the dialog; without arguments the
            // message is empty.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.sleep_monitor)
                    .setMessage(getArguments() == null ? "" : getArguments().getString("tip"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
