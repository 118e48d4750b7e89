/*
 * Lists the laps of a SportDetailData received as the "runningDetail" extra and lets the user
 * share a picture of the screen. onCreate builds the views and adapter first and then hands the
 * laps to showPaceCircles. The adapter holds the paceCircles list, which showPaceCircles refills
 * in place. The share button opens a dialog through ShareDialogHelper, and the chosen option
 * returns through onShareOptionSelected, which captures contentView as a bitmap.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.ViewBitmapUtils;
import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;
import com.yf.smart.weloopx.module.base.dialog.ShareDialogHelper;
import com.yf.smart.weloopx.module.base.helper.ShareHelper;
import com.yf.smart.weloopx.module.sport.adapter.PaceCircleAdapter;
import com.yf.smart.weloopx.module.sport.model.SportDetailData;

import java.util.ArrayList;
import java.util.List;

public class RunningPaceCircleActivity extends BaseActivity implements ShareDialogHelper.ShareDialogListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;

    private RecyclerView recyclerView;
    ShareDialogHelper shareHelper;

    private List<PaceCircleEntity> paceCircles;
    private PaceCircleAdapter adapter;

    private SportDetailData detail;
    private String dateText;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_pace_speed);
        dateText = getIntent().getStringExtra("happenDate");
        detail = (SportDetailData) getIntent().getSerializableExtra("runningDetail");
        initViews();

        // showPaceCircles needs the adapter that initViews creates, so it must run afterwards.
        showPaceCircles(detail.getPaceCircles());
    }


    private void initViews() {
        initTitleBar();
        contentView = findViewById(R.id.vContent);
        recyclerView = (RecyclerView) findViewById(R.id.rvPaceDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        paceCircles = new ArrayList<>();
        // The adapter gets the summary's mode along with the shared list that showPaceCircles
        // later fills.
        recyclerView.setAdapter(adapter = new PaceCircleAdapter(paceCircles,detail.getSummary().getMode()));

        shareHelper = ShareDialogHelper.getInstance();

    }

    private void initTitleBar() {
        RelativeLayout titleRoot = (RelativeLayout) findViewById(R.id.title);
        titleRoot.setFitsSystemWindows(true);
        titleRoot.setBackgroundColor(Color.TRANSPARENT);


        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.sport_circle_pace_detail));

        backButton = (ImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);

        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setText(R.string.share);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's selection comes back to this activity through
                // onShareOptionSelected.
                shareHelper.showShareToAppDialogWithTimeline(RunningPaceCircleActivity.this);
            }
        });
        rightButton.setVisibility(View.VISIBLE);

    }

    /**
     * ArrayList.addAll throws on a null list. RunningDetailTraceActivity only opens this screen
     * when the lap list is non-empty.
     */
    public void showPaceCircles(List<PaceCircleEntity> paces) {
        paceCircles.clear();
        paceCircles.addAll(paces);
        adapter.refresh();
    }


    @Override
    public void onShareOptionSelected(int which) {
        // Both options capture the same view with share type 2; only the timeline flag differs,
        // true for 1 and false for 2, and other values do nothing.
        if (which == 1) {
            Bitmap bmp = ViewBitmapUtils.captureView(contentView);
            ShareHelper.share(this, bmp, true, 2);
        } else if (which == 2) {
            Bitmap bmp = ViewBitmapUtils.captureView(contentView);
            ShareHelper.share(this, bmp, false, 2);
        }
    }
}
