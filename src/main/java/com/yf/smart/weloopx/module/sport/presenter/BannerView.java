package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.List;

/**
 * Shows the sport tab's banners.
 */
public interface BannerView {

    void showBanners(List<BannerEntity> banners);
}
