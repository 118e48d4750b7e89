/*
 * Shows one night's sleep record taken from the launching Intent: a graded sleep level, the total
 * duration, the deep, light and awake shares with their durations and progress rings, and a column
 * chart of the sleep stages between the start and end times. onInit reads the entity and date
 * extras, then initViews styles the title bar and initData fills the texts, the chart and the
 * indicator state before it attaches the touch listener. Dragging across the chart moves a
 * floating label that shows the time under the finger together with the stage of the graph segment
 * it falls in. As a SleepGuideView it also draws first-use guide steps in a full-screen popup,
 * whose looping shake animation is cancelled on dismiss, on step two and in onDestroy.
 */
package com.yf.smart.weloopx.module.goal.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.util.DateUtil;
import com.yf.lib.util.ParseUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity2;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.goal.util.SleepScore;
import com.yf.smart.weloopx.module.goal.util.SleepScore.SleepLevel;
import com.yf.smart.weloopx.module.goal.presenter.SleepPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SleepGuideView;
import com.yf.smart.weloopx.module.goal.widget.RoundRectView;
import com.yf.smart.weloopx.module.goal.widget.SleepColumnChartView;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.module.goal.tip.SleepTipBuilder;
import com.yf.smart.weloopx.util.ChartBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class NewSleepViewActivity extends BaseActivity2 implements SleepGuideView {

    public final static String LOG_TAG = "NewSleepViewActivity";

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;

    @ViewInject(R.id.btnRight)
    AlphaImageView rightButton;

    @ViewInject(R.id.tvTotalValue)
    TextView totalValueView;

    @ViewInject(R.id.tvDeepSleepValue)
    TextView deepValueView;

    @ViewInject(R.id.tvLightValue)
    TextView lightValueView;

    @ViewInject(R.id.tvAwakeValue)
    TextView awakeValueView;

    @ViewInject(R.id.tvTouchValue)
    OutstandingNumberTextView touchValueView;

    @ViewInject(R.id.sleepColumnChartView)
    SleepColumnChartView columnChart;

    @ViewInject(R.id.rr_deep)
    RoundRectView deepRing;

    @ViewInject(R.id.rr_light)
    RoundRectView lightRing;

    @ViewInject(R.id.rr_awake)
    RoundRectView awakeRing;


    @ViewInject(R.id.tvDeepSleepValueTime)
    TextView deepTimeView;

    @ViewInject(R.id.tvLightValueTime)
    TextView lightTimeView;

    @ViewInject(R.id.tvAwakeValueTime)
    TextView awakeTimeView;

    @ViewInject(R.id.tv_startime)
    TextView startTimeView;

    @ViewInject(R.id.tv_endtime)
    TextView endTimeView;

    @ViewInject(R.id.tv_viewtime)
    TextView timeIndicatorView;


    /**
     * Indexed by the y value of each graph point: 0 is the sleep_awake text, 1 sleep_slight and 2
     * sleep_deep.
     */
    private String[] stateLabels;
    /**
     * Number of (x, y) pairs parsed from the graph string, that is half the parsed int count;
     * integer division drops an odd trailing value.
     */
    private int pointCount;
    /**
     * Parsed pairs in raw graph units, in string order; updateIndicatorText always reads the stage
     * from these, even when it matches positions against the chart's displayed points.
     */
    private List<PointF> graphPoints;
    /**
     * Last raw screen x of the finger, written by the touch listener and read by
     * updateIndicatorText for its displayed-points match.
     */
    private float touchX;
    private float screenWidth;
    /**
     * Natural width of the time label, measured once in initIndicator; it keeps the label inside
     * the screen edges while dragging.
     */
    private float timeLabelWidth;


    @ViewInject(R.id.llRoot)
    View rootView;


    private SleepPresenter presenter;


    private PopupWindow popupWindow;
    private View popupView;
    private ImageView moonView, arrowView, gestureView;
    private TextView descView, descView2;
    private Button finishButton;
    private ObjectAnimator shakeAnimator;


    private ActivityEntity entity;


    private SleepLevel sleepRecord;

    /**
     * Replaced in onInit by the extra, which may be null; openStatistics treats null and empty
     * alike.
     */
    private String happenDate="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_view_new;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // The entity must be present: initData and initIndicator dereference it without a check.
        entity = (ActivityEntity) getIntent().getSerializableExtra("DATA_ENTITY");
        happenDate=getIntent().getStringExtra("happen_date");
        // initData creates the presenter that onResume calls, and it installs the touch listener
        // only after initIndicator has set the widths and points that the listener reads.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.checkGuide();
    }

    @Override
    protected void onDestroy() {
        stopShakeAnimation();
        super.onDestroy();
    }

    private void initViews() {
        titleView.setText(R.string.sleep_monitor);
        leftButton.setImageResource(R.drawable.back_black);
        leftButton.setVisibility(View.VISIBLE);

        rightButton.setImageResource(R.drawable.icon_static);
        rightButton.setVisibility(View.VISIBLE);

        deepRing.a(getResources().getColor(R.color.deep_sleep_color), getResources().getColor(R.color.deep_sleep_color));
        lightRing.a(getResources().getColor(R.color.light_sleep_color), getResources().getColor(R.color.light_sleep_color));
        awakeRing.a(getResources().getColor(R.color.wake_sleep_color2), getResources().getColor(R.color.wake_sleep_color2));

    }

    private void initData() {

        presenter = new SleepPresenter(this);
        sleepRecord = SleepScore.getSleepLevel(entity);
        touchValueView.setText(SleepScore.getLevelText(this, sleepRecord));

        totalValueView.setText(ChartBuilder.formatDuration(entity.getDurationInSecond()));
        // The awake share is the remainder, so the three texts add up to 100. Example: duration
        // 28800 s, deep 7200 s gives 25, light 18000 s gives round(62.5) = 63, awake is 100 - 25 -
        // 63 = 12.
        long dsRate = Math.round((entity.getDsTimesInSecond() * 100d) / entity.getDurationInSecond());
        long lsRate = Math.round((entity.getLsTimesInSecond() * 100d) / entity.getDurationInSecond());
        long wsRate = 100l - dsRate - lsRate;
        // Each "m" in the formatted duration text is replaced by "min".
        deepTimeView.setText(ChartBuilder.formatDuration(entity.getDsTimesInSecond()).replace("m", "min"));
        lightTimeView.setText(ChartBuilder.formatDuration(entity.getLsTimesInSecond()).replace("m", "min"));
        awakeTimeView.setText(ChartBuilder.formatDuration(entity.getWakeTimesInSecond()).replace("m", "min"));
        deepValueView.setText(String.valueOf(dsRate) + "%");
        lightValueView.setText(String.valueOf(lsRate) + "%");
        awakeValueView.setText(String.valueOf(wsRate) + "%");
        // The rings take a fraction, so 25 % becomes 0.25.
        deepRing.setProgress((float) dsRate * 0.01f);
        lightRing.setProgress((float) lsRate * 0.01f);
        awakeRing.setProgress((float) wsRate * 0.01f);


        if (!TextUtils.isEmpty(entity.getGraphValue())) {
            // Whole minutes rounded up: 3601 s gives (3601 + 59) / 60 = 61.
            int maxX = (int) ((entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond() + 59) / 60);
            //根据总分钟数设置睡眠X最大值
            columnChart.setMaxX(maxX);
            String startTime = ChartBuilder.formatTime(entity.getStartTimestampInSecond());
            String endTime = ChartBuilder.formatTime(entity.getEndTimestampInSecond());
            startTimeView.setText(startTime);
            endTimeView.setText(endTime);
            String graphStr = entity.getGraphValue();
            columnChart.setSleepColumn(graphStr);
        }
        // Both calls run even when the graph string is empty.
        initIndicator();
        initTouchListener();
    }

    private void initIndicator() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Touch positions are raw screen x values, so the time under the finger is mapped across
        // the full screen width rather than the chart's width.
        screenWidth = metrics.widthPixels;
        graphPoints = new ArrayList<>();

        int[] points = ParseUtil.toIntArray(entity.getGraphValue());
        // The graph string holds flattened pairs x0, y0, x1, y1 and so on.
        pointCount = points.length / 2;

        for (int i = 0; i < pointCount; i++) {
            graphPoints.add(new PointF(points[i * 2], points[i * 2 + 1]));
        }
        stateLabels = new String[]{getString(R.string.sleep_awake), getString(R.string.sleep_slight), getString(R.string.sleep_deep)};

        // UNSPECIFIED gives the label its natural width for its current text; the width is not
        // measured again when the text changes.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timeIndicatorView.measure(spec, spec);
        timeLabelWidth = timeIndicatorView.getMeasuredWidth();
    }


    // Moves the time indicator with the finger and shows the time and sleep state under it
    private void initTouchListener() {


        // Returning true for down, move and up keeps the gesture coming to this listener; any
        // other action returns false and leaves the label as it is.
        columnChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        float indicatorX = touchX;
                        // Three placements. Example with width 1080 and label 200: a touch at 50
                        // puts the label's left edge at the finger, one at 1000 (past 980) puts
                        // its right edge there at 800, and one at 500 centres it at 400; the
                        // background changes to match.
                        if (indicatorX < timeLabelWidth / 2f) {
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleepright_b_g));

                        } else if (indicatorX > screenWidth - timeLabelWidth / 2f) {
                            indicatorX -= timeLabelWidth;
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleepleft_b_g));
                        } else {
                            indicatorX -= timeLabelWidth / 2f;
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleep_b_g));
                        }
                        timeIndicatorView.setTranslationX(indicatorX);
                        // Chart x is the raw x times the chart scale when that scale is a number
                        // other than zero, else the raw x; it is used only by the fallback match
                        // in updateIndicatorText.
                        int cDX = (int) (!Float.isNaN(columnChart.getScale()) && columnChart.getScale() != 0.00
                                ? touchX * columnChart.getScale() : touchX);
                        String timeText;
                        // Within 1 px of either edge the time snaps to the record's start or end;
                        // otherwise it is interpolated. Example: width 1080, touch 540 and
                        // duration 28800 s give start plus 14400 s.
                        if (touchX <= 1f) {
                            timeText = ChartBuilder.formatTime(entity.getStartTimestampInSecond());
                        } else if (touchX >= screenWidth - 1f) {
                            timeText = ChartBuilder.formatTime(entity.getEndTimestampInSecond());
                        } else {
                            timeText = ChartBuilder.formatTime((long)(entity.getStartTimestampInSecond()+touchX/screenWidth*entity.getDurationInSecond()));
                        }
                        NewSleepViewActivity.this.updateIndicatorText(columnChart.getDispListPoints(), timeText, cDX);
                        timeIndicatorView.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Outside the edge zones the label moves by the finger's delta from its
                        // current translation, so it keeps the offset it had from the finger at
                        // touch-down.
                        float firstTouchX = touchX;
                        touchX = event.getRawX();
                        float dX = touchX - firstTouchX;
                        float dX2 = timeIndicatorView.getTranslationX() + dX;
                        if (touchX < timeLabelWidth / 2f) {
                            dX2 = touchX;
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleepright_b_g));

                        } else if (touchX > screenWidth - timeLabelWidth / 2f) {
                            dX2 = touchX - timeLabelWidth;
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleepleft_b_g));
                        } else {
                            // In the first 5 px inside either edge zone the label is pinned flush
                            // to the screen edge: at 0 on the left, at screenWidth -
                            // timeLabelWidth on the right.
                            if (touchX >= timeLabelWidth / 2f && touchX < timeLabelWidth / 2f + 5 * 1.0f) {
                                dX2 = 0;
                            }
                            if (touchX <= screenWidth - timeLabelWidth / 2f && touchX > screenWidth - timeLabelWidth / 2f - 5 * 1.0f) {
                                dX2 = screenWidth - timeLabelWidth;
                            }
                            timeIndicatorView.setBackground(
                                    getResources().getDrawable(R.drawable.sliding_sleep_b_g));
                        }
                        int cDX2 = (int) (!Float.isNaN(columnChart.getScale()) && columnChart.getScale() != 0.00
                                ? touchX * columnChart.getScale() : touchX);
                        // Same time mapping as on ACTION_DOWN.
                        if (touchX <= 1f) {
                            timeText = ChartBuilder.formatTime(entity.getStartTimestampInSecond());
                        } else if (touchX >= screenWidth - 1f) {
                            timeText = ChartBuilder.formatTime(entity.getEndTimestampInSecond());
                        } else {
                            timeText = ChartBuilder.formatTime((long)(entity.getStartTimestampInSecond()+touchX/screenWidth*entity.getDurationInSecond()));
                        }
                        NewSleepViewActivity.this.updateIndicatorText(columnChart.getDispListPoints(), timeText, cDX2);
                        timeIndicatorView.setTranslationX(dX2);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Hidden but kept, so the next touch-down only moves and refills it.
                        timeIndicatorView.setVisibility(View.INVISIBLE);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }


    /**
     * Appends the stage of the segment under the finger to the time text; if no segment matches,
     * the label keeps its previous text. With displayed points it compares touchX to their x
     * values, otherwise X to the raw graph x values, and in both cases reads the stage from
     * graphPoints at the same index. Bounds are strict, so a touch exactly on a point's x matches
     * nothing, while the last point covers everything to its right. Example: raw x values 0, 30,
     * 90 with y 2, 1, 0 and X = 45 match segment 1, giving the sleep_slight text.
     */
    private void updateIndicatorText(List<PointF> dispGraphPoints, String time, float X) {

        if (dispGraphPoints != null && dispGraphPoints.size() > 0) {
            for (int i = 0; i < dispGraphPoints.size(); i++) {
                if (i == pointCount - 1) {
                    if (touchX > dispGraphPoints.get(i).x) {
                        timeIndicatorView.setText(time + stateLabels[(int) graphPoints.get(i).y]);
                    }
                    break;
                } else {
                    if (touchX > dispGraphPoints.get(i).x && touchX < dispGraphPoints.get(i + 1).x) {
                        timeIndicatorView.setText(time + stateLabels[(int) graphPoints.get(i).y]);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < pointCount; i++) {
                if (i == pointCount - 1) {
                    if (X > graphPoints.get(pointCount - 1).x) {
                        timeIndicatorView.setText(time + stateLabels[(int) graphPoints.get(i).y]);
                    }
                    break;
                } else {
                    if (X > graphPoints.get(i).x && X < graphPoints.get(i + 1).x) {
                        timeIndicatorView.setText(time + stateLabels[(int) graphPoints.get(i).y]);
                        break;
                    }
                }
            }
        }

    }

    /**
     * xUtils binds clicks on these three ids to this method.
     */
    @Event(value = {R.id.btnLeft, R.id.btnRight, R.id.vTotalWrap})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                openStatistics();
                break;
            case R.id.vTotalWrap:
                // The tip type comes from the sleep level computed in initData.
                UiUtils.showDialog(SleepTipBuilder.build(SleepScore.getTipType(this, sleepRecord)),
                        getSupportFragmentManager(), "SleepTipFragment");
                break;
        }
    }

    /**
     * 打开统计页面
     */
    private void openStatistics() {
        Intent intent = new Intent(this, StatisticsActivity.class);
        // With no date from the Intent, today's date in yyyy-MM-dd is passed.
        String target = happenDate;
        if (TextUtils.isEmpty(target)) {
            target = DateUtil.formatNow("yyyy-MM-dd");
        }
        intent.putExtra("happen_date", target);
        startActivity(intent);
    }

    @Override
    public void showGuide(int step) {

        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.ppw_sleep_novice_boot, null);
            finishButton = (Button) popupView.findViewById(R.id.btnFinish);
            gestureView = (ImageView) popupView.findViewById(R.id.ivGesture);
            moonView = (ImageView) popupView.findViewById(R.id.ivSleepMoon);
            arrowView = (ImageView) popupView.findViewById(R.id.ivArrow);
            descView = (TextView) popupView.findViewById(R.id.tvDesc);
            descView2 = (TextView) popupView.findViewById(R.id.tvDesc2);
            // Full-screen and focusable, with outside touches turned off.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismiss, so the shake never outlives the popup.
                    stopShakeAnimation();
                }
            });
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.finishGuideStep();

                // After step 1 the popup stays open; only step 2 closes it here.
                if (step == 2) {
                    popupWindow.dismiss();
                }
            }
        });


        if (step == 1) {
            // The task holds the activity weakly, so a pending post does not keep a closed screen
            // reachable.
            rootView.postDelayed(new GestureHintTask(this), 600l);
        } else if (step == 2) {
            // The gesture image from step 1 is hidden, so its shake is stopped first.
            stopShakeAnimation();
            gestureView.setVisibility(View.GONE);
            moonView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            descView2.setVisibility(View.GONE);
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
        }

    }

    /**
     * Step-1 content: the gesture image and the second description. It needs the popup that
     * showGuide builds.
     */
    private void showGestureHint() {
        gestureView.setVisibility(View.VISIBLE);
        moonView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        descView2.setVisibility(View.VISIBLE);
        startShakeAnimation(gestureView);
        popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
    }

    private void startShakeAnimation(View v) {
        stopShakeAnimation();
        // Keyframes 0, 50, 0, -50, 0 px over 1000 ms at linear pace, so each quarter takes 250 ms,
        // repeated without end. Stopping the previous animator first means that at most one runs
        // and the field refers to it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", 0f, 50f, 0f, -50f, 0f);
        animator.setDuration(1000l);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator = animator;
        animator.start();
    }

    private void stopShakeAnimation() {
        // Clearing the field makes repeat calls do nothing.
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }

    /**
     * Delayed step-1 hint that does nothing once the activity has been collected.
     */
    private static class GestureHintTask implements Runnable {

        private final WeakReference<NewSleepViewActivity> activityRef;

        public GestureHintTask(NewSleepViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            NewSleepViewActivity activity = activityRef.get();
            if (null != activity) {
                try {
                    activity.showGestureHint();
                } catch (Throwable tr) {
                    Logger.i(LOG_TAG, Log.getStackTraceString(tr));
                }
            }
        }
    }
}
