/*
 * Screen that shows motion or sleep statistics in week, month or year views and hands loading and
 * display to a StatisticsDetailView presenter. The title radio group picks the period, and the
 * right button switches between motion and sleep. Both paths run updateStatisticsType() and then
 * presenter.setType() with the offset for the new period. An intent carrying happen_date opens
 * straight into the sleep week view at that date. Once the presenter reports a guide target, a
 * delayed handler message shows a full-screen guide popup.
 */
package com.yf.smart.weloopx.module.statistic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.ConfigLoader;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.statistic.guide.NoviceGuideHelper;
import com.yf.smart.weloopx.module.statistic.guide.NoviceGuideView;
import com.yf.smart.weloopx.module.statistic.view.StatisticsDetailView;
import com.yf.smart.weloopx.util.DayPeriodUtils;
import com.yf.smart.weloopx.util.MonthPeriodUtils;
import com.yf.smart.weloopx.util.SafeHandler;
import com.yf.smart.weloopx.util.ToastUtil;
import com.yf.smart.weloopx.util.YearPeriodUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SafeHandler.MessageListener, NoviceGuideView {

    @ViewInject(R.id.btnRight)
    AlphaImageView rightButton;

    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;

    @ViewInject(R.id.rgTitle)
    RadioGroup titleGroup;

    @ViewInject(R.id.rbWeek)
    RadioButton weekButton;

    @ViewInject(R.id.rbMonth)
    RadioButton monthButton;

    @ViewInject(R.id.rbYear)
    RadioButton yearButton;

    @ViewInject(R.id.rlRoot)
    RelativeLayout rootLayout;

    /**
     * Created in initViews(); every type change and every refresh goes through it.
     */
    private StatisticsDetailView presenter;

    /**
     * Per-period offsets set in initData() from the register date; currentOffset() picks one by
     * level.
     */
    private int weekOffset;
    private int monthOffset;
    private int yearOffset;

    /**
     * True for motion statistics, false for sleep; the right button flips it.
     */
    private boolean motionMode = true;
    /**
     * Last checked radio id; updateStatisticsType() combines it with motionMode to set
     * statisticsType.
     */
    private int checkedId = R.id.rbWeek;

    private StatisticsType statisticsType = StatisticsType.MOTION_WEEK;

    private NoviceGuideHelper noviceGuide;

    private SafeHandler handler;

    private PopupWindow noviceBootPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData(). That method uses presenter and rightButton, which
        // initViews() creates and injects.
        initViews();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Rechecks the guide on every focus gain, not only the first one.
        if (hasFocus) {
            refreshNoviceGuide();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the popup is not left attached to a window that is going away.
        if (noviceBootPopup != null && noviceBootPopup.isShowing()) {
            noviceBootPopup.dismiss();
        }
        super.onDestroy();
        // refresh() runs from onBackPressed, from onDestroy and from the left button.
        // presenter.refresh() can therefore run more than once while the screen closes.
        refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refresh();
    }

    private void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private void initData() {
        noviceGuide = new NoviceGuideHelper(this);
        if (!isNetworkAvailable()) {
            ToastUtil.showToastThrottled(this, R.string.net_unuse);
        }

        String registerDate = UserManager.getInstance().getRegisterDate();

        // With no register date, today's date is used, so the offsets come out as if the user
        // registered today.
        if (TextUtils.isEmpty(registerDate)) {
            registerDate = DateUtils.getDateString(DateUtils.DEFAULT_FORMAT);
        }

        // Each offset is the helper's value for the register date plus 2, and it is what setType()
        // receives for that period level.
        weekOffset = DayPeriodUtils.getOffset(registerDate) + 2;
        monthOffset = MonthPeriodUtils.getOffset(registerDate) + 2;
        yearOffset = YearPeriodUtils.getOffset(registerDate) + 2;

        String happenDate = "";

        Intent intent = getIntent();

        if (intent != null) {
            happenDate = intent.getStringExtra("happen_date");
        }

        // A happen_date extra switches the screen to sleep mode before the first setType(), so the
        // week view opens on sleep data and then selects that date.
        if (!TextUtils.isEmpty(happenDate)) {
            motionMode = false;
            statisticsType = StatisticsType.SLEEP_WEEK;
            rightButton.setImageResource(R.drawable.hover);
            presenter.setType(StatisticsType.SLEEP_WEEK, weekOffset);
            presenter.selectDate(happenDate);
            Logger.info("StatisticsActivity", "statistics happen date:" + happenDate);
        } else {
            presenter.setType(StatisticsType.MOTION_WEEK, weekOffset);
        }

        ConfigLoader.getInstance().refresh();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_statistics);
        x.view().inject(this);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleGroup.setOnCheckedChangeListener(this);

        presenter = new StatisticsDetailView(this);
    }

    private void refreshNoviceGuide() {
        // Only level 2, the level currentOffset() pairs with weekOffset, shows a guide; other
        // levels show none.
        if (statisticsType.getLevel() == 2) {
            if (statisticsType.isMotion()) {
                noviceGuide.showMotionGuide();
            } else {
                noviceGuide.showSleepGuide();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // With month checked, only the month button gets a background. For any other id, the week
        // and year buttons both get theirs and month is cleared.
        if (checkedId == R.id.rbMonth) {
            monthButton.setBackgroundResource(R.drawable.btn_sport_month_bg);
            weekButton.setBackground(null);
            yearButton.setBackground(null);
            titleGroup.setBackgroundResource(R.drawable.btn_sport_title_bg);
        } else {
            monthButton.setBackground(null);
            weekButton.setBackgroundResource(R.drawable.btn_sport_week_bg);
            yearButton.setBackgroundResource(R.drawable.btn_sport_year_bg);
            titleGroup.setBackgroundResource(R.drawable.btn_sport_title_bg);
        }

        // Stored before updateStatisticsType(), which reads this field rather than the parameter.
        this.checkedId = checkedId;

        updateStatisticsType();

        presenter.setType(statisticsType, currentOffset());
    }

    /**
     * Any level other than 2 or 3 falls through to yearOffset.
     */
    private int currentOffset() {
        switch (statisticsType.getLevel()) {
            case 2:
                return weekOffset;
            case 3:
                return monthOffset;
            default:
                return yearOffset;
        }
    }

    /**
     * An id outside the three buttons leaves statisticsType unchanged. Only the week case reruns
     * the guide check, since week is the only level that shows a guide.
     */
    private synchronized void updateStatisticsType() {
        switch (checkedId) {
            case R.id.rbWeek:
                statisticsType = motionMode ? StatisticsType.MOTION_WEEK : StatisticsType.SLEEP_WEEK;
                refreshNoviceGuide();
                break;
            case R.id.rbMonth:
                statisticsType = motionMode ? StatisticsType.MOTION_MONTH : StatisticsType.SLEEP_MONTH;
                break;
            case R.id.rbYear:
                statisticsType = motionMode ? StatisticsType.MOTION_YEAR : StatisticsType.SLEEP_YEAR;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                refresh();
                finish();
                break;
            case R.id.btnRight:
                // Switches between motion and sleep but keeps the period, so MOTION_MONTH becomes
                // SLEEP_MONTH and receives the same month offset.
                motionMode = !motionMode;
                rightButton.setImageResource(motionMode ?  R.drawable.sleep_t_j_icon : R.drawable.hover);
                updateStatisticsType();
                presenter.setType(statisticsType, currentOffset());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoviceGuideReady(int targetId) {
        // The handler is created on first use and then reused; each ready signal queues another
        // message 1, which is handled 800 ms later.
        if (handler == null) {
            handler = new SafeHandler(this);
        }
        handler.sendEmptyMessageDelayed(1, 800L);
    }

    @Override
    public void onMessage(Message msg) {
        // Message 1 is the only one handled, and it comes from onNoviceGuideReady().
        switch (msg.what) {
            case 1:
                showNoviceBootPopup();
                break;
            default:
                break;
        }
    }

    private synchronized void showNoviceBootPopup() {
        // The activity can finish during the 800 ms delay, in which case the popup is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.ppw_statistic_novice_boot, null);

        // -1 for both sizes is MATCH_PARENT, so the popup covers the window; true makes it
        // focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        // Stored before showing so onDestroy() can dismiss it. If showAtLocation() fails, the
        // field still holds this unshown popup, and the isShowing() check there filters it out.
        noviceBootPopup = popupWindow;

        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            popupWindow.showAtLocation(rootLayout, Gravity.TOP, 0, 0);
        } catch (WindowManager.BadTokenException exp) {
            return;
        }

        Button finishButton = contentView.findViewById(R.id.btnFinish);
        TextView slidingTextView = contentView.findViewById(R.id.tvSliding);
        TextView descTextView = contentView.findViewById(R.id.tvDesc);

        if (statisticsType.isMotion()) {
            slidingTextView.setText(R.string.statisc_sport_novice_boot_bubble);
            descTextView.setText(R.string.statisc_sport_novice_boot_desc);
        } else {
            slidingTextView.setText(R.string.statisc_sleep_novice_boot_bubble);
            descTextView.setText(R.string.statisc_sleep_novice_boot_desc);
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside touches were disabled above, so the finish button is the dismissal path
                // set up here.
                popupWindow.dismiss();
            }
        });

    }
}
