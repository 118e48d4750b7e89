/*
 * Supplies banner lists to a BannerView. loadBanners shows stored banners at once and then
 * replaces them with the network result, while refreshBanners only fetches from the network.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.common.HttpClient;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.storage.banner.BannerStorage;
import com.yf.smart.weloopx.module.base.net.NetworkBase;

import java.util.List;

public class BannerPresenter extends NetworkBase {
	private BannerView view;

	public BannerPresenter(BannerView view) {
		this.view = view;
	}

	public void loadBanners() {
		List<BannerEntity> banners = BannerStorage.getBanners();
		// Stored banners are shown before the request, so the view has content while the request
		// runs.
		view.showBanners(banners);

		HttpClient.getInstance().fetchBanners(new DataCallback<List<BannerEntity>>() {

			@Override
			public void onSuccess(List<BannerEntity> data) {
				view.showBanners(data);
			}

			// On failure the view keeps whatever it last showed.
			@Override
			public void onFailure(int error, String msg) {

			}
		});
	}

	public void refreshBanners() {
		HttpClient.getInstance().fetchBanners(new DataCallback<List<BannerEntity>>() {

			@Override
			public void onSuccess(List<BannerEntity> data) {
				view.showBanners(data);
			}

			@Override
			public void onFailure(int error, String msg) {

			}
		});
	}

	public void release() {
	}

}
