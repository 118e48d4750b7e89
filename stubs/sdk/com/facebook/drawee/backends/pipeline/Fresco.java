// Stand-in for Facebook's Fresco: the one call the app makes (no image pipeline is used).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/** Stand-in for Fresco's entry point: nothing to set up. */
public class Fresco {

    public static void initialize(Context context) {
    }
}
