package com.yf.lib.bluetooth.model.result;

import com.yf.lib.bluetooth.model.value.DisplaySettings;

/**
 * The sedentary reminder range the watch reports.
 */
public class SedentaryTime extends DisplaySettings {
}
