/*
 * Helpers that show and dismiss support-library DialogFragments by fragment tag, and set view
 * backgrounds across API levels. showDialogByTag and dismissDialogByTag look up the fragment
 * already registered under a tag and pass it to dismissDialog. Failures are caught and logged;
 * depending on the method, they become a false return or are ignored. On Android 8.0 and later,
 * the background helpers split an AdaptiveIconDrawable into its layers.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class UiUtils {

    public static boolean showDialogByTag(DialogFragment dlg, FragmentManager fm, String tag) {
        try {
            Fragment existedFragment = fm.findFragmentByTag(tag);
            if (null != existedFragment && existedFragment instanceof DialogFragment) {
                // The same instance already registered under this tag counts as shown, so it is
                // not shown a second time.
                if (existedFragment == dlg) {
                    // same dialog
                    return true;
                }

                // old dialog
                UiUtils.dismissDialog(((DialogFragment) existedFragment));
            }

            //show new dialog
            dlg.show(fm, tag);
            return true;
        } catch (Throwable ex) {
            // Any failure, such as a null manager, is logged and reported as false instead of
            // being thrown.
            Logger.error("UIHelper", Log.getStackTraceString(ex));
            return false;
        }
    }

    /**
     * Null counts as already dismissed. dismissAllowingStateLoss lets the dismiss go through even
     * after the host has saved its state.
     */
    public static boolean dismissDialog(DialogFragment dialog) {
        if (null == dialog) {
            return true;
        }

        try {
            dialog.dismissAllowingStateLoss();
            return true;
        } catch (Throwable ex) {
            Logger.error("UIHelper", Log.getStackTraceString(ex));
            return false;
        }
    }

    public static void dismissDialogByTag(FragmentManager fm, String tag) {
        try {
            Fragment existedFragment = fm.findFragmentByTag(tag);
            // Only a DialogFragment under the tag is dismissed; a missing tag or another fragment
            // type leaves everything as it is.
            if (null != existedFragment && existedFragment instanceof DialogFragment) {
                dismissDialog(((DialogFragment) existedFragment));
            }
        } catch (Throwable ex) {
            Logger.error("UIHelper", Log.getStackTraceString(ex));
        }
    }

    /**
     * 设置背景
     *
     * @param view View
     * @param drawable Drawable，如果是AdaptiveIconDrawable的话，在Android 8.0 或以上版本按背景和前景图层设置
     */
    public static void setBackgroundDrawableCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable addDrawable = (AdaptiveIconDrawable) drawable;
            // The background is added first, so the foreground layer is drawn over it in the
            // LayerDrawable.
            List<Drawable> drawables = new ArrayList<>(2);
            if (addDrawable.getBackground() != null) {
                drawables.add(addDrawable.getBackground());
            }

            if (addDrawable.getForeground() != null) {
                drawables.add(addDrawable.getForeground());
            }
            // If both layers are null, the view keeps its current background.
            if (drawables.size() > 0) {
                view.setBackground(new LayerDrawable(drawables.toArray(new Drawable[drawables.size()])));
            }
        } else {
            view.setBackground(drawable);
        }
    }


    /**
     * 设置背景
     *
     * @param view View
     * @param res 背景资源Id
     */
    public static void setBackgroundResCompat(View view, @DrawableRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Loading the drawable with the context theme and routing it through
            // setBackgroundDrawableCompat lets an adaptive icon resource be split into its layers.
            setBackgroundDrawableCompat(view, view.getContext().getResources().getDrawable(res, view.getContext().getTheme()));
        } else {
            view.setBackgroundResource(res);
        }
    }

    public static boolean showDialog(DialogFragment dlg, FragmentManager fm, String tag) {
        return showDialogByTag(dlg, fm, tag);
    }
}
