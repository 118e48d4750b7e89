/*
 * ToggleButton that keeps its own reference to its change listener. setCheckedFromCode can then
 * detach the listener, change the state and reattach it, so code can update the switch without
 * firing the listener the way a tap does.
 */
package com.yf.smart.weloopx.module.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * An on/off switch whose state can also be set from code without telling its listener.
 */
public class OptionToggleButton extends ToggleButton {

    /**
     * Reference to the listener also given to the superclass, needed to restore it after a silent
     * change.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public OptionToggleButton(Context context) {
        super(context);
    }

    public OptionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * The listener is put back after setChecked, so later user taps still reach it.
     */
    public void setCheckedFromCode(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
