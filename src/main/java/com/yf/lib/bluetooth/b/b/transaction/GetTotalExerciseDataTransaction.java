/*
 * Asks the device for its cumulative steps, distance, calories and active minutes, and reports
 * them once through a listener. start sends command 0x9f and arms the middle timer. A 0x9f reply
 * only re-arms the timer, while a 0x5f header sizes the data buffer and is stored and echoed back.
 * The next packet is decoded into a TotalExerciseData, and the stored header is sent again as the
 * acknowledgement. The listener then gets onTotalData followed by onFinish. A middle-timer expiry
 * reports onTimeout, and unexpected packets end the transaction through exitSuccess.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.device.protocol.CommandBuilder;
import com.yf.lib.bluetooth.device.protocol.listener.TotalExerciseDataListener;
import com.yf.lib.bluetooth.device.protocol.model.TotalExerciseData;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/***
 * 获取总的步数、距离、卡路里
 */
public class GetTotalExerciseDataTransaction extends DeviceTransaction {

	private static final String TAG = "l";
	private TotalExerciseDataListener listener;

	/***
	 * 获取总的锻炼数据
	 * 
	 * @param list
	 * @param listener
	 */
	public GetTotalExerciseDataTransaction(List<Integer> list, TotalExerciseDataListener listener) {
		this.dayList = list;
		if (listener != null) {
			this.listener = listener;
		} else {
			// A no-op listener replaces null, so callbacks are made without checks.
			this.listener = new TotalExerciseDataListener() {

				@Override
				public void onTotalData(TotalExerciseData data) {
				}

				@Override
				public void onTimeout() {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onError() {
				}

				@Override
				public void onRunningTraining() {
				}

				@Override
				public void onRidingMode() {
				}
			};
		}
	}

	private String memberId;

	private static final int STATE_WAITTING_CMD = 0x01;

	private static final int STATE_RECEIVING_DATA = 0x02;

	private static final int STATE_FINISHED = 0x03;

	private static final int STATE_ERROR = 0x04;

	private int state = STATE_FINISHED;

	private List<Integer> dayList;

	/**
	 * 进度
	 */
	private int dayIndex = 0;

	/**
	 * 最后的索引
	 */
	private int lastIndex = 0;

	private ByteBuffer dataBuff;

	private byte[] responseValues;

	@Override
	public void onValueReceived(byte[] values, Object... objects) {
		// Each packet cancels the middle timer. Only the 0x9f and 0x5f branches re-arm it.
		stopMiddleTimer();
		switch (state) {
		case STATE_ERROR:
			Logger.info(TAG, " STATE_ERROR");
			listener.onError();
			break;

		// The state starts here, so a packet before start, or one after completion, is reported as
		// an error.
		case STATE_FINISHED:
			Logger.info(TAG, " STATE_FINISHED");
			Logger.info(TAG, " STATE_ERROR");
			listener.onError();
			break;

		case STATE_WAITTING_CMD:
			int result = CommandBuilder.getCode(values);
			Logger.info(TAG, " 1. GetTotalExerciseDataTransaction STATE_WAITING_CMD, code = " + result);
			if (result == 0x5f) {
				state = STATE_RECEIVING_DATA;
				// The buffer size comes from the header's data length. It must be at least 14
				// bytes for the reads below.
				dataBuff = ByteBuffer.allocate(CommandBuilder.getDataLength(values));
				dataBuff.order(ByteOrder.LITTLE_ENDIAN);
				responseValues = values;
				startMiddleTimer();
				encodeAndSend(values);
				return;
			} else  if (result == 0x9f){
				startMiddleTimer();
				return;
			}
			// An unknown code ends the transaction without a listener callback on this path.
			state = STATE_ERROR;
			break;

		case STATE_RECEIVING_DATA:
			Logger.info(TAG, " 2. STATE_RECEIVING_DATA,value.length=" + values.length + ",dataBuff.remaining()="
					+ dataBuff.remaining());
			memberId = String.valueOf(objects[0]);
			// A packet longer than the remaining space is rejected rather than truncated, and the
			// transaction exits without a listener callback.
			if(dataBuff.remaining()<values.length){
				state = STATE_ERROR;
				break;
			}
			dataBuff.put(values);
			// rewind lets the fields be read from offset 0: three little-endian ints, then a
			// short, 14 bytes in all.
			dataBuff.rewind();
			Logger.info(TAG, " 2.1 value =  "+ByteUtil.bytesToHex(values));

			TotalExerciseData data = new TotalExerciseData();
			data.stepCount = dataBuff.getInt();
			data.distanceInCm = dataBuff.getInt();
			data.calories = dataBuff.getInt();
			data.totalTimeInMinute = dataBuff.getShort();
			// dayIndex is reset to 0 in start and is not changed here, so this value is 0.
			data.dayIndex = dayIndex * -1;
			data.memberId = memberId;
			String s = " 2.2 stepCount=" + data.stepCount + ",distanceInCm=" + data.distanceInCm + ",calories=" + data.calories
					+ ",totalTimeInMinute=" + data.totalTimeInMinute + ",mid=" + memberId + ",dayIndex=" + dayIndex;
			Logger.info(TAG, s);
			listener.onTotalData(data);
			
			// The stored 0x5f header is re-sent as the acknowledgement for the data packet.
			if (responseValues != null) {
				Logger.info(TAG, " responseValues = " + ByteUtil.bytesToHex(responseValues));
				encodeAndSend(responseValues);
			}
			
			state = STATE_FINISHED;
			listener.onFinish();
			exitSuccess();
			return;

		default:
			break;
		}
		exitSuccess();
	}

	/**
	 * Stops the timer, notifies the listener and ends the transaction.
	 */
	@Override
	protected void onTimeout(String timeId, long spanTime) {
		stopMiddleTimer();
		listener.onTimeout();
		exitSuccess();
	}

	@Override
	public void start() {
		listener.onStart();
		dayIndex = 0;
		lastIndex = 0;
		Logger.info(TAG, " 0. GetTotalExerciseDataTransaction onStart");
		requestTotalData();
	}

	private void requestTotalData() {
		Logger.info(TAG, " 获得总得步数和卡路里数据 startRead()");
		byte[] command = CommandBuilder.build("H2DR", 0x9f, 0, (byte) 0);
		startMiddleTimer();
		sendPacketDefault(command);
		state = STATE_WAITTING_CMD;
	}

	@Override
	public void onTransactionEvent(int event, int param1, int param2, Object... values) {
		Logger.info(TAG, " onTransactionEvent里面的 event = " + event + ", param1 = " + param1 + ", param2 = " + param2);
		if (event != 2) {
			super.onTransactionEvent(event, param1, param2, values);
			return;
		}
		switch (param1) {
		// Result codes for event 2: -18 riding mode, -17 running training, -2 timeout, 0 nothing,
		// and any other code onError. The event is then forwarded to super.
		case -18:
			this.listener.onRidingMode();
			break;
		case -17:
			this.listener.onRunningTraining();
			break;
		case -2:
			this.listener.onTimeout();
			break;
		case 0:
			break;
		default:
			this.listener.onError();
			break;
		}
		super.onTransactionEvent(event, param1, param2, values);
	}

	@Override
	public long getTimeout() {
		return 24000;
	}

}
