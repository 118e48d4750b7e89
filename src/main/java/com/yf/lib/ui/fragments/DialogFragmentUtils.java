/*
 * Passes the dialog, manager and tag straight to UiUtils.showDialogByTag and returns its boolean
 * unchanged.
 */
package com.yf.lib.ui.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.module.base.widget.UiUtils;

/**
 * Shows a dialog through {@link UiUtils#showDialogByTag}.
 */
public class DialogFragmentUtils {

    public static boolean show(DialogFragment dialog, FragmentManager fm, String tag) {
        return UiUtils.showDialogByTag(dialog, fm, tag);
    }
}
