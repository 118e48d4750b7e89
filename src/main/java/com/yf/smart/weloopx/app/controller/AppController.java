package com.yf.smart.weloopx.app.controller;

/**
 * The same controller as {@link com.yf.smart.weloopx.app.control.AppController}, under the name this package's callers import.
 */
public class AppController {

    public static com.yf.smart.weloopx.app.control.AppController getInstance() {
        return com.yf.smart.weloopx.app.control.AppController.getInstance();
    }
}
