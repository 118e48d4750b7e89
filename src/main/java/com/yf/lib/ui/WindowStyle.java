package com.yf.lib.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Applies the full-screen window style of the login pages. */
public class WindowStyle {

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
