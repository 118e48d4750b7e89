/*
 * Adapts Transaction to the onStart, onReceiveCmd and onReceiveData hooks and adds the data
 * channel. sendData cuts a frame into 20-byte writes on the data characteristic. The runner hands
 * data-channel packets to onReceiveData while this transaction is active. finish calls onStop once
 * before the base finish, progress goes to an optional ProgressCallback, and worker tasks are kept
 * in a list so they can be cancelled one at a time or together.
 */
package com.yf.lib.bluetooth.device.callback;

import com.yf.lib.bluetooth.core.transmission.error.SendException;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A [cmd][n] transaction that also streams bytes on the data channel: commands go on the command
 * characteristic, frames on the data characteristic, and the watch answers on both.
 */
public abstract class Transaction2 extends Transaction {

    /** Told how many of the transfer's bytes are done. */
    public interface ProgressCallback {
        void onProgress(int total, int current);
    }

    /**
     * Data packets carry no header, so all 20 bytes are frame content, against 18 payload bytes in
     * a command packet.
     */
    private static final int DATA_PACKET = 20;

    /**
     * Copy-on-write, so removeWorkerTask can remove entries while it iterates; a plain ArrayList
     * would throw ConcurrentModificationException there.
     */
    private final List<Runnable> workerTasks = new CopyOnWriteArrayList<>();
    private ProgressCallback progressCallback;
    private int priority;
    private boolean largeTransfer;
    private boolean exclusive;

    abstract void onStart();

    protected abstract void onReceiveCmd(byte[] value);

    protected abstract void onReceiveData(byte[] value);

    protected abstract int[] getExpectedCmds();

    /** A write failed; true when the transaction deals with it, else it ends. */
    public boolean onSendError(SendException e) {
        // The default ends the transaction with errorUnknown and returns false; a subclass that
        // can recover from the failed write overrides this.
        finish(TaskResult.errorUnknown);
        return false;
    }

    void onStop(TaskResult result) {
    }

    @Override
    int[] getCommandIds() {
        return getExpectedCmds();
    }

    @Override
    void buildRequest() {
        onStart();
    }

    @Override
    void onReceive(byte[] data) {
        onReceiveCmd(data);
    }

    void onDataPacket(byte[] data) {
        onReceiveData(data);
    }

    @Override
    protected void finish(TaskResult taskResult) {
        // Checked before super.finish sets the flag, so onStop runs only on the first finish call.
        if (!isFinished()) {
            onStop(taskResult);
        }
        super.finish(taskResult);
    }

    public Transaction2 setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    protected void updateProgress(int total, int current) {
        if (progressCallback != null) {
            progressCallback.onProgress(total, current);
        }
    }

    protected void postDelayed(long ms, Runnable task) {
        // The delay is narrowed to int before it is scheduled.
        scheduleTimeout((int) ms, task);
    }

    protected void removeCallback(Runnable task) {
        cancelTimeout(task);
    }

    protected void postWorkerTask(int ms, Runnable task) {
        workerTasks.add(task);
        // The task stays in workerTasks after it has run; only removeWorkerTask drops it.
        scheduleTimeout(ms, task);
    }

    /** Cancels a worker task, or all of them for null. */
    protected void removeWorkerTask(Runnable task) {
        // Null cancels and drops every tracked task. A given task is matched by identity, so an
        // equal but different Runnable stays.
        for (Runnable r : workerTasks) {
            if (task == null || task == r) {
                cancelTimeout(r);
                workerTasks.remove(r);
            }
        }
    }

    protected boolean isValidCmd(byte[] value, int commandId, int minSize) {
        return isValidPacket(value, commandId, minSize);
    }

    protected boolean isValidData(byte[] value, int commandId) {
        // Data packets are checked on byte 0 alone; & 0xff makes ids above 0x7F compare as
        // positive values.
        return value != null && value.length > 0 && (value[0] & 0xff) == commandId;
    }

    protected ByteBuffer allocateCmd(int size) {
        return allocateBuffer(size);
    }

    protected ByteBuffer wrapBuffer(byte[] data) {
        return wrapPayload(data);
    }

    protected void sendCmd(int commandId, byte[] payload) {
        sendCommand(commandId, payload);
    }

    /** Writes a frame on the data channel in packets of 20 bytes. */
    protected void sendData(byte[] frame) {
        // A 45-byte frame goes out as writes of 20, 20 and 5 bytes; an empty frame writes nothing.
        for (int from = 0; from < frame.length; from += DATA_PACKET) {
            writeData(java.util.Arrays.copyOfRange(frame, from, Math.min(frame.length, from + DATA_PACKET)));
        }
    }

    public Transaction2 setName(String name) {
        setTag(name);
        return this;
    }

    public Transaction2 setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public Transaction2 setLargeTransfer(boolean largeTransfer) {
        this.largeTransfer = largeTransfer;
        return this;
    }

    public Transaction2 setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
        return this;
    }
}
