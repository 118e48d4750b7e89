/*
 * Builds a static about screen: the back arrow closes it, the about text opens the privacy-policy
 * URI from ServerUrls through a view intent, and the version line shows the app name followed by
 * the version name.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.appinfo.AppInfoUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;

public class AboutUsActivity extends BaseActivity{

    /** 返回按钮 */
    private AlphaImageView backButton;
    /** 标题 */
    private TextView titleView;

    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_about_us);
        // initViews looks every view up by id, so it has to run after setLayout has set
        // activity_about_us.
        initViews();
    }

    private void initViews() {
        backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.title_about);
        TextView txtAbout = (TextView) findViewById(R.id.txt_about_us);
        txtAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URI is built again on each click and handed to the system as an ACTION_VIEW
                // intent, so this screen stays underneath whatever app opens it.
                Uri uri = ServerUrls.getPrivacyPolicyUrl().build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        versionView = (TextView) findViewById(R.id.tv_version);
        // No separator is added, so with a version name of 2.1 the text is the app name followed
        // directly by 2.1.
        String content = getString(R.string.app_name) + AppInfoUtils.getVersionName(this);
        versionView.setText(content);
    }
}
