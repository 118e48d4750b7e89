/*
 * Hosts the banner list of the sport tab. Once the view exists it creates a BannerPresenter and
 * asks it to load banners. The presenter calls showBanners, which rebuilds the list as one padded
 * text row per banner title. showBanners may arrive after the view is gone, so it checks the list
 * and the context first. onDestroyView drops the list reference and releases the presenter.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.module.sport.presenter.BannerPresenter;
import com.yf.smart.weloopx.module.sport.presenter.BannerView;

import java.util.List;

/**
 * The main screen's "Sport" tab: the banners, from the cache and then the server.
 */
public class SportFragment extends Fragment implements BannerView {

    private BannerPresenter presenter;
    private LinearLayout bannerList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sport, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerList = view.findViewById(R.id.llBanners);
        presenter = new BannerPresenter(this);
        presenter.loadBanners();
    }

    @Override
    public void showBanners(List<BannerEntity> banners) {
        // Returns early for calls that come after onDestroyView, or while the fragment has no
        // context.
        if (bannerList == null || getContext() == null) {
            return;
        }
        // Old rows are removed first, so each call replaces the list instead of appending to it;
        // an empty list leaves it blank.
        bannerList.removeAllViews();
        for (BannerEntity banner : banners) {
            TextView item = new TextView(getContext());
            // The padding is in raw pixels, not dp.
            item.setPadding(24, 24, 24, 24);
            item.setText(banner.getTitle());
            bannerList.addView(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that late showBanners calls return early.
        bannerList = null;
        if (presenter != null) {
            presenter.release();
        }
    }
}
