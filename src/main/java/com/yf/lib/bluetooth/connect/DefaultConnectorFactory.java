/*
 * Builds a GattConnector from the caller's arguments combined with timing values read from the
 * ConnectConfig singleton on each call. The constructor ignores its context, so the context passed
 * to createConnector is the one the connector receives.
 */
package com.yf.lib.bluetooth.connect;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.support.annotation.NonNull;

public class DefaultConnectorFactory extends ConnectorFactory {

    public DefaultConnectorFactory(Context context) {
    }

    @Override
    public GattConnector createConnector(@NonNull Context context,
                                    @NonNull Object deviceId,
                                    @NonNull String deviceAddress,
                                    @NonNull ConnectListener listener,
                                    final BluetoothGattCallback protocolGattCallback,
                                    int retryCount,
                                    boolean isUseDefaultWorker) {

        GattConnector.Builder builder = new GattConnector.Builder();

        // The config is read at creation time, so changes to it affect only connectors built
        // afterwards.
        ConnectConfig config= ConnectConfig.getInstance();

        // isUseDefaultWorker is forwarded as the builder's use-main-thread setting.
        builder.setUseMainThread(isUseDefaultWorker)
                .setDeviceId(deviceId)
                .setDeviceAddress(deviceAddress)
                .setContext(context)
                .setListener(listener)
                .setProtocolGattCallback(protocolGattCallback)
                .setRetryCount(retryCount)
                .setRetryIntervalInMs(config.getRetryIntervalInMs())
                .setLongRetryIntervalInMs(config.getLongRetryIntervalInMs())
                .setTriggerDurationInMs(config.getTriggerDurationInMs())
                .setTriggerAndConnectGapInMs(config.getTriggerAndConnectGapInMs())
                .setRetryIntervalInMs(config.getFinalRetryIntervalInMs());

        return builder.build();
    }
}
