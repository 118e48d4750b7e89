/*
 * Shows one heart-rate reading taken from the launching intent and judges it: above 100 counts as
 * high and below 60 as slow, and each gets its own text, drawable, colour and tip. A reading from
 * 60 to 100 inclusive hides the image and the tip. The title bar's back button only finishes the
 * activity.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

public class MyHeartRateDetailActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private View titleBar;
    private TextView heartRateValueView;
    private int heartRate;
    private TextView detailView;
    private TextView heartImage;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_heart_rate_detail);
        // Without a "heartRateValue" extra the value is 75, which falls in the normal band, so the
        // screen then shows neither image nor tip.
        heartRate = getIntent().getIntExtra("heartRateValue",75);
        titleBar = findViewById(R.id.title_bar);
        backButton = (Button) titleBar.findViewById(R.id.at_btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) titleBar.findViewById(R.id.at_tv_title);
        titleView.setText(R.string.my_heart_rate);
        showHeartRate();
        Log.e("sdsd","sdds = "+heartRate);
    }

    private void showHeartRate(){
        heartRateValueView = (TextView) findViewById(R.id.my_heart_rate_value);
        // The unit string is added with no space, so 75 appears directly followed by the unit
        // text.
        heartRateValueView.setText(heartRate + getString(R.string.heart_rate_unit));

        detailView = (TextView) findViewById(R.id.my_heart_rate_detail);
        heartImage = (TextView) findViewById(R.id.heart_image);
        tipsView = (TextView) findViewById(R.id.heart_tips);

        // Both limits are strict: 100 and 60 count as normal, 101 counts as high and 59 as slow.
        if(heartRate > 100){
            detailView.setText(getString(R.string.heart_rate_high));
            heartImage.setBackground(getResources().getDrawable(R.drawable.heart_rate_high));
            detailView.setTextColor(getResources().getColor(R.color.heart_bold_text));
            tipsView.setText(R.string.heart_rate_high_tips);

        }
        else if(heartRate < 60){
            heartImage.setBackground(getResources().getDrawable(R.drawable.heart_rate_slow));
            detailView.setText(getString(R.string.heart_rate_slow));
            detailView.setTextColor(getResources().getColor(R.color.heart_bold_text));
            tipsView.setText(R.string.heart_rate_slow_tips);
        }
        else{
            // In the normal band detailView keeps the text the layout gives it. The image turns
            // INVISIBLE and still takes up its space, while the tips turn GONE and take none.
            heartImage.setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.GONE);
        }
    }
}
