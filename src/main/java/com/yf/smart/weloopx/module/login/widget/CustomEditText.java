/*
 * An edit text that reports focus changes to a listener: gaining focus calls onStartComposing and
 * losing focus calls onFinishComposing. attach installs the focus listener and keeps the activity;
 * detach removes the focus listener and clears both references. The composing listener is read
 * each time focus changes, so it can be set before or after attach.
 */
package com.yf.smart.weloopx.module.login.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

/**
 * The nickname field: tells its listener when typing starts (focus gained) and ends (focus lost
 * or the activity it is attached to gets a tap outside).
 */
public class CustomEditText extends AppCompatEditText {

    public interface OnFinishComposingListener {
        void onFinishComposing();

        void onStartComposing();
    }

    private OnFinishComposingListener listener;
    private Activity activity;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.listener = listener;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        setOnFocusChangeListener((View v, boolean hasFocus) -> {
            // With no listener set, focus changes are ignored instead of failing.
            if (listener == null) {
                return;
            }
            if (hasFocus) {
                listener.onStartComposing();
            } else {
                listener.onFinishComposing();
            }
        });
    }

    public void detach() {
        // Removing the focus listener before clearing the fields means no later focus change
        // reaches the listener being dropped.
        setOnFocusChangeListener(null);
        activity = null;
        listener = null;
    }
}
