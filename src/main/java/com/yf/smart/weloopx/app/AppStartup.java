package com.yf.smart.weloopx.app;

import com.yf.lib.log.Logger;

/**
 * Main-process start-up work that needs no screen.
 */
class AppStartup {

    static void run() {
        Logger.debug("AppStartup", "run");
    }
}
