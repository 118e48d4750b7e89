/*
 * A dialog fragment with one message and an OK button.
 */
package com.yf.smart.weloopx.module.device.module.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.R;

/**
 * A device notice: one message and an OK button. {@link #onConfirm()} runs on OK.
 */
public class DeviceMessageDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    protected static void show(FragmentManager fm, DeviceMessageDialog dialog, int messageRes, String tag) {
        // Nothing is shown without a live FragmentManager or while a dialog with this tag is
        // already added, so repeated calls do not stack copies.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(tag) != null) {
            return;
        }
        Bundle args = new Bundle();
        // The message resource goes in the arguments, which survive the fragment being recreated.
        args.putInt(ARG_MESSAGE, messageRes);
        dialog.setArguments(args);
        // Allowing state loss lets a notice be added after the host saved its state, where a plain
        // commit would throw.
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(R.string.device_dialog_ok, (d, which) -> onConfirm())
                .create();
    }

    /**
     * Does nothing here; subclasses override it to act on OK.
     */
    protected void onConfirm() {
    }
}
