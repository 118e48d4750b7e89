package com.yf.smart.weloopx.module.device.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtConnectionCallback;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;

/**
 * The device tab: the bound watch's model and link state, kept up to date while shown.
 */
public class DeviceStateHelper extends Fragment {

    private TextView stateView;
    private final BtConnectionCallback callback = (host, newState) -> {
        View view = getView();
        if (view != null) {
            view.post(this::showState);
        }
    };

    /** "model: state", or the no-watch text when none is bound. */
    public static String describe(Context context, DeviceModel model, BtDeviceState state) {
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
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BleDeviceManager.getInstance().registerCallback(callback);
        showState();
    }

    @Override
    public void onPause() {
        BleDeviceManager.getInstance().unregisterCallback(callback);
        super.onPause();
    }

    private void showState() {
        if (stateView != null && getContext() != null) {
            BtDeviceState state = BleDeviceManager.getInstance().getDeviceState();
            String text = describe(getContext(), BleDeviceManager.getInstance().getDeviceModel(), state);
            int battery = BleDeviceManager.getInstance().getBattery();
            if (state.isInstalled() && battery >= 0) {
                text = getContext().getString(R.string.device_battery_format, text, battery);
            }
            stateView.setText(text);
        }
    }
}
