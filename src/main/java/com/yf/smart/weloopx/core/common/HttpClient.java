/*
 * Fetches the sport tab's banners through a shared instance. fetchBanners sends a GET with xUtils,
 * and JsonRequestCallback turns the reply into a BannerResult. A successful list is stored before
 * the caller's callback runs. A failure passes the code and message on and leaves the stored
 * banners untouched.
 */
package com.yf.smart.weloopx.core.common;

import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.storage.banner.BannerStorage;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the sport tab to the config server.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /** The banner answer. */
    static class BannerResult extends ServerResult {
        List<BannerEntity> banners;
    }

    /** Fetches the banners and keeps them for the next start. */
    public void fetchBanners(final DataCallback<List<BannerEntity>> callback) {
        HttpRequest request = HttpRequest.create(ServerUrls.getBannerUrl());
        x.http().get(request, new JsonRequestCallback<>(BannerResult.class, new ResponseCallback<BannerResult>() {
            @Override
            public void onSuccess(BannerResult result) {
                // An answer without a banner list becomes an empty list, so the caller never gets
                // null and an empty list is what gets saved.
                List<BannerEntity> banners = result.banners == null ? new ArrayList<BannerEntity>() : result.banners;
                // Saved before the callback, so the stored copy is up to date even if the caller
                // fails in its callback.
                BannerStorage.saveBanners(banners);
                callback.onSuccess(banners);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        }));
    }
}
