/*
 * Shows a route map and a speed trace chart for a SportDetailData that arrives fully loaded as the
 * "data" extra, with the title taken from the "happenDate" extra. onCreate reads both extras
 * before building views, because the title bar and the map helper read detail; showDetail then
 * fills the summary, map and chart. Tapping a chart point posts that point's t value to
 * RouteMapHelper.updateCurrentPointMark. When laps exist, the right title button opens
 * RunningPaceCircleActivity with the same detail. Mode 9 shows speed in km/h, and other modes show
 * pace per km.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.PaceFormatter;
import com.yf.smart.weloopx.core.util.SpeedUtils;
import com.yf.smart.weloopx.module.base.helper.RouteMapHelper;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.DrawableUtils;
import com.yf.smart.weloopx.module.base.widget.FontUtils;
import com.yf.smart.weloopx.module.sport.model.SportDetailData;
import com.yf.smart.weloopx.module.sport.chart.OnPointClickListener;
import com.yf.smart.weloopx.module.sport.chart.Point;
import com.yf.smart.weloopx.module.sport.chart.TraceChartView;

public class RunningDetailTraceActivity extends BaseActivity {

    private AlphaImageView backButton;
    private TextView titleView;
    private AlphaTextView rightButton;

    private TraceChartView traceChart;
    private TextView distanceView;
    private TextView paceView;
    private TextView altitudeView;
    private MapView mapView;
    private BaiduMap baiduMap;

    SportDetailData detail;

    String dateText;

    RouteMapHelper mapHelper;


    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_running_detail_trace);
        dateText = getIntent().getStringExtra("happenDate");
        // detail must be set before initViews, because initTitleBar and initMap both dereference
        // it.
        detail = (SportDetailData) getIntent().getSerializableExtra("data");

        initViews();

        // The data is shown synchronously, since there is no presenter or loading step here.
        showDetail(detail);
    }

    @Override
    protected void onResume() {
        // The map's lifecycle follows the activity's.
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
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar();
        initMap();

        initSummaryViews();

        // The trace chart wraps the vgSpace view rather than being looked up as a view itself.
        traceChart = new TraceChartView(findViewById(R.id.vgSpace));
    }

    private void initSummaryViews() {
        ((ImageView) findViewById(R.id.ivLeftIcon)).setImageResource(R.drawable.ic_distance_black);
        ((ImageView) findViewById(R.id.ivMidIcon)).setImageResource(R.drawable.ic_pace_black);
        ((ImageView) findViewById(R.id.ivRightIcon)).setImageResource(R.drawable.ic_altitude_black);
        distanceView =  (TextView) findViewById(R.id.tvLeftValue);
        distanceView.setTextColor(ContextCompat.getColor(this, R.color.black));
        paceView = (TextView) findViewById(R.id.tvMidValue);
        paceView.setTextColor(ContextCompat.getColor(this, R.color.black));
        altitudeView = (TextView) findViewById(R.id.tvRightValue);
        altitudeView.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    private void initTitleBar() {
        RelativeLayout titleRoot = (RelativeLayout) findViewById(R.id.rlTitleRoot);
        titleRoot.setFitsSystemWindows(true);
        titleRoot.setBackgroundColor(Color.TRANSPARENT);


        findViewById(R.id.title_line).setVisibility(View.GONE);

        titleView = (TextView) titleRoot.findViewById(R.id.tvTitle);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(FontUtils.getTypeface(this, "fonts/dincond_bold.otf"));


        backButton = (AlphaImageView) titleRoot.findViewById(R.id.btnLeft);
        backButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.back, R.color.white));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);

        rightButton = (AlphaTextView) titleRoot.findViewById(R.id.tvRight);

        // The lap-detail button only appears when there is at least one lap. That is also the only
        // way this screen opens RunningPaceCircleActivity.
        if (detail.getPaceCircles() == null || detail.getPaceCircles().size() == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(R.string.sport_circle_pace_detail);
            rightButton.setTextColor(Color.WHITE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole detail object travels under the "runningDetail" key, which
                    // RunningPaceCircleActivity reads back.
                    startActivity(new Intent(RunningDetailTraceActivity.this, RunningPaceCircleActivity.class).putExtra("runningDetail", detail));
                }
            });
            rightButton.setVisibility(View.VISIBLE);
        }

        if (dateText != null)
            titleView.setText(dateText);
    }


    private void initMap() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.getMap().setTrafficEnabled(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // This helper also gets the handler and the mode from the summary, unlike
        // RunningDetailActivity, which passes only the entity mode.
        mapHelper = new RouteMapHelper(this, handler,detail.getSummary().getMode());
        mapHelper.attachMapView(mapView);
    }


    private void showDetail(SportDetailData detail) {
        showSummary();


        // A null list skips drawing, while an empty list is still passed to drawRoute.
        if (detail.getGpsPoints() != null) {
            mapHelper.drawRoute(detail.getGpsPoints());
        }

        // The time range and refresh are applied even without speed stats. Data, range and the
        // click listener are only set when speed stats exist.
        traceChart.setTimeRange(detail.getSummary().getStartTimestamp(), detail.getSummary().getEndTimestamp());
        if (detail.getSpeedStats() != null) {
            traceChart.setData(detail.getSpeedStats());
            traceChart.setRange(detail.getSpeedStats());
            traceChart.getSeries().setOnPointClickListener(new OnPointClickListener() {
                @Override
                public void onPointClisck(final Point point) {
                    // The marker update is posted, so it runs after the click handling returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mapHelper.updateCurrentPointMark(point.t);
                        }
                    });

                }
            });
        }
        traceChart.refresh();
    }

    private void showSummary() {
        String distanceStr = String.format("%.2f ", detail.getSummary().getDistance() / 1000f);
        distanceView.setText(distanceStr + "km");


        // A missing or zero average shows a placeholder that matches the mode's unit.
        if (detail.getSpeedStats() == null || detail.getSpeedStats().getAverage() == 0) {
            if (detail.getSummary().getMode() == 9) {
                paceView.setText("--km/h");
            } else {
                paceView.setText("--/km");
            }

        } else {

            if (detail.getSummary().getMode() == 9) {
                float averageSpeed = (3.6f) * detail.getSpeedStats().getAverage();
                paceView.setText(String.format("%.1f", averageSpeed) + "km/h");

            } else {

                int paceSpeed = (int) SpeedUtils.toPace(detail.getSpeedStats().getAverage());
                String paceSpeedStr = PaceFormatter.format(paceSpeed);
                paceView.setText(paceSpeedStr + "/km");
            }
        }

        // Without altitude stats, the altitude text keeps its layout default.
        if (detail.getAltitudeStats() != null) {
            altitudeView.setText(Math.round(detail.getAltitudeStats().getAverage()) + "m");
        }
    }

}
