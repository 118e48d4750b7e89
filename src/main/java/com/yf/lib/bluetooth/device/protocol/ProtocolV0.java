/*
 * Recognizes a device by one GATT service holding both a write and a notify characteristic,
 * installs a FirmwareSender on those UUIDs, and runs only the sendFirmware command by streaming
 * the task's firmware bytes through that sender. install must come before getGattCallback and
 * execute, since both use the sender it creates. Every other command finishes with
 * errorUnsupportedCmd.
 */
package com.yf.lib.bluetooth.device.protocol;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.yf.lib.bluetooth.task.ProgressListener;
import com.yf.lib.bluetooth.task.ResultCode;
import com.yf.lib.bluetooth.task.TaskData;
import com.yf.lib.bluetooth.task.data.SendFirmwareTask;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.Protocol;
import com.yf.lib.bluetooth.device.protocol.firmware.FirmwareCallback;
import com.yf.lib.bluetooth.device.protocol.firmware.FirmwareSender;
import com.yf.lib.bluetooth.device.protocol.exception.CommandException;

import java.util.List;
import java.util.UUID;

public class ProtocolV0 implements Protocol {

	private final static UUID serviceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private final static UUID writeUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private final static UUID notifyUuid = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	private FirmwareSender firmwareSender;

	@Override
	public boolean isSupported(Connection context) {
		// A null service list means the device is reported as unsupported.
		List<BluetoothGattService> services = context.getServices();
		if (services == null) {
			return false;
		}

		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(serviceUuid) && service.getCharacteristic(writeUuid) != null
					&& service.getCharacteristic(notifyUuid) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean install(Connection context) {
		// Each install replaces any earlier sender with a fresh one.
		firmwareSender = new FirmwareSender(serviceUuid, writeUuid, notifyUuid);
		return firmwareSender.connect(context);
	}

	@Override
	public boolean uninstall(Connection context) {
		// Without a prior install there is nothing to disconnect, and the method still reports
		// true.
		if (firmwareSender != null) {
			firmwareSender.disconnect(context);
		}
		return true;
	}

	@Override
	public BluetoothGattCallback getGattCallback() {
		return firmwareSender.getGattCallback();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void execute(ProgressListener progressListener) {
		StringBuilder builder = new StringBuilder(" executeTask() cmd = ");
		Log.w("YfBtProtocolV0", builder.append(progressListener.getTask().getCommand()).toString());
		// onStart comes before the command check, so even an unsupported command sees onStart
		// followed by onFinish.
		progressListener.onStart();
		switch (progressListener.getTask().getCommand()) {
			case sendFirmware: {
				try {
					// The sender is attached before the task data is checked, so it stays attached
					// even when the data is missing and errorParam follows.
					progressListener.attach(firmwareSender);
					SendFirmwareTask sendFirmwareTask = requireCommand(progressListener);
					// The firmware length in bytes is reported as the total alongside each
					// progress value.
					long max = sendFirmwareTask.getFirmware().length;
					this.firmwareSender.send(sendFirmwareTask.getFirmware(), new FirmwareCallback() {
						@Override
						public void onProgress(long progress) {
							progressListener.onProgress(max, progress);
						}

						@Override
						public void onSuccess() {
							progressListener.onFinish(ResultCode.success);
						}

						@Override
						public void onError(int i) {
							// The sender's error code is dropped; every sender error maps to
							// errorUnknown.
							progressListener.onFinish(ResultCode.errorUnknown);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onCancel() {
						}
					});
					// Returning here leaves the final onFinish to the sender's success or error
					// callback.
					return;
				} catch (CommandException e) {
					progressListener.onFinish(ResultCode.errorParam);
					return;
				}
			}
			default:
				progressListener.onFinish(ResultCode.errorUnsupportedCmd);
		}
	}

	/**
	 * The cast is unchecked: the caller's expected type decides T, and a mismatch surfaces as a
	 * ClassCastException where the result is assigned. Only null task data raises
	 * CommandException.
	 */
	static <T extends TaskData> T requireCommand(ProgressListener progressListener) throws CommandException {
		T sendDataBase = (T) progressListener.getTask().getData();
		if (sendDataBase != null) {
			return sendDataBase;
		}
		throw new CommandException();
	}
}
