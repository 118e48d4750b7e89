/*
 * Drives the sleep screen's guide from a step count kept in shared preferences. checkGuide shows
 * the next unfinished step, and finishGuideStep records one more finished step and shows the
 * following one, so a screen calls checkGuide when shown and finishGuideStep as each step is
 * dismissed. With no app context the guide counts as finished and nothing shows.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;

/**
 * The sleep screen's two-step guide: shown until both steps were finished once.
 */
public class SleepPresenter {

    public static final int GUIDE_STEPS = 2;
    private static final String PREFS = "novice_guide";
    private static final String KEY_STEP = "sleep_guide_step";
    private final SleepGuideView view;

    public SleepPresenter(SleepGuideView view) {
        this.view = view;
    }

    private SharedPreferences prefs() {
        Context context = WeLoopApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int finishedSteps() {
        SharedPreferences prefs = prefs();
        return prefs == null ? GUIDE_STEPS : prefs.getInt(KEY_STEP, 0);
    }

    public void checkGuide() {
        int done = finishedSteps();
        if (done < GUIDE_STEPS) {
            view.showGuide(done + 1);
        }
    }

    public void finishGuideStep() {
        // The count is capped at GUIDE_STEPS: from 0 it stores 1 and shows step 2, and from 1 it
        // stores 2 and shows nothing.
        int done = Math.min(GUIDE_STEPS, finishedSteps() + 1);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_STEP, done).apply();
        }
        if (done < GUIDE_STEPS) {
            view.showGuide(done + 1);
        }
    }
}
