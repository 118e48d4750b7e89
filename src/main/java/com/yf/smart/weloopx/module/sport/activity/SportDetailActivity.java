/*
 * Shows one recorded workout as a row of swipeable pages, chosen by the workout's mode, and saves
 * or shares snapshots of those pages as images. onCreate wraps the ActivityEntity from the intent
 * in a SportRecord, styles the header from its mode and start time, and asks SportDetailPresenter
 * to load data. setSportEntity then builds the tab titles and the fragment list in matching order,
 * attaches them to the pager, and posts UpdateFragmentEvent with the loaded record. A share or
 * save choice stores shareType first, because a storage permission request or a map snapshot can
 * make the action finish later in onRequestResult or onSnapshotReady. The three response callbacks
 * close the sharing dialog on the UI thread and post LocusSnapshotMapEvent(false).
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.sport.adapter.SportPagerAdapter;
import com.yf.smart.weloopx.module.sport.fragment.AnaerobicFragment;
import com.yf.smart.weloopx.module.sport.fragment.ChartFragment;
import com.yf.smart.weloopx.module.sport.fragment.DetailFragment;
import com.yf.smart.weloopx.module.sport.fragment.HeartRateFragment;
import com.yf.smart.weloopx.module.sport.fragment.LocusFragment;
import com.yf.smart.weloopx.module.sport.fragment.PaceSpeedFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimFragment;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.presenter.ShareCallback;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailPresenter;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.BottomShareDialog;
import com.yf.smart.weloopx.module.sport.widget.LoadingDialog;
import com.yf.smart.weloopx.module.sport.widget.SportViewPager;
import com.yf.smart.weloopx.util.ChartBuilder;
import com.yf.smart.weloopx.util.PermissionUtil;
import com.yf.smart.weloopx.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportDetailActivity extends BaseActivity implements View.OnClickListener, SportDetailView , ShareCallback {

    private final static String TAG = SportDetailActivity.class.getSimpleName();

    private LoadingDialog loadingDialog;

    /**
     * Starts as a wrapper around the intent's entity and is replaced by setSportEntity; every mode
     * check, image file name and locus test reads from whichever record was set last.
     */
    private SportRecord sportEntity;

    private SportDetailPresenter presenter;

    private SportViewPager viewPager;
    private TabLayout tabLayout;

    private View titleBar;

    private ImageView shareButton;

    private LayoutInflater layoutInflater;
    private View contentView;

    /**
     * Each page fragment has its own field so save and share can read its snapshot. initFragments
     * sets a field only for modes that include that page, so it stays null otherwise: swimFragment
     * is set only for mode 10, and chartFragment is never set for mode 12.
     */
    private LocusFragment locusFragment;
    private DetailFragment detailFragment;
    private PaceSpeedFragment paceSpeedFragment;
    private SwimFragment swimFragment;
    private ChartFragment chartFragment;
    private AnaerobicFragment anaerobicFragment;
    private HeartRateFragment heartRateFragment;

    /**
     * The action may finish later, after the permission request returns to onRequestResult or
     * after the map snapshot reaches onSnapshotReady, so the choice is kept here. It is 0 until
     * the first choice, and 0 matches no case in either switch.
     */
    private int shareType;//分享类型
    /**
     * These are compile-time constants, which lets them serve as case labels in the switches on
     * shareType.
     */
    private final int saveType=1;//保存到sd卡
    private final int wechatType=2;//好友
    private final int wechatFriendType=3;//朋友圈


    private SportPagerAdapter pagerAdapter;
    /**
     * The pager shows pages in this order; initFragments rebuilds the list, and it must line up
     * one to one with tabTitles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Holds string ids, filled by initTabTitles. createTabView indexes it by tab position, so it
     * needs at least as many entries as there are fragments.
     */
    private int[] tabTitles = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);

        // The record comes in as the serializable "data" extra. Without it there is nothing to
        // show, so the activity logs, finishes and returns before it registers on the bus or
        // creates the presenter.
        ActivityEntity entity = (ActivityEntity) getIntent().getSerializableExtra("data");
        if (entity == null) {
            Logger.error(TAG, "input ActivityEntity is null");
            finish();
            return;
        }

        // Must be set before bindViews, which reads the mode and the start time from it.
        sportEntity = new SportRecord();
        sportEntity.setActivityEntity(entity);

        // Paired with the unregister in onDestroy.
        EventBus.getInstance().register(this);

        bindViews();

        // The base activity's loading view covers the first load; it is separate from
        // loadingDialog, which save and share use.
        setLoadingTip(getString(R.string.load_me_fragment_dlg));
        showLoading();
        // onDestroy checks presenter for null because the early return above can finish the
        // activity before the presenter exists.
        presenter = new SportDetailPresenter(getApplicationContext(), this, sportEntity.getActivityEntity());
        presenter.loadData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgShare:
                //share
                showShareDialog();
                break;
        }
    }

    /**
     * get stored sport entity
     *
     * @return sport entity
     */
    @Override
    public SportRecord getSportEntity() {
        return sportEntity;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both indicators are closed, since either one can still be open when the activity goes
        // away.
        dismissLoading();
        dismissLoading2();
        EventBus.getInstance().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showError2(int errCode) {
        Logger.warn(TAG, "showError(), errCode = " + errCode);
        // The error code is formatted into the net_unused string. The toast uses the application
        // context, so it stays visible after finish below closes this activity.
        Toast tipToast = Toast.makeText(WeLoopApplication.getAppContext(), String.format(getString(R.string.net_unused), errCode), Toast.LENGTH_SHORT);
        tipToast.show();
        finish();
    }

    @Override
    public void hideProgress() {
        // Dialogs must be touched on the UI thread, so the work is posted there; this lets the
        // method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                dismissLoading2();
            }
        });
    }

    @Override
    public void setSportEntity(SportRecord entity) {
        sportEntity = entity;

        // Tabs and fragments are built only now, because the page set depends on the mode and the
        // locus list of the loaded record.
        setupTabs();

        // bindViews kept the content invisible until this point.
        contentView.setVisibility(View.VISIBLE);

        dismissLoading();

        //update child fragment's data
        EventBus.getInstance().post(new UpdateFragmentEvent(entity));

        // bindViews made the share button unclickable, so saving or sharing cannot start before
        // the pages exist.
        shareButton.setClickable(true);
    }

    /**
     * 设置标签
     */
    private void initTabTitles(){

        // For mode 9 with a non-empty locus list the titles are locus, detail, pace, chart,
        // matching the four fragments initFragments adds in the same order. Any change to a branch
        // here needs the same change there.
        int mode=sportEntity.getActivityEntity().getMode();

        if (mode==10) {//仅仅游泳模式，显示：每圈，详细，图表
            tabTitles = new int[]{
                    R.string.sport_detail,
                    R.string.sport_lap,
                    R.string.sport_chart
            };
        }else if(mode==12){//无氧运动，包括：详细，无氧动作，心率
            tabTitles = new int[]{
                    R.string.sport_detail,
                    R.string.anaerobic_action,
                    R.string.heart_rate
            };
        }else if((mode==4) || (mode==8) || (mode==9)){
            // initFragments checks hasLocusData again. setupTabs calls the two methods back to
            // back on the same list, so the title count and the page count agree.
            if(hasLocusData()) {//跑步，骑车数据若有坐标，有轨迹，配速，图表
                tabTitles = new int[]{
                        R.string.sport_locus,
                        R.string.sport_detail,
                        R.string.sport_circle_pace,
                        R.string.sport_chart
                };
            }else{//无轨迹数据，显示：详细，配速，图表
                tabTitles = new int[]{
                        R.string.sport_detail,
                        R.string.sport_circle_pace,
                        R.string.sport_chart
                };
            }
        }else{//其它运动，显示：详细，图表
            tabTitles = new int[]{
                    R.string.sport_detail,
                    R.string.sport_chart
            };
        }
    }

    private void initFragments(){
        // Cleared first, so a second setSportEntity call rebuilds the list instead of adding to
        // it.
        fragments.clear();
        int mode=sportEntity.getActivityEntity().getMode();
        //locus fragment
        if ((mode == 9) || (mode == 4)
                || (mode == 8) ) {
            // Without points the locus page is left out, and the detail page becomes page 0.
            if(hasLocusData()){
                locusFragment = LocusFragment.newInstance();
                locusFragment.setSnapshotListener(this);
                fragments.add(locusFragment);
            }
        }

        //detail fragment
        detailFragment = DetailFragment.newInstance();
        // Every mode gets the detail page. Each mode also ends with a chart or heart-rate page, so
        // the list always has at least two pages, which setupViewPager relies on when it selects
        // page 1.
        fragments.add(detailFragment);

        //每圈
        if(mode==10){
            swimFragment=SwimFragment.newInstance();

            fragments.add(swimFragment);
        }
        //配速
        if ((mode == 9) || (mode == 4)
                || (mode == 8) ) {
            paceSpeedFragment = PaceSpeedFragment.newInstance();
            fragments.add(paceSpeedFragment);
        }
        //无氧动作
        if (mode == 12) {
            anaerobicFragment = AnaerobicFragment.newInstance();
            fragments.add(anaerobicFragment);
        }
        //无氧：心率，其它：图表
        if (mode == 12) {
            // Mode 12 ends with a heart-rate page instead of a chart.
            heartRateFragment = HeartRateFragment.newInstance();
            fragments.add(heartRateFragment);
        } else {
            //图表
            chartFragment = ChartFragment.newInstance();
            fragments.add(chartFragment);
        }
    }

    /**
     * 是否存在坐标数据
     * @return true存在，false不存在
     */
    private boolean hasLocusData(){
        // A null list and an empty list both count as no locus data.
        return (sportEntity.getLocusList() != null) && sportEntity.getLocusList().size() > 0;
    }

    /**
     * Uses the same mode grouping as the indicator color in bindViews, so a selected title matches
     * the indicator. Any mode not listed, including 12, gets the anaerobic color.
     */
    private int getSportColor(){
        int mode = sportEntity.getActivityEntity().getMode();
        if (mode == 9) {//骑车
            return getResources().getColor(R.color.riding_item_title);
        } else if (mode == 4 || mode == 8) {//跑步
            return getResources().getColor(R.color.running_item_title);
        } else if (mode == 10) {
            return getResources().getColor(R.color.swimming_item_title);
        }else {
            return getResources().getColor(R.color.anaerobic_item_title);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new SportPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Creates one tab per adapter page; the loop below then gives each tab a custom view
        // titled from tabTitles.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }

        // This listener is added after setupWithViewPager has already selected tab 0, so it misses
        // that first selection; the setCurrentItem calls at the end make up for it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setTextColor(getSportColor());
                }

                updateShareButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With n pages the limit is n - 1, so 4 pages give 3. Every page then stays created
        // whichever page is shown, and saveAllPictures reads snapshots from all pages, not only
        // the visible one.
        if (fragments != null && fragments.size() > 1) {
            viewPager.setOffscreenPageLimit(fragments.size() - 1);//must set offset
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // SportViewPager is told not to scroll on the locus page and on the chart page of
                // a swim workout, and to scroll on every other page.
                if (pagerAdapter.getItem(i) instanceof LocusFragment) {
                    viewPager.setCanScroll(false);
                } else if (isSwimChart(pagerAdapter.getItem(i))) {
                    viewPager.setCanScroll(false);
                } else {
                    viewPager.setCanScroll(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Selecting page 0 directly would report no change, because 0 is already current. Moving
        // to page 1 and back makes the pager and tabs report a real change, so onPageSelected sets
        // the scroll flag for the first page (false when it is the locus page) and onTabSelected
        // colors its title. Page 1 always exists.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    private void updateShareButton(int position){
        // Only climb-mode workouts change the share button by tab; all others keep the state that
        // setSportEntity gave it.
        if (!ChartBuilder.isClimbMode(sportEntity.getActivityEntity())) return;

        // In climb mode the button is hidden and unclickable on the page at position 2, and any
        // other tab restores it.
        if(sportEntity != null && position == 2){
            shareButton.setVisibility(View.GONE);
            shareButton.setClickable(false);
        }else {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setClickable(true);
        }
    }

    private boolean isSwimChart(Fragment fragment){
        // A swim chart is told apart by mode, because ChartFragment is also the last page for
        // other modes.
        return sportEntity.getActivityEntity().getMode() == 10 && fragment instanceof ChartFragment;
    }

    /**
     * 设置标签页面
     */
    private void setupTabs() {
        // Order matters: tabTitles and fragments must both exist before setupViewPager builds the
        // tab views.
        initTabTitles();
        initFragments();
        setupViewPager();
    }

    private void bindViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.imgShare);
        //先不显示
        shareButton.setClickable(false);
        shareButton.setOnClickListener(this);

        titleBar = findViewById(R.id.llTitle);

        TextView tvTime = (TextView) findViewById(R.id.tvDateTime);
        // The start time is stored in seconds; formatTime takes milliseconds.
        tvTime.setText(DateUtils.formatTime("yyyy-MM-dd HH:mm", sportEntity.getActivityEntity().getStartTimestampInSecond() * 1000L));

        layoutInflater = LayoutInflater.from(this);

        viewPager = (SportViewPager) findViewById(R.id.contentPanel);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        ImageView imgSportType = (ImageView) findViewById(R.id.imgSportType);
        // The mode picks the header's indicator color, icon and title background: 9, 10, and 4 or
        // 8 each have their own style, and any other mode gets the anaerobic style.
        int mode = sportEntity.getActivityEntity().getMode();
        if (mode == 9) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.riding_item_title));
            imgSportType.setImageResource(R.drawable.bicycle);
            titleBar.setBackgroundResource(R.drawable.shape_round_corner_yellow);
        } else if (mode == 10) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.swimming_item_title));
            imgSportType.setImageResource(R.drawable.swimicon);
            titleBar.setBackgroundResource(R.drawable.shape_round_corner_blue);
        } else if (mode == 4 || mode == 8) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.running_item_title));
            imgSportType.setImageResource(R.drawable.runicon);
            titleBar.setBackgroundResource(R.drawable.shape_round_corner_green);
        } else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.anaerobic_item_title));
            imgSportType.setImageResource(R.drawable.anaerobicicon);
            titleBar.setBackgroundResource(R.drawable.shape_round_corner_5d88f9);
        }

        // Hidden until setSportEntity shows it after the data loads.
        contentView = findViewById(R.id.vContent);
        contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * 创建标签头
     * @param position 位置
     * @return 标签视图
     */
    private View createTabView(int position) {
        // Inflated without a parent, since setCustomView attaches it to the tab; position must be
        // below tabTitles.length.
        View view = layoutInflater.inflate(R.layout.item_tablayout_detail, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(tabTitles[position]);
        return view;
    }

    private void showShareDialog(){
        // Each choice shows loadingDialog and stores shareType, then goes ahead or, without
        // storage permission, closes the dialog and asks for permission with request code 3 so
        // that onRequestResult can resume the same action.
        BottomShareDialog.create(this,new BottomShareDialog.ShareListener(){

            @Override
            public void onWechatClick() {
                Logger.debug(TAG, "onShareWechat");
                showLoadingDialog(getString(R.string.sharing));
                //微信好友分享
                shareType = wechatType;

                //如果没有保存sd卡权限
                if(!PermissionUtil.hasPermission(SportDetailActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE")){
                    dismissLoading2();
                    PermissionUtil.requestPermissions(3, SportDetailActivity.this);
                }else{
                    shareCurrentToWechat();
                }
            }

            @Override
            public void onWechatCircleClick() {
                Logger.debug(TAG, "onShareWechatFriend");
                showLoadingDialog(getString(R.string.sharing));
                //微信朋友圈分享
                shareType = wechatFriendType;

                //如果没有保存sd卡权限
                if(!PermissionUtil.hasPermission(SportDetailActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE")){
                    dismissLoading2();
                    PermissionUtil.requestPermissions(3, SportDetailActivity.this);
                }else{
                    shareCurrentToWechatFriend();
                }
            }

            @Override
            public void onSaveClick() {
                Logger.debug(TAG, "onSave");
                showLoadingDialog(getString(R.string.update_and_saving_pictures));
                shareType = saveType;
                //如果没有保存sd卡权限
                if(!PermissionUtil.hasPermission(SportDetailActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE")){
                    dismissLoading2();
                    PermissionUtil.requestPermissions(3, SportDetailActivity.this);
                }else{
                    if(sportEntity != null && locusFragment != null){
                        // When the locus page exists, saving waits for the map snapshot.
                        // onSnapshotReady then calls saveAllPictures.
                        EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
                    }else {
                        saveAllPictures();
                    }
                }
            }
        }).build().show();
    }

    @Override
    public void onRequestResult(int requestCode, int permissionResult) {
        // Code 3 is the storage request made from the share dialog. The stored shareType decides
        // which action restarts, and the dialog is shown again because it was closed before the
        // request.
        if(requestCode == 3){
            //续上刚才的动作
            switch (shareType){
                case saveType:
                    showLoadingDialog(getString(R.string.update_and_saving_pictures));
                    if(sportEntity != null && locusFragment != null){
                        EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
                    }else {
                        saveAllPictures();
                    }
                    break;
                case wechatType:
                    showLoadingDialog(getString(R.string.sharing));
                    shareCurrentToWechat();
                    break;
                case wechatFriendType:
                    showLoadingDialog(getString(R.string.sharing));
                    shareCurrentToWechatFriend();
                    break;

            }
        }
    }

    private void saveAllPictures(){
        // Keys are file names built from the end time in seconds plus a page suffix; an end time
        // of 1234 gives "1234chart.jpg". A page whose snapshot is null is left out, so the map can
        // be empty.
        Map<String,Bitmap> bitmapHashMap=new HashMap<>();
        if(sportEntity != null && sportEntity.getLocusList() != null && locusFragment != null && locusFragment.getLocusSnapshot() != null)
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond()+"locus.jpg",locusFragment.getLocusSnapshot());

        // In mode 10 the swim snapshot is added when there is one; otherwise the pace snapshot is
        // added if it exists, so at most one of the two goes in.
        if(sportEntity != null && sportEntity.getActivityEntity().getMode()==10
                && swimFragment!=null && swimFragment.getSnapshot()!=null) {//游泳
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond() + "swim.jpg", swimFragment.getSnapshot());
        }else if(paceSpeedFragment != null && paceSpeedFragment.getSnapshot() != null){
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond()+"paceSpeed.jpg",paceSpeedFragment.getSnapshot());
        }
        if(detailFragment != null && detailFragment.getSnapshot() != null)
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond()+"detial.jpg",detailFragment.getSnapshot());
        if(chartFragment != null && chartFragment.getSnapshot() != null)
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond()+"chart.jpg",chartFragment.getSnapshot());
        if(anaerobicFragment != null && anaerobicFragment.getSnapshot() != null){
            bitmapHashMap.put(sportEntity.getActivityEntity().getEndTimestampInSecond()+"anaerobic_actions.jpg",anaerobicFragment.getSnapshot());
        }
        // The title bar view is handed over together with the page images.
        presenter.savePictures(titleBar,bitmapHashMap);
    }

    private void shareCurrentToWechat(){
        // Shares only the page now shown. The pager index maps straight into fragments because the
        // adapter was built from that list.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof LocusFragment) {
            // The locus image needs a fresh map snapshot, so onSnapshotReady finishes the share
            // instead of this method.
            EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
        }else if(fragment instanceof DetailFragment){
            presenter.shareToWechat(titleBar,detailFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"detial.jpg");
        }else if(fragment instanceof PaceSpeedFragment){
            presenter.shareToWechat(titleBar,paceSpeedFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"paceSpeed.jpg");
        }else if(fragment instanceof ChartFragment){
            presenter.shareToWechat(titleBar,chartFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"chart.jpg");
        }else if(fragment instanceof SwimFragment){
            presenter.shareToWechat(titleBar,swimFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"swim.jpg");
        }else if(fragment instanceof AnaerobicFragment){
            presenter.shareToWechat(titleBar,anaerobicFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"anaerobic_actions.jpg");
        }else{
            // Only the mode-12 heart-rate page reaches this branch; it has no image to share, so
            // the method just closes the dialog.
            dismissLoading2();
        }
    }

    private void shareCurrentToWechatFriend(){
        // Uses the same page dispatch as shareCurrentToWechat, but sends through
        // shareToWechatFriend.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof LocusFragment) {
            EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
        }else if(fragment instanceof DetailFragment){
            presenter.shareToWechatFriend(titleBar,detailFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"detial.jpg");
        }else if(fragment instanceof PaceSpeedFragment){
            presenter.shareToWechatFriend(titleBar,paceSpeedFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"paceSpeed.jpg");
        }else if(fragment instanceof ChartFragment){
            presenter.shareToWechatFriend(titleBar,chartFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"chart.jpg");
        }else if(fragment instanceof SwimFragment){
            presenter.shareToWechatFriend(titleBar,swimFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"swim.jpg");
        }else if(fragment instanceof AnaerobicFragment){
            presenter.shareToWechatFriend(titleBar,anaerobicFragment.getSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"anaerobic_actions.jpg");
        }else{
            dismissLoading2();
        }
    }

    private void showLoadingDialog(String text){
        // One dialog is created on first use and reused afterwards. Its message is reset on every
        // call, so the save and share texts can alternate on the same instance.
        if(loadingDialog==null) {
            loadingDialog = new LoadingDialog(this,text);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    private void dismissLoading2(){
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSnapshotReady() {
        // Finishes the save or share that posted LocusSnapshotMapEvent(true). The stored shareType
        // decides whether the locus image joins the full save or is shared alone.
        switch (shareType){
            case saveType:
                saveAllPictures();
                break;
            case wechatType:
                // Only the share paths that found a LocusFragment on screen posted the snapshot
                // request, so locusFragment is set here.
                presenter.shareToWechat(titleBar,locusFragment.getLocusSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"locus.jpg");
                break;
            case wechatFriendType:
                presenter.shareToWechatFriend(titleBar,locusFragment.getLocusSnapshot(),sportEntity.getActivityEntity().getEndTimestampInSecond()+"locus.jpg");
                break;

        }
    }

    @Override
    public void onShareWechatResponse(final int result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Undoes the LocusSnapshotMapEvent(true) sent to request a snapshot; it is posted
                // even when no snapshot was requested.
                EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
                Logger.debug(TAG, "shareWechatResponse" + result);

                dismissLoading2();
            }
        });
    }

    @Override
    public void onShareWechatFriendResponse(final int result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
                Logger.debug(TAG, "shareWechatFriendResponse" + result);
                dismissLoading2();
            }
        });
    }

    @Override
    public void onDownAllResponse(final int result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same clean-up as the share responses, followed by a toast that reports the save
                // result.
                EventBus.getInstance().post(new LocusSnapshotMapEvent(false));
                Logger.debug(TAG, "downAllResponse" + result);

                dismissLoading2();

                // A result of 0 counts as saved; any other value shows the failure message.
                if (result==0){//保存成功
                    ToastUtil.showToastThrottled(SportDetailActivity.this, R.string.save_success);
                }else{
                    ToastUtil.showToastThrottled(SportDetailActivity.this, R.string.save_fail);
                }
            }
        });
    }
}
