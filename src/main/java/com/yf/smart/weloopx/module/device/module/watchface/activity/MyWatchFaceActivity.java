package com.yf.smart.weloopx.module.device.module.watchface.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.WatchfaceParser;

import java.io.File;

/**
 * My watch faces: shows the watch-face file last opened with the app.
 */
public class MyWatchFaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch_face);
        File face = WatchfaceParser.getInstance().getWatchfaceFile();
        TextView fileView = findViewById(R.id.tv_watch_face_file);
        if (face == null) {
            fileView.setText(R.string.my_watch_face_none);
        } else {
            fileView.setText(getString(R.string.my_watch_face_file, face.getName(), face.length()));
        }
    }
}
