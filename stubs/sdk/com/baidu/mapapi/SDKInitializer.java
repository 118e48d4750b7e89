// Stand-in for the Baidu map SDK: SDKInitializer (there is no native map engine to load).
package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for Baidu's map SDK initializer: nothing to set up. */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
