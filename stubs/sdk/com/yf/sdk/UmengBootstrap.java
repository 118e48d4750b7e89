// Stand-in for the maker's Umeng analytics bootstrap (com.yf.sdk, wrapping the Umeng SDK): no analytics.
package com.yf.sdk;

import android.app.Application;

/** Stand-in for the Umeng start-up hook: analytics are off in this build. */
public class UmengBootstrap {

    public static void initialize(Application application) {
    }
}
