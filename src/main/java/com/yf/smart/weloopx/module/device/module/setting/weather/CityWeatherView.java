package com.yf.smart.weloopx.module.device.module.setting.weather;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.List;

/**
 * The weather-city page, as CityWeatherPresenter reports to it.
 */
public interface CityWeatherView {

    void onCityListLoaded(List<ChinaCityEntity> cityList);

    void onSearchResult(List<ChinaCityEntity> cities);

    void onLocationStateChanged(int locationState);
}
