/*
 * Fragment whose showState reads model, link state, battery and binding from BleDeviceManager and
 * redraws the tab. It refreshes on resume and whenever the connection callback fires, which it
 * receives only between onResume and onPause. A user-started scan fills two index-aligned lists:
 * the devices, and their names in the adapter. The scan ends after SCAN_MS, on pause, or when a
 * watch is picked. A pick hands the device's address and name to BleDeviceManager.connect.
 */
package com.yf.smart.weloopx.module.device.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtConnectionCallback;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tab: the bound watch's model and link state, kept up to date while shown. With no
 * watch bound it looks for nearby ones (a Bluetooth LE scan of SCAN_MS), lists those whose
 * advertised name names a DeviceModel, and a tap on one binds and connects it.
 */
public class DeviceStateHelper extends Fragment {

    /**
     * Scan length in milliseconds (10 s), after which the posted stopScan ends the scan.
     */
    private static final long SCAN_MS = 10000;

    private TextView stateView;
    private TextView scanStateView;
    private View scanButton;
    private ListView watchList;
    private ArrayAdapter<String> watchNames;
    /**
     * Kept in the same order as watchNames, so a list position maps to its device.
     */
    private final List<BluetoothDevice> watches = new ArrayList<>();
    private BluetoothLeScanner scanner;
    /**
     * A single Runnable instance, so the delayed post can later be removed by the same reference.
     */
    private final Runnable stopScan = this::stopScan;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Ignores devices already listed, such as repeated advertisements, and names that map
            // to DeviceModel.NULL.
            if (!watches.contains(device) && DeviceModel.fromDeviceName(device.getName()) != DeviceModel.NULL) {
                watches.add(device);
                watchNames.add(device.getName());
            }
        }
    };
    /**
     * May be called off the main thread. Posting to the view moves the redraw onto the main
     * thread, and a null view (fragment not showing) drops the update.
     */
    private final BtConnectionCallback callback = (host, newState) -> {
        View view = getView();
        if (view != null) {
            view.post(this::showState);
        }
    };

    /** "model: state", or the no-watch text when none is bound. */
    public static String describe(Context context, DeviceModel model, BtDeviceState state) {
        // connected and protocolInstalled both read as connected, connecting as connecting, and
        // every other state as disconnected. A NULL model uses the no-model text instead of
        // getModel.
        String modelText = model == DeviceModel.NULL
                ? context.getString(R.string.device_model_none) : model.getModel();
        int stateRes;
        switch (state) {
            case protocolInstalled:
            case connected:
                stateRes = R.string.device_state_connected;
                break;
            case connecting:
                stateRes = R.string.device_state_connecting;
                break;
            default:
                stateRes = R.string.device_state_disconnected;
                break;
        }
        return context.getString(R.string.device_state_format, modelText, context.getString(stateRes));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_state, container, false);
        stateView = view.findViewById(R.id.tv_device_state);
        scanStateView = view.findViewById(R.id.tv_scan_state);
        scanButton = view.findViewById(R.id.btn_scan_watch);
        scanButton.setOnClickListener(v -> startScan());
        watchList = view.findViewById(R.id.lv_watches);
        watchNames = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        watchList.setAdapter(watchNames);
        watchList.setOnItemClickListener((parent, item, position, id) -> {
            // The position indexes watches directly because both lists grow together in
            // onScanResult.
            BluetoothDevice device = watches.get(position);
            // Stops scanning, binds and connects the picked watch, then redraws with the new
            // state.
            stopScan();
            BleDeviceManager.getInstance().connect(device.getAddress(), device.getName());
            showState();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates arrive only while the tab is in front; the showState below covers any change
        // made while paused.
        BleDeviceManager.getInstance().registerCallback(callback);
        showState();
    }

    @Override
    public void onPause() {
        // stopScan also removes the pending timeout.
        stopScan();
        BleDeviceManager.getInstance().unregisterCallback(callback);
        super.onPause();
    }

    private void showState() {
        if (stateView != null && getContext() != null) {
            BtDeviceState state = BleDeviceManager.getInstance().getDeviceState();
            String text = describe(getContext(), BleDeviceManager.getInstance().getDeviceModel(), state);
            int battery = BleDeviceManager.getInstance().getBattery();
            // Battery is appended only when the link is installed and the reading is non-negative;
            // a negative reading counts as unknown.
            if (state.isInstalled() && battery >= 0) {
                text = getContext().getString(R.string.device_battery_format, text, battery);
            }
            stateView.setText(text);
            // The scan button, scan status and list are shown only when no watch is bound.
            int scanVisibility = BleDeviceManager.getInstance().isBound() ? View.GONE : View.VISIBLE;
            scanButton.setVisibility(scanVisibility);
            scanStateView.setVisibility(scanVisibility);
            watchList.setVisibility(scanVisibility);
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, or no LE scanner (for example while Bluetooth is off), the
        // scan ends at once with the none text.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Results of the previous scan are cleared so each scan starts fresh.
        watches.clear();
        watchNames.clear();
        if (scanner == null) {
            scanStateView.setText(R.string.device_scan_none);
            return;
        }
        // Disabled so a second scan can't start over the running one; stopScan enables it again.
        scanButton.setEnabled(false);
        scanStateView.setText(R.string.device_scan_running);
        scanner.startScan(scanCallback);
        // Ends the scan after SCAN_MS unless stopScan runs first and removes this post.
        getView().postDelayed(stopScan, SCAN_MS);
    }

    private void stopScan() {
        // scanner doubles as the running flag: null means no scan is active, so repeated calls
        // from pause, pick or timeout return at once.
        if (scanner == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanner = null;
        // Drops the pending timeout when the scan is stopped early.
        getView().removeCallbacks(stopScan);
        scanButton.setEnabled(true);
        // Shows the pick prompt if any watch was found, otherwise the none text.
        scanStateView.setText(watches.isEmpty() ? R.string.device_scan_none : R.string.device_scan_pick);
    }
}
