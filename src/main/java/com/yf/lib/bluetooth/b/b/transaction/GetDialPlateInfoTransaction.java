/*
 * Reads the watch face identifiers from the device through a short request-and-echo exchange.
 * start sends command 0x9a and waits for the device's 0x9a reply. A 0x5d frame follows, which is
 * copied and echoed back. When the next packet arrives, the frame is sent again and that packet is
 * parsed into three hex strings for the callback before the transaction exits. A packet whose code
 * does not match the current step reports onError and exits.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.device.protocol.CommandBuilder;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;
import java.util.Arrays;

public class GetDialPlateInfoTransaction extends DeviceTransaction {

	private static final String TAG = "j";

	private static final int STATE_WAITING_RESPONSE = 1;
	private static final int STATE_RECEIVER_DATA = 2;
	private static final int STATE_WARTING_SEND_DATA = 3;
	private static final int STATE_SEND_DATA_RESPONSE = 4;

	private DialPlateInfoCallback callback;

	/**
	 * 得到表盘信息
	 */
	public GetDialPlateInfoTransaction(DialPlateInfoCallback callback) {
		this.callback = callback;
	}

	/**
	 * Holds -1 until start runs, so a packet that arrives earlier falls through to the onError
	 * path.
	 */
	private int state = -1;
	private byte[] responseData;
	private byte[] frameData;

	@Override
	public void onValueReceived(byte[] value, Object... params) {
		Logger.debug(TAG, " onGetValue = " + ByteUtil.bytesToHex(value));
		switch (state) {
		case STATE_WAITING_RESPONSE:
			int code = CommandBuilder.getCode(value);
			if (code == 0x9a) {
				Logger.debug(TAG, "1. STATE_WAITING_RESPONSE = " + code + ", value = " + ByteUtil.bytesToHex(value));
				state = STATE_RECEIVER_DATA;
				return;
			}
			break;

		case STATE_RECEIVER_DATA:

			code = CommandBuilder.getCode(value);
			Logger.debug(TAG,
					" 2. STATE_RECEIVER_DATA = " + code + ", value = " + ByteUtil.bytesToHex(value));
			if (code == 0x5d) {
				// Kept so the frame can be sent again after the following packet arrives.
				frameData = Arrays.copyOf(value, value.length);
				encodeAndSend(value);
				state = STATE_WARTING_SEND_DATA;
				return;
			}
			break;
		// Accepts the next packet whatever its code. That packet is the one parsed for the result.
		case STATE_WARTING_SEND_DATA:
			code = CommandBuilder.getCode(value);
			Logger.debug(TAG, "3. STATE_WARTING_SEND_DATA = " + code + ", value = " + ByteUtil.bytesToHex(value));
			encodeAndSend(frameData);
			state = STATE_SEND_DATA_RESPONSE;
			responseData = value;
			if(callback != null)callback.onDialPlateInfo(parseDialPlateInfo(responseData));
			exitSuccess();
			return;

		// State 4 is set only after the result has been delivered, so this branch would deliver
		// the same result again for any further packet.
		case STATE_SEND_DATA_RESPONSE:
			code = CommandBuilder.getCode(value);
			Logger.debug(TAG, "4. STATE_SEND_DATA_RESPONSE = " + code + ", value = " + ByteUtil.bytesToHex(value));
			if(callback != null)callback.onDialPlateInfo(parseDialPlateInfo(responseData));
			exitSuccess();
			return;
		}
		if(callback != null)callback.onError();
		exitSuccess();
	}

	/**
	 * Reads bytes 6 to 11 as three little-endian 16-bit values, each printed as four hex digits
	 * with the high byte first. Bytes 6 and 7 of 34 12 give "1234". The packet must be at least 12
	 * bytes long.
	 */
	private String[] parseDialPlateInfo(byte[] responseData) {
		String deviceID = String.format("%02x%02x", responseData[7], responseData[6]); 
		String faceID = String.format("%02x%02x", responseData[9], responseData[8]);
		String resourceVersion = String.format("%02x%02x", responseData[11], responseData[10]);
		String[] result = new String[3];
		result[0] = deviceID;
		result[1] = faceID;
		result[2] = resourceVersion;
		return result;
	}

	@Override
	public void start() {
		Logger.debug(TAG, "获得表盘信息onStart");

		byte[] command = CommandBuilder.build("H2DR", 0x9a, 0x09, (byte) 0);

		if(callback != null)callback.onStarted();

		sendPacketDefault(command);
		state = STATE_WAITING_RESPONSE;

	}

	@Override
	public void onTransactionEvent(int event, int param1, int param2, Object... values) {
		// Only event 2 is handled here, and it is not forwarded to the base class; all other
		// events go to super.
		if (event != 2) {
			super.onTransactionEvent(event, param1, param2, values);
			return;
		}
		switch (param1) {
		case -3:
			if(callback != null)callback.onCancelled();
			break;
		case -2: {
			Logger.debug(TAG, " 获得表盘事务超时 ");
			if(callback != null)callback.onTimeoutEvent();
		}
			break;
		// Results 0 and 4 produce no callback.
		case 0:
		case 4:
			break;
		default:
			if(callback != null)callback.onError();
			break;
		}
	}

	@Override
	public long getTimeout() {
		return 10000;
	}

	public interface DialPlateInfoCallback {
		void onDialPlateInfo(String[] result);

		void onError();

		void onTimeoutEvent();

		void onStarted();

		void onCancelled();
	}
}
