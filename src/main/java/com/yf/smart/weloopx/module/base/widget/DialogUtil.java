package com.yf.smart.weloopx.module.base.widget;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The dialog helpers of {@link UiUtils}, under the name these callers use.
 */
public class DialogUtil {

    public static boolean showDialogByTag(DialogFragment dlg, FragmentManager fm, String tag) {
        return UiUtils.showDialogByTag(dlg, fm, tag);
    }

    public static boolean dismissDialog(DialogFragment dialog) {
        return UiUtils.dismissDialog(dialog);
    }

    public static void dismissDialogByTag(FragmentManager fm, String tag) {
        UiUtils.dismissDialogByTag(fm, tag);
    }
}
