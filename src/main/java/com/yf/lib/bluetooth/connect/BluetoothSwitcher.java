package com.yf.lib.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;

import com.yf.lib.log.Logger;

/**
 * Turns the adapter off and on again when the stack stops answering.
 */
public class BluetoothSwitcher {

    private static final String TAG = "BluetoothSwitcher";
    private static final BluetoothSwitcher instance = new BluetoothSwitcher();

    public static BluetoothSwitcher getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void switchBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            Logger.warn(TAG, "switching bluetooth off and on");
            if (adapter.isEnabled()) {
                adapter.disable();
            }
            adapter.enable();
        } catch (SecurityException e) {
            Logger.warn(TAG, "switch denied: " + e.getMessage());
        }
    }
}
