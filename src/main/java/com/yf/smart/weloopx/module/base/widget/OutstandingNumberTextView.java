/*
 * A text view that sets the number font from FontLoader when it is built.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view for numbers, in the app's number font.
 */
public class OutstandingNumberTextView extends AppCompatTextView {

    public OutstandingNumberTextView(Context context) {
        this(context, null);
    }

    public OutstandingNumberTextView(Context context, AttributeSet attrs) {
        // Passes the platform text view style as the default, so views inflated from XML keep the
        // usual text appearance.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OutstandingNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FontLoader's cache means many instances share one loaded font; a missing asset gives the
        // default font.
        Typeface typeface = FontLoader.load(context, FontLoader.NUMBER_FONT);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Another name for setText.
     */
    public void setContent(String text) {
        setText(text);
    }
}
