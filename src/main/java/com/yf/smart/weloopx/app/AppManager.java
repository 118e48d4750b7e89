package com.yf.smart.weloopx.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens that a finished flow (login, registration) closes together.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    /** Starts a new stack: screens of an earlier flow are forgotten. */
    public synchronized void init() {
        activities.clear();
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void register(Activity activity) {
        addActivity(activity);
    }

    /** Sends the changed settings and profile to the watch (DataSyncManager's sync). */
    public void startSync() {
        com.yf.smart.weloopx.core.model.DataSyncManager.getInstance().sync();
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void finishAll() {
        finishAllActivities();
    }
}
