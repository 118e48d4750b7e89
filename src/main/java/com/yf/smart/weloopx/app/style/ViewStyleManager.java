package com.yf.smart.weloopx.app.style;

import android.view.View;

import com.yf.smart.weloopx.app.control.AppController;

/**
 * The page style hook under its older name: hands a page's root view to AppController's handlers.
 */
public class ViewStyleManager {

    private static final ViewStyleManager instance = new ViewStyleManager();

    public static ViewStyleManager getInstance() {
        return instance;
    }

    public void apply(PageId page, int arg, View root) {
        AppController.getInstance().handle(page.event, arg, root);
    }
}
