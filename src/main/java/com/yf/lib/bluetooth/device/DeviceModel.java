/*
 * Maps advertised device names and model strings to a fixed set of device models. Each model
 * carries a model string, the name prefixes it accepts and an integer index. fromDeviceName drops
 * the last space-separated word and matches what remains against each model's prefixes in
 * declaration order, while fromModel matches the model string exactly. Unknown, empty or unmatched
 * input yields the NULL constant rather than null.
 */
package com.yf.lib.bluetooth.device;

import android.text.TextUtils;

public enum  DeviceModel {

	/**
	 * NULL has no prefix array; isMyPrefix checks for this constant first, so its loop never runs
	 * over null.
	 */
	NULL("NULL", null, 0),

	WN02B01("WN02B01", new String[]{"WeLoop", "Tommy", "DfuTarg"}, 3),

	BN01L02("BN01L02", new String[]{"BN01L02", "Now"}, 1),

	BN01SH02("BN01SH02", new String[]{"BN01SH02", "NowC"}, 2),

	WN08B08("WN08B08", new String[]{"Tommy2", "WeLoop B08"}, 4),

	WELOOPXH3("WELOOPXH3", new String[]{"WeLoop XH3"}, 6),

	WELOOPHEY3S("WELOOPHEY3S", new String[]{"WeLoop Hey 3S"}, 7),

	MYLINK("MyLink+", new String[]{"MyLink+"}, 0),

	NOW2("WeLoop Now2", new String[]{"WeLoop Now2"}, 5),

	COROS_PACE("COROS M1", new String[]{"COROS PACE", "COROS M1"}, 9),

	COROS_T1("COROS T1", new String[]{"COROS T1"}, 8),

	COROS_AERO("COROS OMNI", new String[]{"COROS OMNI", "COROS OMNI BLE"}, 11),

	COROS_LINX("COROS HELMET", new String[]{"COROS HELMET", "COROS HELMET BLE"}, 13),

	X9K("X9K", new String[]{"Trumpchi X9K", "X9K"}, 12),

	/**
	 * Index values do not follow declaration order, and MYLINK shares index 0 with NULL.
	 */
	WELOOPNOW3("WeLoop Neo",new String[]{"WeLoop Neo", "Neo", "WeLoop Now 3", "Now3"},10);

	public static DeviceModel fromModel(String model) {
		DeviceModel[] deviceModels = DeviceModel.values();
		for (DeviceModel deviceModel : deviceModels) {
			// equals is called on the constant's model string, which is never null, so a null
			// argument returns NULL instead of throwing.
			if (deviceModel.getModel().equals(model)) {
				return deviceModel;
			}
		}
		return NULL;
	}

	public static DeviceModel fromDeviceName(String deviceName) {
		if (TextUtils.isEmpty(deviceName)) {
			return NULL;
		}
		deviceName = deviceName.trim();
		if (TextUtils.isEmpty(deviceName)) {
			return NULL;
		}
		// Example: "WeLoop Now2 1A2B" gives the prefix "WeLoop Now2", which matches NOW2. "Tommy"
		// has no space and is matched whole, giving WN02B01. A bare "WeLoop Now2" becomes
		// "WeLoop", which matches WN02B01.
		int lastSpaceIndex = deviceName.lastIndexOf(" ");
		String prefix = deviceName;
		if (lastSpaceIndex > 0) {
			prefix = deviceName.substring(0, lastSpaceIndex);
		}
		return fromDeviceNamePrefix(prefix);
	}

	public static DeviceModel fromDeviceNamePrefix(String devicePrefix) {
		DeviceModel[] values = DeviceModel.values();
		// The first model in declaration order that accepts the prefix wins.
		for (DeviceModel deviceModel : values) {
			if (deviceModel.isMyPrefix(devicePrefix)) {
				return deviceModel;
			}
		}
		return NULL;
	}

	private String model;
	private String[] devicePrefixes;
	private int index;

	DeviceModel(String model, String[] devicePrefixes, int index) {
		this.model = model;
		this.devicePrefixes = devicePrefixes;
		this.index = index;
	}

	public boolean isMyPrefix(String prefix) {
		if (this == NULL) {
			return false;
		}
		for (String devicePrefix : devicePrefixes) {
			if (devicePrefix.equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	public String getModel() {
		return model;
	}

	public int getIndex() {
		return index;
	}
}
