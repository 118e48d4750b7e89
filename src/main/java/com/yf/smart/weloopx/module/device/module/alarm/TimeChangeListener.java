package com.yf.smart.weloopx.module.device.module.alarm;

import android.widget.TimePicker;

/**
 * Keeps the editor's hour and minute in step with its time picker.
 */
class TimeChangeListener implements TimePicker.OnTimeChangedListener {

    private final AlarmEditActivity activity;

    TimeChangeListener(AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        activity.hour = hourOfDay;
        activity.minute = minute;
        activity.changed = true;
    }
}
