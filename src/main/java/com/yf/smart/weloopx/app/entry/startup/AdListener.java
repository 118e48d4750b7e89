package com.yf.smart.weloopx.app.entry.startup;

import android.net.Uri;

/**
 * The splash screen's side of SplashAdPresenter.
 */
public interface AdListener {

    void showAd(Uri goUrl, Uri image);

    void onLoadSuccess();

    void onLoadError();
}
