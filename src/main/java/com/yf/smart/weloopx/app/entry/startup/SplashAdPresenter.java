/*
 * Decides whether a cached splash ad can be shown and when to leave it. loadAd takes the ad from
 * AdRepository; if it is valid and its cached file exists, the listener shows it and message 4 is
 * queued for 5000 ms later, otherwise onLoadSuccess is called at once. The timeout and skipAd both
 * end in onLoadSuccess, but the timeout is ignored once onAdClicked has set the click flag, which
 * the activity reads and resets.
 */
package com.yf.smart.weloopx.app.entry.startup;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.AdRepository;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.util.SafeHandler;

import java.io.File;

public class SplashAdPresenter extends NetworkBase implements SafeHandler.MessageListener {

    /**
     * Set on tap and cleared by resetClick; while true the timeout does not navigate.
     */
    private boolean adClicked = false;
    private AdListener listener ;
    private SafeHandler handler = new SafeHandler(this);
    private NeoAdEntity ad ;
    public SplashAdPresenter(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(){
        if(listener == null){
            return;
        }
        ad = AdRepository.getInstance().getAd();
        if (ad != null && ad.isVaild() && !TextUtils.isEmpty(ad.getCachePath())) {
            File file = new File(ad.getCachePath());
            if(file.exists()) {
                listener.showAd(Uri.parse(ad.getGourl()), Uri.fromFile(file));
                // Leave the ad after five seconds unless it was clicked
                Message message = Message.obtain();
                message.what  = 4;
                handler.sendMessageDelayed(message,5000);
            }else {
                listener.onLoadSuccess();
            }
        }else {
            listener.onLoadSuccess();
        }
    }

    public void resetClick(){
        adClicked = false;
    }
    @Override
    public void onMessage(Message msg) {
        // A click before the 5 seconds elapse suppresses this, and the message is not queued
        // again, so leaving then depends on the listener.
        if(msg.what == 4 && !adClicked){
            if(listener!=null)listener.onLoadSuccess();
        }
    }

    public void reportAdShown() {
        // ad is null if loadAd was not called or the repository had none.
        if(ad!=null)AdRepository.getInstance().markShown(ad);
    }

    public void onAdClicked() {
        adClicked = true;
    }

    public void skipAd() {
        // Removing the pending timeout keeps onLoadSuccess from firing a second time after a skip.
        handler.removeMessages(4);
        if(ad!=null)AdRepository.getInstance().markSkipped(ad);
        if(listener!=null)listener.onLoadSuccess();
    }

    public boolean isAdClicked() {
        return adClicked;
    }
}
