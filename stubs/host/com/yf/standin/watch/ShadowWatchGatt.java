// Stand-in for the watch's GATT server: a Robolectric shadow of BluetoothGatt that hands every
// GATT operation of the app to the StandInWatch registered for the device's address.
package com.yf.standin.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Register with {@code @Config(shadows = ShadowWatchGatt.class)}. Handles with no stand-in watch
 * behave as Robolectric's own shadow.
 */
@Implements(BluetoothGatt.class)
public class ShadowWatchGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;
    private StandInWatch watch;
    private volatile boolean closed;

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        watch = StandInWatch.find(gatt.getDevice().getAddress());
        if (watch != null && callback != null) {
            // A fixed client id stands in for the one Android's Bluetooth stack assigns when the
            // app registers its GATT client.
            ReflectionHelpers.setField(gatt, "mClientIf", 5);
            watch.onOpened(this, gatt, callback);
        }
    }

    boolean isOpen() {
        return !closed;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (watch == null) {
            super.disconnect();
            return;
        }
        watch.onDisconnectRequested(this);
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        if (watch == null) {
            super.close();
        }
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (watch == null) {
            return super.discoverServices();
        }
        return watch.onDiscover(this);
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        if (watch == null) {
            return super.getServices();
        }
        List<BluetoothGattService> services = watch.servicesOf(this);
        return services == null ? Collections.<BluetoothGattService>emptyList() : services;
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        if (watch == null) {
            return super.getService(uuid);
        }
        for (BluetoothGattService service : getServices()) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (watch == null) {
            return super.setCharacteristicNotification(characteristic, enable);
        }
        return !closed && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (watch == null) {
            return super.writeDescriptor(descriptor);
        }
        return watch.onDescriptorWrite(this, descriptor);
    }

    @Implementation
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (watch == null) {
            return super.writeDescriptor(descriptor, value);
        }
        // Android's two-argument writeDescriptor sends the value without storing it on the
        // descriptor, but this stub stores it with setValue first. Any refusal becomes
        // ERROR_UNKNOWN.
        descriptor.setValue(value);
        return watch.onDescriptorWrite(this, descriptor) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_UNKNOWN;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (watch == null) {
            return super.writeCharacteristic(characteristic);
        }
        return watch.onWrite(this, characteristic, characteristic.getValue());
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (watch == null) {
            return super.writeCharacteristic(characteristic, value, writeType);
        }
        // writeType is ignored, so all write types reach the watch alike. Any refusal is reported
        // as ERROR_UNKNOWN rather than Android's more specific codes.
        return watch.onWrite(this, characteristic, value) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_UNKNOWN;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (watch == null) {
            return super.readCharacteristic(characteristic);
        }
        return watch.onRead(this, characteristic);
    }
}
