/*
 * Shows each statistics guide at most once, using one boolean per guide key in the novice_guide
 * preferences, and gives the view the statistics_detail id as the guide's target.
 */
package com.yf.smart.weloopx.module.statistic.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;

/**
 * Shows each statistics guide (motion, sleep) once per install.
 */
public class NoviceGuideHelper {

    private static final String PREFS = "novice_guide";
    private final NoviceGuideView view;

    public NoviceGuideHelper(NoviceGuideView view) {
        this.view = view;
    }

    public void showMotionGuide() {
        show("statistics_motion");
    }

    public void showSleepGuide() {
        show("statistics_sleep");
    }

    private void show(String key) {
        Context context = WeLoopApplication.getAppContext();
        // Without an app context, nothing is shown or marked.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The guide is marked before the view is told, so it does not come back even if showing it
        // fails.
        prefs.edit().putBoolean(key, true).apply();
        view.onNoviceGuideReady(R.id.statistics_detail);
    }
}
