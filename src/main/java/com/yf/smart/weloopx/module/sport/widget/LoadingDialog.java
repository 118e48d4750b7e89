/*
 * Shows a dialog whose whole content is one padded TextView; setMessage changes that text while
 * the dialog is showing.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A small dialog with a message, shown while sharing or saving.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        messageView = new TextView(context);
        // 16 dp of padding, converted to pixels with the screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(message);
        setContentView(messageView);
        // Back and outside taps do not dismiss it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
