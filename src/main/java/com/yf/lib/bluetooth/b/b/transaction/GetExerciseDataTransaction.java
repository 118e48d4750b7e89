/*
 * Pulls one recorded exercise data block from the device and checks it with CRC16. start sends the
 * 0xa0 start command on channelIndex and waits for the meta frame with code 0x62, which is echoed
 * back. The reply after it holds the start time, data size and expected CRC, and a read request is
 * then sent. Data packets are collected into frameBuffer and acknowledged every frameBytes bytes
 * with the stored data response. Once the announced size is reached, the buffer is CRC-checked and
 * handed to onExerciseData. Every step runs through onValueReceived, switching on state, and most
 * steps re-arm the long timer through sendCommand.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.device.protocol.CommandBuilder;
import com.yf.lib.bluetooth.result.ResultCode;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * <p>
 * 获取锻炼数据事务
 * </p>
 * 
 *
 */
public class GetExerciseDataTransaction extends DeviceTransaction {

	/** 同步数据回调接口 */
	public interface ExerciseDataCallback {
		
		/**
		 * 正在读取数据 提示
		 */
		void onStarted();
		
		/**
		 * 读取进度
		 * @param count 需要传输总的数据量(单位：byte)
		 * @param prePosition 已传输的总的数据量(单位：byte)
		 */
		void onProgress(long count,long prePosition);
		
		/**
		 * 读取数据报错返回结果
		 * @param yfBtStopCode 错误提示
		 */
		void onError(ResultCode yfBtStopCode);
		
		void onExerciseData(byte[] exerciseData ,long length, Calendar time, String memberId);
		
		/**
		 * 事务超时
		 */
		void onTimeoutEvent();
		
		void onSuccess();

		void onCancelled();
	};

	/** 空回调 */
	private static final ExerciseDataCallback NO_OP_CALLBACK = new ExerciseDataCallback() {

		@Override
		public void onProgress(long count, long prePosition){}

		@Override
		public void onError(ResultCode yfBtStopCode){}

		@Override
		public void onStarted() {}

		@Override
		public void onExerciseData(byte[] exerciseData, long length, Calendar time, String memberId) {}

		@Override
		public void onTimeoutEvent() {}

		@Override
		public void onSuccess() {}

		@Override
		public void onCancelled() {}

	};

	/** 同步数据回调接口 */
	protected ExerciseDataCallback callback;

	/** 事务状态：等待获取数据头信息 */
	protected static final int STATE_WAITING_META = 5;

	/** 事务状态：正在获取数据头信息 */
	protected static final int STATE_RECEIVING_META = 6;

	/** 事务状态：等待数据报文 */
	protected static final int STATE_WAITING_DATA = 7;

	/** 事务状态：正在接收数据 */
	protected static final int STATE_RECEIVING_DATA = 8;

	protected static final int STATE_FINISHED = 3;

	protected static final int STATE_ERROR = 4;

	/** 当前事务状态 */
	protected int state = STATE_FINISHED;

	/**
	 * Capacity of metaBuffer. Eleven bytes fit the longest meta reply that checkMetaResponse
	 * accepts.
	 */
	protected int metaBufferSize;

	/** 头信息记录缓冲区 */
	protected ByteBuffer metaBuffer;

	/**
	 * Reply codes matched in STATE_WAITING_META. The constructor sets them to 0x62 and 0xa0.
	 */
	protected int metaCommandCode;
	protected int startCommandCode;

	/** 收数请求通道编号 */
	protected byte channelIndex;

	/** 日期 */
	protected Calendar startTime;

	/** 锻炼量字节数 */
	protected long exerciseDataSize;
	protected long expectedSize;

	/** CRC16 */
	protected short crcExpected;

	/** 当次数据帧接收到的原始字节 */
	private int bytesInFrame;

	/** 锻炼数据缓冲区 */
	protected ByteBuffer frameBuffer;
	
	/** 通知存储数据应答 */
	protected byte[] responseCommand;

	/** 是否自己停止的 */
	private boolean selfCancelled;

	/** “数据帧”的上限 */
	private int frameBytes = 128;

	/** 同步数据完成后是否继续等待 */
	protected boolean continueAfterFinish = true;
	/**
	 * When true, an acknowledgement sent while frameBuffer's position is an exact multiple of 512
	 * waits 500 ms instead of 100 ms.
	 */
	private boolean pauseAt512;

	private String memberId;

	/**
	 * 构造方法
	 * 
	 * @param callback
	 *            事务状态回调接口
	 */
	public GetExerciseDataTransaction(ExerciseDataCallback callback) {
		if (callback == null) {
			this.callback = NO_OP_CALLBACK;
		} else {
			this.callback = callback;
		}
		startCommandCode = 0xa0;
		this.metaCommandCode = 0x62;
		this.channelIndex = 0x0;
		this.metaBufferSize = 11;
		this.pauseAt512 = true;
	}

	/**
	 * Changes the number of bytes received before an acknowledgement is sent. The default is 128.
	 */
	protected void setFrameBytes(int count) {
		this.frameBytes = count;
	}

	/**
	 * 解析头信息
	 */
	protected boolean parseMetaHeader() {

		// Little-endian meta layout: year as a short, then month (1-based, hence the -1), day,
		// hour and minute bytes, a size short and a CRC short, 10 bytes in all. Java evaluates the
		// arguments left to right, which matches this byte order, and a 10-byte reply leaves the
		// eleventh buffer byte unread.
		startTime = new GregorianCalendar(metaBuffer.getShort(), metaBuffer.get() - 1, metaBuffer.get(),
				metaBuffer.get(), metaBuffer.get(), 0);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd-HH-mm");  
		Logger.debug(TAG, " time: " + sdf.format(startTime.getTime()));
		// The size field counts 16-bit words, so 0x0100 means 256 words, or 512 bytes. Masking
		// with 0xFFFF keeps counts above 0x7FFF positive.
		exerciseDataSize = ((metaBuffer.getShort() & 0xFFFF) * 2);
		expectedSize = exerciseDataSize;
		Logger.debug(TAG, "count: " + exerciseDataSize);
		crcExpected = metaBuffer.getShort();
		state = STATE_WAITING_DATA;
		// The read request carries the meta code in byte 4 and goes out on the same channel as the
		// start command.
		byte[] readdata = { 0x00, 0x00, 0x00, 0x00, (byte) this.metaCommandCode, 0x00, 0x00, 0x46 };
		sendCommand();

		encodeAndSendWithPadding(readdata, this.channelIndex);
		return true;
	}

	private static final String TAG = "GetExerciseDataTransaction";

	/**
	 * Every packet first cancels all pending timers. Branches that expect another packet re-arm
	 * the long timer.
	 */
	@Override
	public void onValueReceived(byte[] value, Object... params) {
		clearPending();
		switch (state) {
		case STATE_ERROR:
			Logger.trace(TAG, " onGetValue STATE_ERROR");
			finishAndRelease();
			return;
		// The state starts here, so a packet before start also lands in this branch. After
		// completion, it receives the extra packet awaited when continueAfterFinish is true, which
		// triggers delivery of the data.
		case STATE_FINISHED:
			Logger.trace(TAG, " onGetValue STATE_FINISHED");
			finishAndRelease();
			notifyFinish();
			return;

		case STATE_WAITING_META:
			Logger.trace(TAG, " onGetValue STATE_WAITING_META_CMD value = " + ByteUtil.bytesToHex(value));
			int code = CommandBuilder.getCode(value);
			if (code == this.metaCommandCode) {
				Logger.debug(TAG, " code = mSendMetaCommand");
				state = STATE_RECEIVING_META;
				sendCommand();
				encodeAndSendWithPadding(value, this.channelIndex);
				Logger.trace(TAG, " response value = " + ByteUtil.bytesToHex(value) + ", set channelIndex to "
						+ channelIndex);
			} else if (code == this.startCommandCode) {
				Logger.debug(TAG, " code = mStartCommand");
				sendCommand();
			} else {
				state = STATE_ERROR;
				returnFail(ResultCode.errorUnknown);
			}
			break;
		case STATE_RECEIVING_META:
			Logger.trace(TAG,
					" onGetValue STATE_RECEIVING_META, mMetaBuf.remaining() = " + metaBuffer.remaining()
							+ ", value.length = " + value.length);
			ResultCode result = checkMetaResponse(value);
			if (result == ResultCode.success) {
				Logger.trace(TAG, " step meta = " + ByteUtil.bytesToHex(value));
				// checkMetaResponse accepts only 10 or 11 bytes, so the reply fits the 11-byte
				// buffer. rewind then lets parsing read from offset 0.
				metaBuffer.put(value);
				metaBuffer.rewind();
				if (!parseMetaHeader()) {
					finishAndRelease();
				}
			} else {
				returnFail(result);
				return;
			}
			break;

		case STATE_WAITING_DATA:
			Logger.trace(TAG, " onGetValue STATE_WAITING_DATA_CMD");
			// The packet that answers the read request becomes the stored acknowledgement. It is
			// echoed back before any data arrives.
			prepareFrameBuffer();

			setDataResponse(value);
			
			sleepMillis(100);

			setStateReceivingData();
			encodeAndSendWithPadding(value, this.channelIndex);
			return;
		case STATE_RECEIVING_DATA:
			Logger.trace(TAG, " onGetValue STATE_RECEIVING_DATA");
			// params[0] must be present. Its string form becomes the member id reported with the
			// data.
			memberId = String.valueOf(params[0]);
			// Counts raw packet bytes, including any beyond the announced size that the clamped
			// put drops.
			this.bytesInFrame += value.length;
			this.frameBuffer.put(value, 0, Math.min(value.length, this.frameBuffer.remaining()));
			String s = "read: " + ByteUtil.bytesToHex(value) + ", " + this.frameBuffer.position() + ", "
					+ this.exerciseDataSize;
			Logger.debug(TAG, " mTotalFrameBuf " + s);
			callback.onProgress(this.exerciseDataSize,this.frameBuffer.position());

			Logger.debug(TAG, " mTotalFrameBuf.position() = " + this.frameBuffer.position() + ", mExerciseDataSize = "
					+ this.exerciseDataSize);

			if (this.frameBuffer.position() < this.exerciseDataSize) {
				sendCommand();
				Logger.debug(TAG, " mBytesInFrame = " + this.bytesInFrame + " , frameBytes = " + this.frameBytes);
				// With 20-byte packets and frameBytes 128, the seventh packet brings the count to
				// 140. The count then resets to 0, so the 12 bytes of overshoot are not carried
				// over, and one acknowledgement is sent.
				if (this.bytesInFrame >= this.frameBytes) { // 本MCU已经读完
					this.bytesInFrame = 0;
					boolean pause = false;

					if (this.pauseAt512) {
						pause = this.frameBuffer.position() % 512 == 0;
					}

					// When every frame is exactly 128 bytes, the fourth acknowledgement falls at
					// position 512 and waits 500 ms.
					sleepMillis(pause ? 500 : 100);

					setStateReceivingData();
					Logger.debug(TAG, " mBytesInFrame >= frameBytes response(Command) = " + ByteUtil.bytesToHex(this.responseCommand));
					encodeAndSendWithPadding(this.responseCommand, this.channelIndex);
				}
			} else {
				this.bytesInFrame = 0;
				this.state = STATE_FINISHED;
				Logger.debug(TAG, " mState = STATE_FINISHED response(Command) = " + ByteUtil.bytesToHex(this.responseCommand));
				// On completion the acknowledgement is sent once more, after a 500 ms pause.
				sleepMillis(500);
				encodeAndSendWithPadding(this.responseCommand, this.channelIndex);
				// By default the transaction waits for one more packet, which is handled in
				// STATE_FINISHED.
				if (this.continueAfterFinish) {
					sendCommand();
				} else {
					finishAndRelease();
					notifyFinish();
				}
			}
			return;
		default:
			returnFail(ResultCode.errorUnknown);
			return;
		}
	}

	// 校验头信息应答
	private ResultCode checkMetaResponse(byte[] value) {
		// The reply length decides the result. A 10-byte reply is the meta data itself. An 11-byte
		// reply carries an error code: 0 means success, 1 running training, 2 riding mode. Any
		// other length is an unknown error.
		if (value.length == 10) {
			return ResultCode.success;
		}
		if (value.length != 11) {
			return ResultCode.errorUnknown;
		}
		byte errorCode = CommandBuilder.getErrorCode(value);
		Logger.trace(TAG, "checkValue, errorCode = " + errorCode);
		if (errorCode == 0) {
			return ResultCode.success;
		}
		if (errorCode == 1) {
			return ResultCode.runningTraining;
		}
		if (errorCode == 2) {
			return ResultCode.ridingMode;
		}
		return ResultCode.errorUnknown;
	}

	private void finishAndRelease() {
		clearPending();
		exitSuccess();
	}

	/**
	 * A size of zero or an empty buffer counts as success with no data. Otherwise the buffer is
	 * CRC-checked, and a mismatch or any exception is reported as errorUnknown.
	 */
	protected void notifyFinish() {
		Logger.debug(TAG, " mExerciseDataSize = " + this.exerciseDataSize + " , mTotalFrameBuf.position() "
				+ this.frameBuffer.position());
		if ((this.exerciseDataSize <= 0) || (this.frameBuffer.position() <= 0)) {
			this.callback.onSuccess();
		} else {
			try {
				byte[] exerciseData = verifyCrc();
				this.callback.onExerciseData(exerciseData, exerciseData.length, startTime, memberId);
			} catch (Exception e) {
				Logger.debug(TAG, " doFinish中的onReadDataFail");
				this.callback.onError(ResultCode.errorUnknown);
			}
		}
	}

	/**
	 * The state is set before the timer restarts, so the next packet is treated as data.
	 */
	protected final void setStateReceivingData() {
		this.state = STATE_RECEIVING_DATA;
		sendCommand();
	}

	/**
	 * selfCancelled is set before exit(4) so that a later event with param1 4 does not also report
	 * onCancelled for this timeout.
	 */
	@Override
	protected void onTimeout(String from, long costTime) {
		this.selfCancelled = true;
		exit(4);
		if (this.callback != null) {
			this.callback.onTimeoutEvent();
		}
	}

	protected void sendCommand() {
		clearPending();
		startLongTimer();
	}

	/**
	 * Stops all three timers. It runs at the start of every incoming packet.
	 */
	protected void clearPending() {
		stopShortTimer();
		stopMiddleTimer();
		stopLongTimer();
	}

	protected void prepareFrameBuffer() {
		this.bytesInFrame = 0;
		// Sized to exactly the announced byte count. Bytes beyond it are dropped by the clamped
		// put.
		this.frameBuffer = ByteBuffer.allocate((int) this.exerciseDataSize);
		this.frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/** 设置当次数据读取请求报文 */
	protected void setDataResponse(byte[] originalCommand) {
		this.responseCommand = Arrays.copyOf(originalCommand, originalCommand.length);
		Logger.trace(TAG, " setDataResponse Command = " + ByteUtil.bytesToHex(responseCommand));
	}

	/**
	 * Runs over the whole buffer, which has the announced size. The CRC16 starts from 0xffff and
	 * must equal the CRC from the meta reply.
	 */
	protected byte[] verifyCrc() throws Exception {
		byte[] exerciseData = this.frameBuffer.array();
		// Crc16表校验法
		short crc = CommandBuilder.crc16(exerciseData, exerciseData.length, (short) 0xffff);

		Logger.debug(TAG, String.format("crc: need %04x, return %04x", new Object[] { crcExpected, crc }));
		if (crc != crcExpected) {
			throw new Exception("crc error");
		}
		return exerciseData;
	}

	/**
	 * Blocks the calling thread. An interrupt is only logged.
	 */
	private void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Logger.debug(TAG, e.getMessage());
		}
	}

	private void returnFail(ResultCode yfBtStopCode) {
		Logger.debug(TAG, " returnFail中的onReadDataFail, yfBtStopCode = " + yfBtStopCode);
		finishAndRelease();
		this.callback.onError(yfBtStopCode);
	}

	/**
	 * Allocates a fresh metaBuffer on every start, so start must run before any meta reply
	 * arrives.
	 */
	@Override
	public void start() {
		byte[] command = CommandBuilder.build("H2DR", this.startCommandCode, 0, (byte) this.channelIndex);

		Logger.debug(TAG, " Syncdata channelIndex = " + channelIndex);
		metaBuffer = ByteBuffer.allocate(this.metaBufferSize);
		metaBuffer.order(ByteOrder.LITTLE_ENDIAN);
		metaBuffer.rewind();

		if (callback != null) {
			callback.onStarted();
		}
		state = 1;
		Logger.debug(TAG, " start sync = " + ByteUtil.bytesToHex(command));
		sendPacketDefault(command);

		sendCommand();
		state = STATE_WAITING_META;
	}

	/**
	 * For event 2, result codes map to callbacks: -18 riding mode, -17 running training, -3
	 * cancelled, 4 cancelled unless the transaction timed itself out, -2 timeout, 0 nothing, and
	 * any other code errorUnknown. Event 2 is then passed to super as well.
	 */
	@Override
	public void onTransactionEvent(int event, int param1, int param2, Object... values) {
		if (event != 2) {
			super.onTransactionEvent(event, param1, param2, values);
			return;
		}
		switch (param1) {
		case -18: {
			callback.onError(ResultCode.ridingMode);
			break;
		}
		case -17: {
			callback.onError(ResultCode.runningTraining);
			break;
		}
		case -3:
			callback.onCancelled();
			break;
		case -2: {
			if (callback != null) {
				Logger.debug(TAG, "EVT_TIMEOUT");
				callback.onTimeoutEvent();
			}
			break;
		}
		case 0:
			break;
		case 4:
			Logger.debug(TAG, " isSelfCancel = " + selfCancelled + ", event = " + event);
			if (!selfCancelled) {
				this.callback.onCancelled();
			}
			break;
		default:
			if (callback != null) {
				callback.onError(ResultCode.errorUnknown);
				Logger.debug(TAG,
						" onTransactionEvent中的onReadDataFail param1 = " + param1 + ", event = " + event
								+ ", param2 = " + param2);
			}
		}
		super.onTransactionEvent(event, param1, param2, values);
	}

	@Override
	public long getTimeout() {
		return 1200000;
	}
}
