/*
 * Base of one exchange on the command channel. A TransactionRunner attaches it, calls buildRequest
 * to send its request and routes each incoming packet whose command id appears in getCommandIds to
 * onReceive. Outgoing payloads are split into packets whose byte 0 is the command id and byte 1 is
 * the number of packets still to follow. Timeouts are posted on the runner's handler. The finished
 * flag makes finish report to the runner and the callback once, until attach clears it again.
 */
package com.yf.lib.bluetooth.device.callback;

import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One exchange of the [cmd][packets left][payload] family on the watch's command channel.
 */
public abstract class Transaction {

    /** Payload bytes per packet; with the 2-byte header a packet fits the 20-byte GATT write. */
    static final int PAYLOAD_PER_PACKET = 18;

    /** Told once when the transaction ends. */
    public interface Callback {
        void onFinish(Transaction transaction, TaskResult result);
    }

    /**
     * Set by attach; the runner's close sets it to null, so finish then skips onFinished and the
     * scheduling helpers cannot be used.
     */
    private TransactionRunner runner;
    private Callback callback;
    private Object result;
    /**
     * Defaults to the concrete class's simple name; finish logs it, and the runner logs it when
     * the transaction starts.
     */
    private String tag = getClass().getSimpleName();
    private boolean finished;

    /**
     * Command ids this transaction claims; handles scans them again for every incoming packet.
     */
    abstract int[] getCommandIds();

    abstract void buildRequest();

    abstract void onReceive(byte[] data);

    public Transaction setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    void attach(TransactionRunner runner) {
        this.runner = runner;
        // Clearing the flag lets a transaction run again after a later attach; close calls
        // attach(null) right before finish, so that finish also goes through.
        this.finished = false;
    }

    boolean handles(int commandId) {
        for (int id : getCommandIds()) {
            if (id == commandId) {
                return true;
            }
        }
        return false;
    }

    boolean isFinished() {
        return finished;
    }

    protected ByteBuffer allocateBuffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer wrapPayload(byte[] value) {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Needs an attached runner; the task runs on the runner's handler after ms milliseconds.
     */
    protected void scheduleTimeout(int ms, Runnable task) {
        runner.schedule(this, task, ms);
    }

    protected void cancelTimeout(Runnable task) {
        runner.cancel(task);
    }

    /** Splits the payload into packets of at most 18 bytes; byte 1 counts the packets still to come. */
    protected void sendCommand(int commandId, byte[] payload) {
        // Ceiling division: a 40-byte payload gives (40 + 17) / 18 = 3 packets of 18, 18 and 4
        // bytes, with byte 1 set to 2, 1, 0. An empty payload still sends one 2-byte packet with
        // count 0.
        int packets = Math.max(1, (payload.length + PAYLOAD_PER_PACKET - 1) / PAYLOAD_PER_PACKET);
        for (int i = 0; i < packets; i++) {
            int from = i * PAYLOAD_PER_PACKET;
            int len = Math.min(PAYLOAD_PER_PACKET, payload.length - from);
            byte[] packet = new byte[2 + len];
            // The casts keep the low 8 bits, so command ids and packet counts must fit in a byte.
            packet[0] = (byte) commandId;
            packet[1] = (byte) (packets - 1 - i);
            System.arraycopy(payload, from, packet, 2, len);
            runner.write(packet);
        }
    }

    void writeData(byte[] packet) {
        runner.writeData(packet);
    }

    protected void sendEmptyCommand(int commandId) {
        runner.write(new byte[]{(byte) commandId, 0});
    }

    protected void postCommand(int commandId, byte[] payload) {
        sendCommand(commandId, payload);
    }

    protected void postEmptyCommand(int commandId) {
        sendEmptyCommand(commandId);
    }

    /**
     * True only when the packet matches the command and holds at least minSize bytes.
     */
    protected boolean isValidPacket(byte[] value, int commandId, int minSize) {
        return PacketUtils.matchesCommand(value, commandId) && value.length >= minSize;
    }

    /**
     * Repeat calls return here. The runner is told before the callback, so the runner's active
     * slot is already clear when the callback runs.
     */
    protected void finish(TaskResult taskResult) {
        if (finished) {
            return;
        }
        finished = true;
        Logger.debug(tag, "finish " + taskResult);
        if (runner != null) {
            runner.onFinished(this);
        }
        if (callback != null) {
            callback.onFinish(this, taskResult);
        }
    }

    protected void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
