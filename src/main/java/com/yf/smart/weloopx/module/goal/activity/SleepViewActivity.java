/*
 * Sleep detail screen built on BaseActivity: it reads the ActivityEntity extra and shows the
 * graded sleep level, the total duration and the deep, light and awake percentages, and it draws
 * the sleep stages as a curve labelled with the start and end times. onCreate looks up the views
 * and sets the back and tip-dialog clicks, then fills all values once; nothing updates them later.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.ChartBuilder;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.goal.util.SleepScore;
import com.yf.smart.weloopx.module.goal.util.SleepScore.SleepLevel;
import com.yf.smart.weloopx.module.goal.tip.SleepTipBuilder;
import com.yf.smart.weloopx.module.goal.widget.SleepCurveView;

public class SleepViewActivity extends BaseActivity {

    private ActivityEntity entity;

    private SleepLevel sleepRecord;

    private SleepCurveView curveView;

    private OutstandingNumberTextView touchValueView;

    private TextView totalValueView, deepValueView, lightValueView, awakeValueView;

    private View totalWrapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sleep_view);
        // Required: showData dereferences it without a check.
        entity = (ActivityEntity) getIntent().getSerializableExtra("DATA_ENTITY");
        // initViews finds the views and sets the listeners; showData fills in the data. The
        // views must be found first.
        initViews();
        showData();
    }

    private void initViews() {
        AlphaImageView leftButton = (AlphaImageView) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftButton.setImageResource(R.drawable.back_black);
        leftButton.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.sleep_monitor);
        curveView = (SleepCurveView) findViewById(R.id.sleepCurveView);
        touchValueView = (OutstandingNumberTextView) findViewById(R.id.tvTouchValue);
        totalValueView = (TextView) findViewById(R.id.tvTotalValue);
        deepValueView = (TextView) findViewById(R.id.tvDeepSleepValue);
        lightValueView = (TextView) findViewById(R.id.tvLightValue);
        awakeValueView = (TextView) findViewById(R.id.tvAwakeValue);
        totalWrapView = findViewById(R.id.vTotalWrap);
        totalWrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sleepRecord is set by showData, which runs in onCreate before any tap can
                // arrive.
                UiUtils.showDialog(SleepTipBuilder.build(SleepScore.getTipType(SleepViewActivity.this, sleepRecord)),
                        getSupportFragmentManager(), "SleepTipFragment");
            }
        });
    }

    private void showData() {
        sleepRecord = SleepScore.getSleepLevel(entity);
        touchValueView.setText(SleepScore.getLevelText(this, sleepRecord));
        totalValueView.setText(ChartBuilder.formatDuration(entity.getDurationInSecond()));
        // Awake is the remainder, so the three values add up to 100. Example: deep 6000 s of 24000
        // s gives 25, light 15300 s gives round(63.75) = 64, awake gives 11.
        long dsRate = Math.round((entity.getDsTimesInSecond() * 100d) / entity.getDurationInSecond());
        long lsRate = Math.round((entity.getLsTimesInSecond() * 100d) / entity.getDurationInSecond());
        long wsRate = 100l - dsRate - lsRate;
        Logger.log("SleepViewActivity", "dsRate=" + dsRate + " lsRate=" + lsRate + " wakeRate=" + wsRate);
        deepValueView.setText(String.valueOf(dsRate) + "%");
        lightValueView.setText(String.valueOf(lsRate) + "%");
        awakeValueView.setText(String.valueOf(wsRate) + "%");
        // With an empty graph string the curve is left with whatever setup it already has.
        if (!TextUtils.isEmpty(entity.getGraphValue())) {
            // Minutes rounded up: 7170 s gives (7170 + 59) / 60 = 120.
            int maxX = (int) ((entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond() + 59) / 60);
            //根据总分钟数设置睡眠X最大值
            curveView.setMaxX(maxX);
            String startTime = ChartBuilder.formatTime(entity.getStartTimestampInSecond());
            String endTime = ChartBuilder.formatTime(entity.getEndTimestampInSecond());
            // Exactly two axis labels: the start time, then the end time.
            curveView.setXLabel(new String[]{startTime, endTime});
            String graphStr = entity.getGraphValue();
            curveView.setSleepCurve(graphStr);
        }
    }

}
