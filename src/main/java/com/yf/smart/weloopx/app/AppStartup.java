/*
 * Main-process start-up without any screen. It logs the run and installs LogoutOnInvalidToken as
 * ServerUrls' token-invalid listener.
 */
package com.yf.smart.weloopx.app;

import com.yf.lib.log.Logger;

/**
 * Main-process start-up work that needs no screen.
 */
class AppStartup {

    static void run() {
        Logger.debug("AppStartup", "run");
        com.yf.smart.weloopx.core.model.net.http.ServerUrls.getInstance()
                .setTokenInvalidListener(new com.yf.smart.weloopx.module.login.account.LogoutOnInvalidToken());
    }
}
