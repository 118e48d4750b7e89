package com.yf.lib.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;

/**
 * Turns the adapter off and on again when the stack stops answering.
 */
public class BluetoothSwitcher {

    private static final String TAG = "BluetoothSwitcher";
    private static final BluetoothSwitcher instance = new BluetoothSwitcher();
    private final Handler handler = new Handler(Looper.getMainLooper());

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
            if (adapter.isEnabled() && adapter.disable()) {
                enableWhenOff(adapter, 50);
                return;
            }
            adapter.enable();
        } catch (SecurityException e) {
            Logger.warn(TAG, "switch denied: " + e.getMessage());
        }
    }

    /**
     * disable() only starts turning the adapter off, and enable() does nothing while it is still
     * on: this looks every 100 ms, up to five seconds, for the adapter to be off.
     */
    @SuppressWarnings("deprecation")
    private void enableWhenOff(BluetoothAdapter adapter, int triesLeft) {
        if (adapter.getState() != BluetoothAdapter.STATE_OFF && triesLeft > 0) {
            handler.postDelayed(() -> enableWhenOff(adapter, triesLeft - 1), 100);
            return;
        }
        adapter.enable();
    }
}
