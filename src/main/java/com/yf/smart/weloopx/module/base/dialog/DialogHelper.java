/*
 * Shows an AlertDialog built from a title, a message and a button text. show puts the three
 * strings in the fragment's arguments and onCreateDialog reads them back, so the texts survive the
 * framework recreating the fragment.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A message dialog with a title and one button that closes it, on the framework fragment manager.
 */
public class DialogHelper extends DialogFragment {

    public static final String TAG = "DialogHelper";

    /** Implemented by screens that show these dialogs. */
    public interface DialogListener {
    }

    public static void show(FragmentManager fm, String title, String message, String button, boolean cancelable) {
        DialogHelper dialog = new DialogHelper();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", button);
        dialog.setArguments(args);
        // This is set on the fragment, which applies it to the dialog it creates; false leaves the
        // button as the only way to close it.
        dialog.setCancelable(cancelable);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the arguments set by show; a fragment made another way has none.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("button"), (d, which) -> dismiss())
                .create();
    }
}
