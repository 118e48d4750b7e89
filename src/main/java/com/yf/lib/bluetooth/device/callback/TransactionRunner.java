/*
 * Runs one connection's transactions one at a time. run queues a transaction on the handler, next
 * starts the head of the queue only when none is active, and onFinished clears the active slot and
 * posts next again. A command packet goes to the active transaction if it claims the id, else to
 * the first passive handler that does; data-channel packets go only to an active Transaction2.
 * Each start and each delivery runs inside TransactionContext, and close ends the active and
 * queued transactions with errorDisconnected.
 */
package com.yf.lib.bluetooth.device.callback;

import android.os.Handler;

import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the [cmd][n] transactions of one connection one at a time and hands incoming packets to the running one or to the passive handlers.
 */
public class TransactionRunner {

    private static final String TAG = "TransactionRunner";

    /** Writes one packet on the command channel. */
    public interface Writer {
        void write(byte[] packet);
    }

    private final Connection connection;
    private final Writer writer;
    private final Handler handler;
    /**
     * Touched only in code posted to the handler (run, close and next), so every change to it
     * happens on the handler's thread.
     */
    private final Deque<Transaction> pending = new ArrayDeque<>();
    /**
     * Copy-on-write, so onPacket can iterate while addPassive adds handlers.
     */
    private final List<Transaction> passive = new CopyOnWriteArrayList<>();
    private Transaction active;

    public TransactionRunner(Connection connection, Writer writer, Handler handler) {
        this.connection = connection;
        this.writer = writer;
        this.handler = handler;
    }

    public void run(Transaction transaction) {
        handler.post(() -> {
            pending.add(transaction);
            next();
        });
    }

    public void addPassive(Transaction transaction) {
        transaction.attach(this);
        passive.add(transaction);
    }

    /** Hands a packet to the running transaction or a passive handler; false if none takes it. */
    public boolean onPacket(byte[] value) {
        // A packet under 2 bytes lacks the count byte and is not delivered.
        if (value == null || value.length < 2) {
            return false;
        }
        int commandId = PacketUtils.getCommandId(value);
        Transaction target = null;
        // The active transaction takes a command id before any passive handler; among passive
        // handlers the first one added wins.
        if (active != null && active.handles(commandId)) {
            target = active;
        } else {
            for (Transaction t : passive) {
                if (t.handles(commandId)) {
                    target = t;
                    break;
                }
            }
        }
        if (target == null) {
            return false;
        }
        // Restored in finally, so an exception in onReceive does not leave this connection set on
        // the thread.
        Connection previous = TransactionContext.enter(connection);
        try {
            target.onReceive(value);
        } finally {
            TransactionContext.leave(previous);
        }
        return true;
    }

    /** Ends the running and waiting transactions: the link is gone. */
    public void close() {
        handler.post(() -> {
            // The active transaction goes first, so it is told before the queued ones, which end
            // in queue order.
            List<Transaction> ending = new ArrayList<>(pending);
            pending.clear();
            if (active != null) {
                ending.add(0, active);
            }
            active = null;
            for (Transaction t : ending) {
                // Detaching first means finish does not call onFinished and post next for the
                // cleared queue; attach also resets finished, so every one of these gets its
                // callback.
                t.attach(null);
                t.finish(TaskResult.errorDisconnected);
            }
        });
    }

    void write(byte[] packet) {
        writer.write(packet);
    }

    void writeData(byte[] packet) {
        connection.write(com.yf.lib.bluetooth.device.GattUuids.dataCharacteristic, packet);
    }

    /** Hands a data-channel packet to the running Transaction2; false if none runs. */
    public boolean onData(byte[] value) {
        // Only an active Transaction2 takes data packets; passive handlers never see them.
        if (!(active instanceof Transaction2) || value == null) {
            return false;
        }
        Connection previous = TransactionContext.enter(connection);
        try {
            ((Transaction2) active).onDataPacket(value);
        } finally {
            TransactionContext.leave(previous);
        }
        return true;
    }

    void schedule(Transaction transaction, Runnable task, int ms) {
        // Tasks run on the same handler thread as the queue.
        handler.postDelayed(task, ms);
    }

    void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }

    void onFinished(Transaction transaction) {
        // Finishing a passive or already replaced transaction leaves the queue alone. Posting next
        // rather than calling it lets the finishing transaction's callback run before the next one
        // starts.
        if (transaction == active) {
            active = null;
            handler.post(this::next);
        }
    }

    private void next() {
        // Keeps a single transaction active at a time.
        if (active != null || pending.isEmpty()) {
            return;
        }
        active = pending.poll();
        // attach also clears the finished flag, so a transaction that ran before can run again.
        active.attach(this);
        Logger.debug(TAG, "start " + active.getTag());
        Connection previous = TransactionContext.enter(connection);
        try {
            active.buildRequest();
        } finally {
            TransactionContext.leave(previous);
        }
    }
}
