/*
 * Base for device transactions that run through a TransactionQueue. Sending, exiting and timers
 * are all passed to the queue given by setQueue, so setQueue must come before enqueue, exit, any
 * send or any timer call. Replies reach handleResponse, which by default hands them to
 * onValueReceived; events go through dispatchEvent to an optional listener. Outgoing packets are
 * copied, given a header and a checksum, then sent with a count of 20. Three timers of 16, 8 and 4
 * seconds report ticks to onTimeout in whole seconds.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.api.Cancelable;
import com.yf.lib.bluetooth.core.base.AbstractTransaction;
import com.yf.lib.bluetooth.core.protocol.ChecksumUtil;
import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.bluetooth.core.protocol.callback.TransactionListener;
import com.yf.lib.bluetooth.core.protocol.exception.TransactionException;
import com.yf.lib.log.Logger;

import java.util.Arrays;

public abstract class DeviceTransaction extends AbstractTransaction implements Cancelable {
    private TransactionListener eventListener;
    private TransactionQueue transactionQueue;
    /**
     * Integer division truncates, so a tick of 15999 ms reaches onTimeout as 15 seconds; the
     * middle and short timers convert the same way.
     */
    private TransactionQueue.TimerEntry longTimer = new TransactionQueue.TimerEntry("long", 16000L) {
        @Override
        protected void onTimerTick(String timerName, long millis) {
            DeviceTransaction.this.onTimerTick(timerName, millis / 1000L);
        }
    };
    private TransactionQueue.TimerEntry middleTimer = new TransactionQueue.TimerEntry("middle", 8000L) {
        @Override
        protected void onTimerTick(String timerName, long millis) {
            DeviceTransaction.this.onTimerTick(timerName, millis / 1000L);
        }
    };
    private TransactionQueue.TimerEntry shortTimer = new TransactionQueue.TimerEntry("short", 4000L) {
        @Override
        protected void onTimerTick(String timerName, long millis) {
            DeviceTransaction.this.onTimerTick(timerName, millis / 1000L);
        }
    };

    /**
     * Exit code 4 marks a cancel, the same as cancel(); exitSuccess uses 0.
     */
    @Override
    public boolean cancelAndExit() {
        this.exit(4);
        return true;
    }

    /**
     * Only event types 1 and 2 are logged, but every event is forwarded to onTransactionEvent,
     * which subclasses may override.
     */
    public void dispatchEvent(int eventType, int eventDetail, int extra, Object... params) {
        if (eventType == 1 || eventType == 2) {
            Logger.debug("onTransactionEvent", this.getClass().getCanonicalName() + ":" + eventType + "," + eventDetail);
        }

        onTransactionEvent(eventType, eventDetail, extra, params);
    }

    public void onTransactionEvent(int eventType, int eventDetail, int extra, Object... params) {
        // With no listener set, events are dropped.
        if (this.eventListener != null) {
            this.eventListener.onTransactionEvent(eventType, eventDetail, extra, params);
        }
    }

    /**
     * New transactions start with no retries and the flag on; setRetryEnabled later changes the
     * flag together with retryEnabled.
     */
    protected DeviceTransaction() {
        this.setRetryTimes(0);
        this.setFlag(true);
    }

    public DeviceTransaction setQueue(TransactionQueue transactionQueue) {
        this.transactionQueue = transactionQueue;
        return this;
    }

    public void setEventListener(TransactionListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Needs setQueue first, because the queue field stays null until then.
     */
    public final DeviceTransaction enqueue() {
        this.transactionQueue.enqueue(this);
        return this;
    }

    /**
     * The listener is set before the queue sees the transaction.
     */
    public final DeviceTransaction enqueueWith(TransactionListener eventListener) {
        this.setEventListener(eventListener);
        this.enqueue();
        return this;
    }

    @Override
    public final boolean cancel() {
        this.exit(4);
        return true;
    }

    public final void complete() {
        this.exitSuccess();
    }

    /**
     * Delegates to encodeAndSend, so a subclass that overrides encodeAndSend changes
     * acknowledgments too.
     */
    protected byte[] acknowledge(byte[] data) {
        return encodeAndSend(data);
    }

    public final void exitSuccess() {
        this.exit(0);
    }

    public final void exit(int exitCode) {
        Logger.info("DeviceTransaction", "exitCode:" + exitCode);
        this.transactionQueue.exit(this, exitCode);
    }

    public void sendPacket(byte[] data, int counValue) {
        this.transactionQueue.send(this, data, counValue);
    }

    public void sendPacketDefault(byte[] data) {
        this.sendPacket(data, 20);
    }

    /**
     * Works on a copy, so the caller's array keeps its old header and checksum; the returned array
     * is the one that was sent.
     */
    protected byte[] encodeAndSend(byte[] data) {
        byte[] sendData = Arrays.copyOf(data, data.length);
        CommandBuilder.setHeader(sendData, "D2HP");
        ChecksumUtil.fillChecksum(sendData);
        this.sendPacketDefault(sendData);
        return sendData;
    }

    /**
     * The mode is written before fillChecksum runs, so the checksum is taken after every change to
     * the packet.
     */
    protected byte[] encodeAndSendWithPadding(byte[] data, int mode) {
        byte[] sendData = Arrays.copyOf(data, data.length);
        CommandBuilder.setHeader(sendData, "D2HP");
        CommandBuilder.setMode(sendData, mode);
        ChecksumUtil.fillChecksum(sendData);
        this.sendPacketDefault(sendData);
        return sendData;
    }

    /**
     * The default hook forwards ticks to onTimeout, which does nothing unless it is overridden.
     */
    protected void onTimerTick(String timerName, long secondsLeft) {
        onTimeout(timerName, secondsLeft);
    }

    protected void onTimeout(String timerName, long seconds) {
    }

    protected void startTimer(TransactionQueue.TimerEntry timer) {
        this.transactionQueue.startTimer(timer);
    }

    protected void stopTimer(TransactionQueue.TimerEntry timer) {
        this.transactionQueue.stopTimer(timer);
    }

    protected void startLongTimer() {
        this.startTimer(this.longTimer);
    }

    protected void startMiddleTimer() {
        this.startTimer(this.middleTimer);
    }

    protected void startShortTimer() {
        this.startTimer(this.shortTimer);
    }

    protected void stopLongTimer() {
        this.stopTimer(this.longTimer);
    }

    protected void stopMiddleTimer() {
        this.stopTimer(this.middleTimer);
    }

    protected void stopShortTimer() {
        this.stopTimer(this.shortTimer);
    }

    protected void stopAllTimers() {
        this.stopTimer(this.longTimer);
        this.stopTimer(this.middleTimer);
        this.stopTimer(this.shortTimer);
    }

    /**
     * Sets the inherited flag and retryEnabled to the same value, whereas setFlag leaves
     * retryEnabled alone.
     */
    public DeviceTransaction setRetryEnabled(boolean retryEnabled) {
        this.flag = retryEnabled;
        this.retryEnabled = retryEnabled;
        return this;
    }

    public DeviceTransaction setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public DeviceTransaction setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public DeviceTransaction setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The default is 10 s; FontUpgradeTransaction returns a longer value.
     */
    public long getTimeout() {
        return 10000L;
    }

    /**
     * Retries are off unless a subclass overrides this.
     */
    public boolean shouldRetry() {
        return false;
    }

    /**
     * null means no reply ids; subclasses return the ids they handle.
     */
    public int[] getCommandIds() {
        return null;
    }

    /**
     * By default every reply goes to onValueReceived, which does nothing unless overridden.
     */
    public void handleResponse(byte[] responseData, Object... extraData) throws TransactionException {
        onValueReceived(responseData, extraData);
    }

    public void onValueReceived(byte[] value, Object... params) {
    }

    public abstract void start() throws TransactionException;
}
