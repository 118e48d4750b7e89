/*
 * Reads device-information characteristics over a Connection one at a time, stores the decoded
 * values on it, then calls the subclass hook onLoadFinished. startLoading fills a queue of readers
 * and skips firmware, hardware and serial reads whose values are already set. loadNext issues one
 * read, and that reader's result callback stores the value and calls loadNext again, so reads
 * never overlap. A failed read clears the queue and finishes early. readBattery uses the same
 * reader machinery for a single read that reports through a BatteryCallback.
 */
package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.yf.lib.bluetooth.device.callback.BatteryCallback;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.UUID;

public abstract class DeviceInfoLoader {

	private String tag = "YfBtDeviceInfoLoader";
	private Connection deviceContext;
	/**
	 * Shared by the loading and battery paths; each run replaces it with a new list.
	 */
	private ArrayList<ValueReader> pendingReads;

	private BatteryCallback batteryCallback;

	void startLoading(Connection context) {
		this.deviceContext = context;
		pendingReads = new ArrayList<>();
		if (TextUtils.isEmpty(context.getFirmwareVersion())) {
			pendingReads.add(versionReader);
		}
		if (TextUtils.isEmpty(context.getHardwareVersion())) {
			pendingReads.add(hardwareReader);
		}
		if (TextUtils.isEmpty(context.getSerialNumber())) {
			pendingReads.add(serialReader);
		}
		// Name and status are queued on every run, even when they are already known.
		pendingReads.add(nameReader);
		pendingReads.add(statusReader);
		loadNext();
	}

	void readBattery(Connection context, BatteryCallback callback) {
		this.batteryCallback = callback;
		this.deviceContext = context;
		// The reader's callback moves on through the queue, so a battery-only run needs an empty one.
		pendingReads = new ArrayList<>();
		Logger.verbose(tag, "Run start read battery power ");
		context.read(batteryReader.serviceUuid, batteryReader.characteristicUuid, batteryReader);
	}

	/**
	 * Returns null for null, empty or undecodable bytes, so the setters receive null rather than
	 * an empty string.
	 */
	private String bytesToString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Takes readers from the front, so reads run in queue order. Example: with the firmware
	 * version known and the rest empty, the order is hardware, serial, name, status, then
	 * onLoadFinished.
	 */
	private void loadNext() {
		if (pendingReads.isEmpty()) {
			Logger.info(tag, " Will call back  加载设备信息");
			onLoadFinished();
		} else {
			ValueReader reader = pendingReads.remove(0);
			deviceContext.read(reader.serviceUuid, reader.characteristicUuid, reader);
		}
	}


	private abstract class ValueReader implements GattCallback {
		protected final UUID serviceUuid;
		protected final UUID characteristicUuid;

		ValueReader(UUID serviceUuid, UUID characteristicUuid) {
			this.serviceUuid = serviceUuid;
			this.characteristicUuid = characteristicUuid;
		}

		@Override
		public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Any non-success status drops the remaining reads and calls onLoadFinished, including
			// on the battery-only path, so the subclass hook runs whether or not loading
			// succeeded.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				pendingReads.clear();
				onLoadFinished();
				Logger.error(tag, " status != BluetoothGatt.GATT_SUCCESS");
				return false;
			}
			byte[] data = characteristic.getValue();
			onValueRead(data);
			loadNext();
			return false;
		}

		protected abstract void onValueRead(byte[] data);

		/**
		 * A skipped read stores nothing and moves on to the next queued read.
		 */
		@Override
		public void onSkip() {
			loadNext();
		}
	}

	private final ValueReader versionReader =
			new ValueReader(GattUuids.versionService, GattUuids.versionCharacteristic) {
				@Override
				protected void onValueRead(byte[] data) {
					deviceContext.setFirmwareVersion(bytesToString(data));
				}
			};

	private final ValueReader serialReader = new StringReader(GattUuids.deviceInfoService, GattUuids.serialCharacteristic) {
		@Override
		protected void onStringRead(String data) {
			deviceContext.setSerialNumber(data);
		}
	};

	private final ValueReader hardwareReader = new StringReader(GattUuids.deviceInfoService, GattUuids.hardwareCharacteristic) {
		@Override
		protected void onStringRead(String data) {
			deviceContext.setHardwareVersion(data);
		}
	};

	private final ValueReader nameReader = new StringReader(GattUuids.deviceInfoService, GattUuids.nameCharacteristic) {
		@Override
		protected void onStringRead(String data) {
			deviceContext.setModelName(data);
		}
	};

	private final ValueReader statusReader = new StringReader(GattUuids.deviceInfoService, GattUuids.statusCharacteristic) {
		@Override
		protected void onStringRead(String data) {
			deviceContext.setStatus(data);
		}
	};

	private final ValueReader batteryReader = new ValueReader(GattUuids.batteryService, GattUuids.batteryCharacteristic) {

		@Override
		protected void onValueRead(byte[] dataBytes) {

			if (dataBytes == null || dataBytes.length == 0) {
				return;
			}
			// Masks the first byte so it is read as unsigned: 0xFF gives 255 rather than -1. Any
			// further bytes are ignored.
			int battery = dataBytes[0] & 0xFF;

			if (batteryCallback != null) {
				batteryCallback.onBatteryRead(battery);
			}
		}
	};


	private abstract class StringReader extends ValueReader {
		public StringReader(UUID serviceUuid, UUID characteristicUuid) {
			super(serviceUuid, characteristicUuid);
		}

		@Override
		protected void onValueRead(byte[] data) {
			String text = bytesToString(data);
			onStringRead(text);
		}

		protected abstract void onStringRead(String data);
	}

	abstract void onLoadFinished();
}
