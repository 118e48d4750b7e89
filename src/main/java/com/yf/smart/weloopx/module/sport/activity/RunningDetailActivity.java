/*
 * Shows the details of one recorded sport activity, which arrives as the "data" intent extra. A
 * RunningDetailPresenter built from that entity is asked for detail data one looper turn after the
 * views are set up, and hands the result back through showDetail. showDetail fills the summary
 * row, three charts, the route map and the lap list, then dismisses the loading dialog and reveals
 * the content. Mode 9 shows speeds in km/h, while every other mode shows pace per km. Sharing
 * sends either a capture of the content view or an asynchronous map snapshot, and onDestroy
 * cancels pending posts before releasing the presenter and the map.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.yf.lib.util.DateFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.PaceFormatter;
import com.yf.smart.weloopx.util.ViewBitmapUtils;
import com.yf.smart.weloopx.core.log.AppLog;
import com.yf.smart.weloopx.core.util.SpeedUtils;
import com.yf.smart.weloopx.core.model.entity.device.ActivityEntity;
import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;
import com.yf.smart.weloopx.module.base.dialog.ShareDialogHelper;
import com.yf.smart.weloopx.module.base.helper.RouteMapHelper;
import com.yf.smart.weloopx.module.base.helper.ShareHelper;
import com.yf.smart.weloopx.module.base.widget.DrawableUtils;
import com.yf.smart.weloopx.module.base.widget.FontUtils;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.adapter.PaceLapAdapter;
import com.yf.smart.weloopx.module.sport.model.SportDetailData;
import com.yf.smart.weloopx.module.sport.presenter.RunningDetailPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailListener;
import com.yf.smart.weloopx.module.sport.chart.ChartSeries;
import com.yf.smart.weloopx.module.sport.chart.SportChartView;

import java.util.ArrayList;
import java.util.List;

public class RunningDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener,ShareDialogHelper.ShareDialogListener, SportDetailListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;

    private OutstandingNumberTextView distanceView;
    private TextView durationView;
    private TextView leftValueView;
    private TextView midValueView;
    private TextView rightValueView;
    private ImageView rightIcon;
    private MapView mapView;
    private BaiduMap baiduMap;
    private RouteMapHelper mapHelper;
    private TextView noGpsTipView;
    private ImageView noGpsIconView;
    private View noGpsView;
    SportDetailData detail;
    RelativeLayout titleRoot;
    View summaryView;
    View contentView;
    LinearLayout shareBanner;


    SportChartView speedChart;
    SportChartView heartRateChart;
    SportChartView altitudeChart;
    ChartSeries altitudeSeries;
    List<PaceCircleEntity> paceCircles;
    PaceLapAdapter paceAdapter;
    RecyclerView paceList;
    OutstandingNumberTextView maxPaceView;
    OutstandingNumberTextView minPaceView;
    LinearLayout lapSummaryLayout;

    View chartContainer;

    ActivityEntity activityEntity;
    RunningDetailPresenter presenter;

    String dateText;
    private Handler handler = new Handler();

    ShareDialogHelper shareHelper;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map SDK is initialized before the layout that holds the MapView is inflated on the
        // next step.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_running_detail);

        // Every later step reads activityEntity, so the "data" extra must hold an ActivityEntity.
        activityEntity = (ActivityEntity) getIntent().getSerializableExtra("data");
        // dateText is built before initViews runs, because initTitleBar reads it to set the title.
        dateText = DateFormatter.format("yyyy-MM-dd HH:mm", activityEntity.getStartTimestamp());
        // The presenter gets this activity as its SportDetailListener, and its results come back
        // through showDetail.
        presenter = new RunningDetailPresenter(activityEntity, this);

        // The loading dialog stays up until showDetail dismisses it.
        showLoading(getString(R.string.load_me_fragment_dlg));

        initViews();
    }


    /**
     * Each init step only looks up and configures views, and the data request is posted last so
     * that every field is assigned before any result can arrive.
     */
    private void initViews() {

        initTitleBar();
        initMap();
        initSummaryViews();

        shareHelper = ShareDialogHelper.getInstance();

        chartContainer = findViewById(R.id.vChartContent);

        noGpsView = findViewById(R.id.vNoGpsWrap);
        noGpsTipView = (TextView) findViewById(R.id.tvNoGPSTip);
        noGpsIconView = (ImageView) findViewById(R.id.ivNoGPSTip);
        shareBanner = (LinearLayout) findViewById(R.id.layout_sport_share_banner);

        contentView = findViewById(R.id.vContent);
        // The content stays invisible until showDetail has filled it, so the user never sees empty
        // views.
        contentView.setVisibility(View.INVISIBLE);

        initChartsAndLaps();

        // Posting defers getDetail to a later turn of the main looper, after onCreate has
        // returned; onDestroy removes the post if it has not run yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                presenter.getDetail();
            }
        });
    }

    /**
     * altitudeSeries is fetched once here and filled later by showSpeedChart. The same paceCircles
     * list is passed to PaceLapAdapter, and showLapSummary clears and refills that list before
     * calling refresh.
     */
    private void initChartsAndLaps() {
        speedChart = (SportChartView) findViewById(R.id.speedChart);
        heartRateChart = (SportChartView) findViewById(R.id.heartRateChart);
        altitudeChart = (SportChartView) findViewById(R.id.altitudeChart);
        altitudeSeries = altitudeChart.getSeries();
        lapSummaryLayout = (LinearLayout) findViewById(R.id.vLapSummary);
        maxPaceView = (OutstandingNumberTextView) lapSummaryLayout.findViewById(R.id.tvMaxPace);
        minPaceView = (OutstandingNumberTextView) lapSummaryLayout.findViewById(R.id.tvMinPace);
        paceList = (RecyclerView) lapSummaryLayout.findViewById(R.id.rvPaceLap);
        paceList.setLayoutManager(new LinearLayoutManager(this));
        paceCircles = new ArrayList<>();
        paceAdapter = new PaceLapAdapter(paceCircles, activityEntity.getMode());
        paceList.setAdapter(paceAdapter);
    }

    private void initSummaryViews() {
        distanceView = (OutstandingNumberTextView) findViewById(R.id.tvTotalDistance);
        durationView = (TextView) findViewById(R.id.tvTotalDuration);
        summaryView = findViewById(R.id.vSummarize);
        leftValueView = (TextView) findViewById(R.id.tvLeftValue);
        midValueView = (TextView) findViewById(R.id.tvMidValue);
        rightValueView = (TextView) findViewById(R.id.tvRightValue);
        rightIcon = (ImageView) findViewById(R.id.ivRightIcon);
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.getMap().setTrafficEnabled(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // The no-op touch listener and the disabled gestures below leave the map as a static
        // picture of the route.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Touches on the map are ignored.
            }
        });
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        // The helper gets the activity mode and draws the route later through drawRoute.
        mapHelper = new RouteMapHelper(this, activityEntity.getMode());
        mapHelper.attachMapView(mapView);
    }


    private void initTitleBar() {
        titleRoot = (RelativeLayout) findViewById(R.id.rlTitleRoot);
        titleRoot.setFitsSystemWindows(true);
        titleRoot.setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.title_line).setVisibility(View.GONE);
        titleView = (TextView) titleRoot.findViewById(R.id.tvTitle);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(FontUtils.getTypeface(this, "fonts/dincond_bold.otf"));
        if (dateText != null)
            titleView.setText(dateText);

        backButton = (ImageView) titleRoot.findViewById(R.id.btnLeft);
        backButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.back, R.color.white));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backButton.setVisibility(View.VISIBLE);

        rightButton = (TextView) titleRoot.findViewById(R.id.tvRight);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setText(R.string.share);
        // The title-bar share button shares straight away with toTimeline false, without showing
        // the option dialog.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSportDetail(false);

            }
        });
        rightButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void showDetail(SportDetailData detail) {
        // A null result is ignored. So is a result that arrives after onDestroy, which nulls
        // mapView.
        if (detail == null || mapView == null) return;

        // The field is stored first, because showSummary reads this.detail rather than taking a
        // parameter.
        this.detail = detail;

        showSummary();
        showAltitudeChart(detail);
        showHeartRateChart(detail);
        showSpeedChart(detail);
        showGpsTrack(detail);
        showLapSummary(detail);

        dismissLoading();

        contentView.setVisibility(View.VISIBLE);
    }

    private void showLapSummary(SportDetailData detail) {
        // The lap section is hidden when the list is null or empty.
        if (detail.getPaceCircles() != null && detail.getPaceCircles().size() > 0) {
            lapSummaryLayout.setVisibility(View.VISIBLE);
            ViewGroup layoutLapSummary = (ViewGroup) lapSummaryLayout.findViewById(R.id.layout_lap_speed_summery);

            if (activityEntity.getMode() == 9) {
                ((TextView) layoutLapSummary.findViewById(R.id.tvTitle)).setText(getString(R.string.sport_circle_pace) + "km/h");

            } else {
                ((TextView) layoutLapSummary.findViewById(R.id.tvTitle)).setText(getString(R.string.sport_circle_pace) + "/km");
            }

            // sPS keeps the largest paceSpeed, starting from 0, and fPS keeps the smallest,
            // starting from 99999999. For example, laps of 300, 280 and 320 give sPS 320 and fPS
            // 280.
            int sPS = 0;
            int fPS = 99999999;
            for (PaceCircleEntity paceCircle : detail.getPaceCircles()) {
                if (paceCircle.getPaceSpeed() < fPS) {
                    fPS = paceCircle.getPaceSpeed();
                }
                if (paceCircle.getPaceSpeed() > sPS) {
                    sPS = paceCircle.getPaceSpeed();
                }
                AppLog.debug("RunningDetailActivity", "sPS= " + sPS + " fPS = " + fPS);
            }

            // In mode 9 both values are divided by 10 and shown with one decimal, so 320 becomes
            // "32.0". For pace modes the views are swapped: maxPaceView shows the smallest value
            // and minPaceView shows the largest.
            if (activityEntity.getMode() == 9) {
                maxPaceView.setText(String.format("%.1f", (sPS / 10.0f)));
                minPaceView.setText(String.format("%.1f", (fPS / 10.0f)));
            } else {
                maxPaceView.setText(PaceFormatter.format(fPS));
                minPaceView.setText(PaceFormatter.format(sPS));
            }

            // The list is refilled in place so the adapter that already holds it sees the new
            // laps.
            paceCircles.clear();
            paceCircles.addAll(detail.getPaceCircles());
            paceAdapter.refresh();
        } else {
            lapSummaryLayout.setVisibility(View.GONE);
        }
    }

    private void showSpeedChart(SportDetailData detail) {

        // Runs only when altitude stats have x data. The chart and series shown here are filled
        // from those stats.
        if (detail.getAltitudeStats() != null && detail.getAltitudeStats().getxData() != null && detail.getAltitudeStats().getxData().length > 0) {
            // Average and max are cast to int, which truncates them: 152.7 shows as "152".
            altitudeChart.setMode(0);
            altitudeChart.setAverage(""+(int)detail.getAltitudeStats().getAverage())
                    .setMax(""+(int)detail.getAltitudeStats().getMax())
                    .setTimeRange(detail.getSummary().getStartTimestamp(), detail.getSummary().getEndTimestamp())
                    .setData(detail.getAltitudeStats()).refresh();

            // The series kept from initChartsAndLaps gets the same altitude stats as its x values
            // and y data.
            altitudeSeries.setType(0);
            altitudeSeries.setData(detail.getAltitudeStats().getXValues(), detail.getAltitudeStats().getYData());
        }
    }

    /**
     * When there are no heart-rate x values, the chart is left untouched.
     */
    private void showHeartRateChart(SportDetailData detail) {
        if (detail.getHeartRateChartData() != null && detail.getHeartRateChartData().getxData() != null && detail.getHeartRateChartData().getxData().length > 0) {
            heartRateChart.setMode(0);
            heartRateChart.setAverage("" + (int)detail.getHeartRateChartData().getAverage())
                                    .setMax(""+(int)detail.getHeartRateChartData().getMax())
                                    .setTimeRange(detail.getSummary().getStartTimestamp(), detail.getSummary().getEndTimestamp())
                                    .setData(detail.getHeartRateChartData()).refresh();
        }


    }

    /**
     * This method fills speedChart from the speed stats, and only when those stats have x data.
     */
    private void showAltitudeChart(SportDetailData detail) {

        if(detail.getSpeedStats()!=null&&detail.getSpeedStats().getxData()!=null && detail.getSpeedStats().getxData().length>0){
            speedChart.setMode(0);
            String averageSpeedStr;
            String maxSpeedStr;

            // In mode 9 the average and max are multiplied by 3.6 for a km/h label: 5.0 gives
            // "18.0". Other modes convert each value with SpeedUtils.toPace and format it with
            // PaceFormatter.
            if (activityEntity.getMode() == 9) {
                averageSpeedStr = String.format("%.1f",detail.getSpeedStats().getAverage() *3.6);
                maxSpeedStr = String.format("%.1f",detail.getSpeedStats().getMax()*3.6);

            } else {
                int feserPaceSpeed = (int) SpeedUtils.toPace(detail.getSpeedStats().getAverage());
                int sloserPaceSpeed = (int) SpeedUtils.toPace(detail.getSpeedStats().getMax());

                averageSpeedStr = PaceFormatter.format(feserPaceSpeed);
                maxSpeedStr = PaceFormatter.format(sloserPaceSpeed);
            }

            speedChart.setAverage(averageSpeedStr)
                    .setMax(maxSpeedStr)
                    .setTimeRange(detail.getSummary().getStartTimestamp(), detail.getSummary().getEndTimestamp())
                    .setData(detail.getSpeedStats());

            // The chart's range comes from the altitude stats, not the speed stats.
            speedChart.setRange(detail.getAltitudeStats()).refresh();
        }
    }

    private void showGpsTrack(SportDetailData detail) {
        // With no GPS points the map is set to GONE, and shareSportDetail checks exactly that to
        // choose its capture path. Only mode 9 swaps in the riding tip text and icon; other modes
        // keep the layout's defaults.
        if (detail.getGpsPoints() == null || detail.getGpsPoints().size() <= 0) {
            if (activityEntity.getMode() == 9) {
                noGpsTipView.setText(R.string.riding_gps_tip);
                noGpsIconView.setImageResource(R.drawable.riding_no_gps_data);
            }
            noGpsView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        } else {
            noGpsView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            mapHelper.drawRoute(detail.getGpsPoints());
        }
    }

    private void showSummary() {
        // The distance is divided by 1000 and shown with two decimals: 5234 gives "5.23 km".
        String distanceStr = String.format("%.2f ", detail.getSummary().getDistance() / 1000f);
        distanceView.setContent(distanceStr + "km");

        durationView.setText(DateFormatter.format((long) detail.getSummary().getDuration()));

        // The calorie value is scaled down by 1000 before the kcal label is added.
        String calorieStr = String.valueOf(Math.round(detail.getSummary().getCalorie() / 1000));
        leftValueView.setText(calorieStr + "kcal");


        // A missing or zero average speed shows "--/km" in every mode, including mode 9.
        if (detail.getSpeedStats() == null || detail.getSpeedStats().getAverage() == 0) {
            midValueView.setText("--/km");
        } else {
            if (activityEntity.getMode() == 9) {
                float averageSpeed = (3.6f) * detail.getSpeedStats().getAverage();
                midValueView.setText(String.format("%.1f", averageSpeed) + "km/h");
            } else {

                int paceSpeed = (int) SpeedUtils.toPace(detail.getSpeedStats().getAverage());
                String paceSpeedStr = PaceFormatter.format(paceSpeed);


                midValueView.setText(paceSpeedStr + "/km");
            }

        }

        // Altitude takes priority over heart rate whenever altitude stats exist. The icon is only
        // changed in this branch, so the other two branches keep the layout's icon.
        if (detail.getAltitudeStats() != null) {
            rightIcon.setImageResource(R.drawable.ic_altitude_white);
            rightValueView.setText(Math.round(detail.getAltitudeStats().getAverage()) + "m");
        } else if (detail.getHeartRateStats() != null && detail.getHeartRateStats().getAverage() != 0) {
            rightValueView.setText((int) detail.getHeartRateStats().getAverage() + "bpm");
        } else {
            rightValueView.setText("--bpm");
        }
    }


    @Override
    public void scrollToPaceCircle(final int index) {
        // The scroll is delayed 500 ms. It places the target lap a third of the list's height
        // below the top.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LinearLayoutManager lm = (LinearLayoutManager) paceList.getLayoutManager();
                lm.scrollToPositionWithOffset(index, paceList.getHeight() / 3);
            }
        }, 500);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onShareOptionSelected(int which) {
        // Option 1 shares to the timeline and option 2 does not; any other value does nothing.
        if (which == 1) {
            shareSportDetail(true);
        } else if (which == 2) {
            shareSportDetail(false);
        }
    }

    @Override
    protected void onResume() {
        // The MapView lifecycle calls are forwarded alongside the activity's.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first, so neither getDetail nor a lap scroll runs after the
        // presenter is released. Nulling mapView makes any late showDetail return early.
        handler.removeCallbacksAndMessages(null);
        presenter.release();
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }


    private void shareSportDetail(final boolean toTimeline) {
        // Without a map, the content view is captured synchronously and shared with type 2. With a
        // map, a snapshot is taken asynchronously and shared with type 1.
        if (mapView.getVisibility() == View.GONE) {

            Bitmap bmp = ViewBitmapUtils.captureView(contentView);
            ShareHelper.share(this, bmp, toTimeline, 2);

        } else {

            View bannerView = (LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sport_share_banner, null));

            // Any earlier banner is removed first, so repeated shares do not stack banners.
            if (shareBanner.getChildCount() > 0) {
                shareBanner.removeAllViews();
            }
            shareBanner.addView(bannerView);

            showLoading(getString(R.string.load_me_fragment_dlg));
            onLoadingShown();

            // The snapshot arrives through a callback, which dismisses the loading dialog before
            // passing the bitmap on.
            baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    dismissLoading();

                    shareBitmap(bitmap, toTimeline);

                }
            });
        }

    }

    private void shareBitmap(final Bitmap bitmap, final boolean toTimeline) {
        // The share is posted to the handler created with the activity, so ShareHelper.share runs
        // on the main looper whichever thread delivers the snapshot.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareHelper.share(RunningDetailActivity.this, bitmap, toTimeline, 1);
            }
        });
    }
    private void onLoadingShown() {
        showLoading();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
