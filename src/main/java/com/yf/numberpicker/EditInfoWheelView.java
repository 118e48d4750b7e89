/*
 * A WheelView with no behaviour of its own; each constructor passes its arguments straight to the
 * matching WheelView constructor.
 */
package com.yf.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/** The wheel of the profile pages. */
public class EditInfoWheelView extends WheelView {

    public EditInfoWheelView(Context context) {
        super(context);
    }

    public EditInfoWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditInfoWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
