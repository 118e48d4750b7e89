/*
 * Shows a non-dismissable prompt about switching the current city, filling the message with the
 * "city_name" intent extra in both placeholders. Confirming stores CityManager's location city as
 * the current city, sends a "battery" broadcast with a fixed three-byte payload, refreshes the
 * DeviceManager and closes the screen. Cancelling only closes it.
 */
package com.yf.smart.weloopx.app.entry;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.module.device.manager.DeviceManager;

public class CityChangeTipActivity extends BaseActivity {

    private TextView tipText;
    private Button cancelButton;
    private Button sureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_change_tip);
        // Touches outside the window do not close it, so the two buttons are the only way out.
        setFinishOnTouchOutside(false);
        String city = getIntent().getStringExtra("city_name");

        tipText = (TextView) findViewById(R.id.rv_tv_msg);
        tipText.setText(getString(R.string.change_current_city_tips, city, city));

        sureButton = (Button) findViewById(R.id.rv_tv_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored city is read again from CityManager's location city, not from the
                // "city_name" extra used in the message.
                String city = CityManager.getInstance().getLocationCity();
                CityManager.getInstance().setCurrentCity(city);
                BroadcastManager.getInstance().send("battery", new Object[]{new byte[]{0x5, 0x5, 0x0}});
                DeviceManager.getInstance().refresh();
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.rv_tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
