/*
 * Lets the user pick the city used for weather, either from a sectioned list with search, from up
 * to three recent cities, or by device location through a Baidu LocationClient. onCreate runs
 * showProgress, which attaches a CityWeatherPresenter and reads the history and the current city
 * type, and then hideProgress, which wires the views and posts refreshRunnable to a worker
 * TaskHandler. The presenter answers through the CityWeatherView callbacks, which hand the list to
 * refreshCityList on the UI thread. The relocation toggle switches between the manual list and
 * automatic location. Every selection goes through finishWithCity, which saves the city via the
 * presenter, sets result 1000 with an "isChoiceCity" extra and finishes.
 */
package com.yf.smart.weloopx.module.base.address;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yf.lib.thread.TaskHandler;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.net.NetworkUtils;
import com.yf.lib.ui.views.stickylistheaders.SectionBar;
import com.yf.lib.ui.views.stickylistheaders.StickyListHeadersListView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.PermissionUtil;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;
import com.yf.smart.weloopx.module.device.module.setting.weather.CityWeatherPresenter;
import com.yf.smart.weloopx.module.device.module.setting.weather.CityWeatherView;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * onRequestResult answers the permission request made with code 2, and the CityWeatherView methods
 * receive the presenter's list and search results.
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener, PermissionUtil.PermissionCallback, CityWeatherView {
    /**
     * History cities split on commas, each cut to 3 characters plus "..." for display, e.g.
     * "Abcdef" becomes "Abc..."; historyCities keeps the full names that a tap submits.
     */
    private String[] hostCity;
    private String[] historyCities;
    @ViewInject(R.id.at_tv_title)
    TextView titleView;
    @ViewInject(R.id.etSearch)
    EditText searchEdit;
    @ViewInject(R.id.lvCity)
    StickyListHeadersListView cityListView;
    @ViewInject(R.id.sbCity)
    SectionBar sectionBar;
    @ViewInject(R.id.ivLocationIcon)
    ImageView locationIcon;
    @ViewInject(R.id.tvSwitchMsg)
    TextView switchMsgView;
    @ViewInject(R.id.rlInputTxt)
    RelativeLayout inputLayout;
    @ViewInject(R.id.rlCityList)
    RelativeLayout cityListLayout;
    @ViewInject(R.id.btnRelocation)
    OptionToggleButton relocationToggle;
    /**
     * Rebuilt on each refreshCityList call and null until the first list arrives; onItemClick
     * reads items from it.
     */
    private CitySelectorAdapter adapter;
    private View headerView;
    private LinearLayout headerLayout;
    private TextView curCityView;
    /**
     * Worker thread named "GetChinaCity" that runs refreshRunnable and the delayed showGpsCity
     * step; it is quit in onStop and onDestroy and recreated in onStart.
     */
    private TaskHandler handler;
    /**
     * Created in showProgress; it is used by every later step, so it must exist before
     * hideProgress posts refreshRunnable.
     */
    private CityWeatherPresenter presenter;
    private boolean isChoiceCity;// 是否是点击手动选择城市  true/false
    private LocationClient locationClient;
    /**
     * Holds the comma-separated history string from the presenter, not a single city; when it is
     * empty the recent-cities row is hidden.
     */
    private String currentCity = "";
    /**
     * Full list kept so that clearing the search box can show it again.
     */
    private List<ChinaCityEntity> cityList = new ArrayList<>();
    private int animDuration = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before the content view is set, so this comes
        // before setLayout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_city_list);
        // Fills the @ViewInject fields, which hideProgress uses right afterwards.
        x.view().inject(this);
        handler = TaskHandler.create("GetChinaCity");
        EventBus.getInstance().register(this);
        // showProgress has to run first, because hideProgress reads presenter, currentCity,
        // hostCity and isChoiceCity.
        showProgress();
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        stopLocation();
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.quit();
            handler = null;
        }
    }

    @Override
    public void onRequestResult(int requestCode, int result) {
        // Code 2 matches the request in toggleCityPanel, and location starts whatever the result
        // value is.
        if (requestCode == 2) {
            startLocation();
        }
    }


    private void showProgress() {
        presenter = new CityWeatherPresenter();
        presenter.attachView(this);
        currentCity = presenter.getHistoryCities();
        // An empty history string still splits into one empty element, e.g. "" gives [""], so
        // hostCity.length is at least 1 and hideProgress also checks currentCity for emptiness.
        historyCities = currentCity.split(",");
        hostCity = historyCities.clone();
        if (hostCity.length > 0) {
            for (int n = 0; n < hostCity.length; n++) {
                if (hostCity[n].length() > 3) {
                    hostCity[n] = hostCity[n].substring(0, 3) + "...";
                }
            }

        }
        // CHOICE means the saved city was picked by hand; any other type counts as automatic
        // location.
        isChoiceCity = ((WeatherManager.getInstance().getCityInfo().getCityType() == WeatherManager.CityType.CHOICE ? true : false));
        Logger.info("SelectCityActivity", "是否是点击选择的城市: isChoiceCity = " + isChoiceCity);
    }


    /**
     * 完成初始化
     */
    private void hideProgress() {
        // The back button reports isChoiceCity false in the result.
        findViewById(R.id.at_btn_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChoiceResult(false);
                SelectCityActivity.this.finish();
            }
        });
        titleView.setText(R.string.city_weather_title);
        searchEdit.addTextChangedListener(searchWatcher);
        // Inflated without a parent and added as the list header; refreshCityList later removes it
        // for search results and re-adds it for the full list.
        headerView = getLayoutInflater().inflate(R.layout.city_list_item_current_city, null);
        RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.ll_history_cities);
        final TextView city_title = (TextView)headerView.findViewById(R.id.tvRecentlyTitle);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_header_layout);

        curCityView = (TextView) findViewById(R.id.tvCurCity);
        curCityView.setOnClickListener(curCityClickListener);
        curCityView.setText(getString(R.string.location_doing));
        // Checked means automatic location, so the toggle shows the opposite of isChoiceCity.
        relocationToggle.setCheckedFromCode(!isChoiceCity);
        relocationToggle.setOnCheckedChangeListener(locationCheckListener);
        switchMsgView.setVisibility(isChoiceCity ? View.GONE : View.VISIBLE);

        cityListView.setDivider(null);
        cityListView.addHeaderView(headerView);
        cityListView.setOnItemClickListener(this);

        //初始化最近选择的城市按钮
        final TextView btn1 = (TextView) headerView.findViewById(R.id.btn_city1);
        final TextView btn2 = (TextView) headerView.findViewById(R.id.btn_city2);
        final TextView btn3 = (TextView) headerView.findViewById(R.id.btn_city3);
        // At most three entries get a button, e.g. four history entries show only the first three;
        // a button whose index has no entry is not made visible here.
        if (!TextUtils.isEmpty(currentCity)) {
            if (hostCity.length > 0) {
                city_title.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                btn1.setText(hostCity[0]);
                btn1.setVisibility(View.VISIBLE);
                if (hostCity.length > 1) {
                    btn2.setText(hostCity[1]);
                    btn2.setVisibility(View.VISIBLE);
                    if (hostCity.length > 2) {
                        btn3.setText(hostCity[2]);
                        btn3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                city_title.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
        }else {
            city_title.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }


        // Each button submits the full name at its index in historyCities, not the shortened
        // label.
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCity(WeatherManager.CityType.CHOICE,historyCities[0]);
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCity(WeatherManager.CityType.CHOICE,historyCities[1]);
            }
        });
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCity(WeatherManager.CityType.CHOICE,historyCities[2]);
            }
        });

        // Without a network the list is never requested, so the activity keeps only the header and
        // toggle.
        if (!NetworkUtils.isAvailable(this)) {
            showToastRes(R.string.net_unuse);
        } else {
            handler.post(refreshRunnable);
        }
    }

    /**
     * In auto mode both panels slide away and location starts at once, or permission is requested
     * with code 2 and onRequestResult starts location; in manual mode both panels slide back in.
     */
    private void toggleCityPanel(boolean isAuto) {
        if (isAuto){
            hideLocationPanel();
            hideCityPanel();
            if (hasLocationPermission()){
                Logger.info("SelectCityActivity", " Have location permission");
                startLocation();
            }else{
                Logger.info("SelectCityActivity", " Not have location permission");
                PermissionUtil.requestPermissions(2, this);
            }
        }else{
            showLocationPanel();
            showCityPanel();
        }
    }


    /**
     * Disabling also sets the "closed" text, which curCityClickListener then refuses to submit;
     * enabling leaves the current text as it is.
     */
    private void updateLocationState(boolean enabled) {
        locationIcon.setImageResource(enabled?R.drawable.location_small_icon:R.drawable.location_off);
        curCityView.setTextColor(getResources().getColor(enabled?R.color.user_green_bg: R.color.login_number_hint_color));
        curCityView.setClickable(enabled);
        if (!enabled) {
            curCityView.setText(getString(R.string.auto_location_closed));
        }
    }


    @Override
    protected void onResume() {
        // Brings the toggle back in line with isChoiceCity each time the activity returns to the
        // foreground.
        relocationToggle.setCheckedFromCode(!isChoiceCity);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the worker after onStop has quit it; refreshRunnable is not posted again here.
        if (handler == null) {
            handler = TaskHandler.create("GetChinaCity");
        }
    }

    @Override
    protected void onStop() {
        // Until onStart, handler is null; showGpsCity then drops location results, and
        // refreshRunnable is not posted again.
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.quit();
            handler = null;
        }
        super.onStop();
    }

    /**
     * Stores the mode through the presenter first, then flips isChoiceCity, list and section bar
     * visibility, the panels and the location UI, all on the UI thread.
     */
    private CompoundButton.OnCheckedChangeListener locationCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchMsgView.setVisibility(isChecked?View.VISIBLE:View.GONE);
                    Logger.info("SelectCityActivity", "点击定位按钮开关: isChecked = " + isChecked);
                    presenter.setAutoLocation(isChecked);
                    isChoiceCity = !isChecked;
                    cityListView.setVisibility(isChecked? View.GONE:View.VISIBLE);
                    sectionBar.setVisibility(isChecked? View.GONE:View.VISIBLE);
                    toggleCityPanel(isChecked);
                    updateLocationState(isChecked);
                }
            });

        }
    };

    /**
     * Runs on the worker thread; the result comes back through onCityListLoaded.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loadCityList();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list header, so the adapter index is shifted, e.g. with one header,
        // position 3 is city 2; a tap on the header itself is ignored.
        int headersCount = cityListView.getHeaderViewsCount();
        if (position < headersCount) {
            return;
        }

        String cityName = ((ChinaCityEntity) adapter.getItem(position - headersCount)).getCity();
        finishWithCity(WeatherManager.CityType.CHOICE,cityName);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = searchEdit.getText().toString();
            Logger.info("SelectCityActivity", "搜索内容为: " + keyword);
            // An empty keyword shows the stored full list again, in search mode, so the header
            // stays removed and an empty stored list shows the search-failed toast.
            if (TextUtils.isEmpty(keyword)) {
                refreshCityList(true, cityList);
                return;
            }

            presenter.searchCity(keyword);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Runs on the UI thread because presenter callbacks may arrive on other threads. An empty or
     * null list shows a toast and leaves the current list. Otherwise a new adapter is set and the
     * section bar is tied to it. isSearch decides whether the header is re-added or removed, and
     * in non-search mode isChoiceCity decides between showing the manual panels and hiding them to
     * start location.
     */
    private void refreshCityList(final boolean isSearch,final List<ChinaCityEntity> cities) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cities == null || cities.size() == 0) {
                    Logger.warn("SelectCityActivity"," cityModelList is empty");
                    showToastText(getString(isSearch ? R.string.search_city_failed : R.string.get_city_list_failed));
                    return;
                }
                Logger.info("SelectCityActivity", "刷新界面 城市数量  = " + cities.size());
                adapter = new CitySelectorAdapter(SelectCityActivity.this, cities);
                cityListView.setAdapter(adapter);
                sectionBar.setListView(cityListView);
                if (!isSearch) {
                    // The header is re-added only if it is already attached; when the count is 0
                    // it is not added back here.
                    if (headerView != null && cityListView.getHeaderViewsCount() > 0) {
                        cityListView.removeHeaderView(headerView);
                        cityListView.addHeaderView(headerView);
                    }
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    if (headerView != null && cityListView.getHeaderViewsCount() > 0){
                        cityListView.removeHeaderView(headerView);
                    }
                    headerLayout.setVisibility(View.GONE);
                }

                if (isSearch){
                    sectionBar.setVisibility(View.VISIBLE);
                    cityListView.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                }else {
                    // Manual mode turns the location UI off and slides the panels in; auto mode
                    // hides the list and input without animation and starts location.
                    if (isChoiceCity){
                        sectionBar.setVisibility(View.VISIBLE);
                        cityListView.setVisibility(View.VISIBLE);
                        inputLayout.setVisibility(View.VISIBLE);
                        updateLocationState(false);
                        toggleCityPanel(false);
                    }else{
                        cityListView.setVisibility(View.GONE);
                        sectionBar.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.GONE);
                        startLocation();
                    }
                }
            }
        });
    }

    /**
     * Clears the search, records the city in history and saves it with its type before the result
     * is set and the activity finishes.
     */
    private void finishWithCity(WeatherManager.CityType cityType, String cityName) {
        Logger.info("SelectCityActivity", "选择城市完毕 cityType = " + cityType + ",cityName = "+cityName);
        presenter.clearSearch();
        presenter.addHistoryCity(cityName);
        presenter.saveCity(cityType,cityName);
        setChoiceResult(true);
        finish();
    }

    /**
     * Result code 1000 always carries "isChoiceCity": true after a selection, false from the back
     * button.
     */
    private void setChoiceResult(boolean isChoice){
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChoiceCity",isChoice);
        result.putExtras(bundle);
        setResult(1000,result);
    }

    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCityListLoaded(List<ChinaCityEntity> cityList) {
        // Stored even when null or empty, but only a non-empty list refreshes the screen.
        this.cityList = cityList;
        Logger.info("SelectCityActivity", " 获得城市列表成功，数量 =  " + (cityList != null ? cityList.size() : 0));
        if (this.cityList == null || this.cityList.size() == 0) {
            return;
        }
        refreshCityList(false, this.cityList);
    }

    @Override
    public void onSearchResult(List<ChinaCityEntity> cities) {
        Logger.info("SelectCityActivity", "搜索结果为: " + cities.size());
        refreshCityList(true,cities);
    }

    private TextView.OnClickListener curCityClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.info("SelectCityActivity", "点击定位城市tvCurCity， 内容  = " + curCityView.getText().toString());
            // Strips the auto_location prefix that showGpsCity adds. Empty text, the failure text,
            // the closed text or the placeholder text is ignored, so only a located city is submitted.
            String curCity = curCityView.getText().toString();
            curCity = curCity.replace(getString(R.string.auto_location), "");
            if (TextUtils.isEmpty(curCity)
                    || curCity.contains(getString(R.string.gps_location_fail))
                    || curCity.contains(getString(R.string.location_city))
                    || curCity.contains(getString(R.string.auto_location_closed))) {
                return;
            }
           finishWithCity(WeatherManager.CityType.GPS, curCity);
        }
    };

    /**
     * Stops the client on the first fix, so each startLocation call yields one result.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            stopLocation();
            final String gpsCity = bdLocation.getCity();
            Logger.info("SelectCityActivity", " locationChangeListener gpsCity = " + gpsCity);
            showGpsCity(gpsCity);
        }
    };


    /**
     * Waits 500 ms on the worker thread, then updates the views on the UI thread; when the handler
     * is null, as between onStop and onStart, the result is dropped.
     */
    private void showGpsCity(final String city) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        try {
                            if (!TextUtils.isEmpty(city)) {
                                // Drops the name's final character, e.g. a five-character city
                                // name shows as its first four characters after the auto_location
                                // prefix.
                                String lastChar = city.substring(0, city.length() - 1);
                                curCityView.setText(getString(R.string.auto_location) + lastChar);
                            } else {
                                // An empty city shows an error dialog, switches the location UI
                                // off, unchecks the toggle and shows the failure text, which a tap
                                // then ignores.
                                ConfirmFragment.showConfirm(getSupportFragmentManager(), "select",
                                        getString(R.string.location_error_msg), true,false);
                                updateLocationState(false);
                                relocationToggle.setChecked(false);
                                curCityView.setText(getString(R.string.auto_location_failed) + getString(R.string.choice_city_msg));
                            }
                        } catch (Exception e) {
                            Logger.error("SelectCityActivity",Log.getStackTraceString(e));
                        }
                    }
                });
            }
        }, 500);
    }


    /**
     * The client and its options are created once and reused; each call registers the listener and
     * starts a new request.
     */
    private void startLocation() {
        if (locationClient == null) {
            Logger.info("SelectCityActivity", " createLocationClient()");
            final LocationClientOption locationClientOption = new LocationClientOption();
            // 设置是否开启gps
            locationClientOption.setOpenGps(true);
            // 设置超时时间 3s
            locationClientOption.setTimeOut(3000);
            // Options: GPS on, 3000 ms timeout, high accuracy, gcj02 coordinates, and address type
            // "all" for address details such as the city read in locationListener.
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClientOption.setCoorType("gcj02");
            // 设置是否需要地址信息，默认不需要
            locationClientOption.setAddrType("all");
            locationClient = new LocationClient(getApplicationContext());
            locationClient.setLocOption(locationClientOption);
        }
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onLocationStateChanged(int locationState) {
    }



    /**
     * 平移动画
     */
    private void showLocationPanel() {
        // 从上方移入的动画
        float moveHeight = inputLayout.getMeasuredHeight();
        ObjectAnimator translationAnime = ObjectAnimator.ofFloat(inputLayout,
                "translationY", -1 * moveHeight, 0);
        ObjectAnimator alphaAnime = ObjectAnimator.ofFloat(inputLayout, "alpha", 0f, 1f);
        playShowAnimation(inputLayout, translationAnime, alphaAnime, animDuration);
    }

    private void showCityPanel() {
        // 从上方移入的动画
        float moveHeight = cityListLayout.getMeasuredHeight();
        ObjectAnimator translationAnime = ObjectAnimator.ofFloat(cityListLayout,
                "translationY", -1 * moveHeight, 0);
        ObjectAnimator alphaAnime = ObjectAnimator.ofFloat(cityListLayout, "alpha", 0f, 1f);
        playShowAnimation(cityListLayout, translationAnime, alphaAnime, animDuration);
    }


    private void hideLocationPanel() {
        hideViewAnimated(inputLayout);
    }

    private void hideCityPanel() {
        hideViewAnimated(cityListLayout);
    }


    /** 带动画的方式隐藏
     * @param view
     */
    private void hideViewAnimated(final View view) {
        // Reverse of the show animation: it slides up by its own height and fades out, and
        // playHideAnimation sets GONE when it ends.
        float moveHeight = view.getMeasuredHeight();
        ObjectAnimator translationAnime = ObjectAnimator.ofFloat(view, "translationY", 0, -1 * moveHeight);
        ObjectAnimator alphaAnime = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        playHideAnimation(view, alphaAnime, translationAnime, animDuration);
    }

    /**
     * 显示动画
     * @param valueAnime
     */
    private void playShowAnimation(final View view, ObjectAnimator valueAnime, ObjectAnimator alphaAnime, int duration) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the slide and fade can be seen.
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set to VISIBLE when the animation starts and again when it ends.
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animSet.playTogether(valueAnime,alphaAnime);
        animSet.setDuration(duration);
        animSet.start();
    }

    /**
     * 隐藏动画
     * @param alphaAnime
     * @param valueAnime
     */
    private void playHideAnimation(final View view, ObjectAnimator alphaAnime, ObjectAnimator valueAnime, int duration) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(final Animator animation) {
                // GONE is set only after the animation ends, so the view keeps its space while it
                // fades.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animSet.playTogether(alphaAnime,valueAnime);
        animSet.setDuration(duration);
        animSet.start();
    }

}
