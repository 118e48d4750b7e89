/*
 * Runs transactions one at a time on a single Handler. enqueue and close post their work to it,
 * and next starts a waiting transaction only when none is active. Each exit of the active
 * transaction clears it, cancels the overall timeout and posts next again. The pending deque is
 * touched only inside those posted runnables, while active is volatile because onPacket and isBusy
 * read it on the caller's thread. Exits pass event 2 with code -1 for a thrown error, -2 for the
 * overall timeout, or -3 for a closed link.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import android.os.Handler;

import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.bluetooth.core.protocol.exception.TransactionException;
import com.yf.lib.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one connection's H2DR/A5 transactions one at a time: sends their packets, keeps their timers and overall timeout, and routes incoming packets to the running one or to the registered handlers.
 */
public class TransactionQueue {

    private static final String TAG = "TransactionQueue";
    private static final String PHONE_TAG = "H2DR";
    private static final String DEVICE_TAG = "D2HP";

    /** A named timer a transaction starts and stops; onTimerTick runs when it expires. */
    public abstract static class TimerEntry {
        private final String name;
        private final long millis;
        /**
         * The runnable is created on the first start and then reused, so removeCallbacks can find
         * the same runnable to cancel.
         */
        private Runnable task;

        public TimerEntry(String name, long millis) {
            this.name = name;
            this.millis = millis;
        }

        protected abstract void onTimerTick(String name, long millis);
    }

    /** Writes one packet to the device. */
    public interface Writer {
        void write(byte[] packet);
    }

    private final Writer writer;
    private final Handler handler;
    private final Deque<DeviceTransaction> pending = new ArrayDeque<>();
    private final List<DeviceTransaction> handlers = new CopyOnWriteArrayList<>();
    private volatile DeviceTransaction active;
    private volatile String memberId = "";
    /**
     * One runnable serves every transaction. next posts it with the starting transaction's timeout
     * and exit removes it, so only the active transaction can time out through it.
     */
    private final Runnable timeoutTask = () -> {
        DeviceTransaction t = active;
        if (t != null) {
            Logger.warn(TAG, "timeout " + t.getName());
            exit(t, -2);
        }
    };

    public TransactionQueue(Writer writer, Handler handler) {
        this.writer = writer;
        this.handler = handler;
    }

    /** The text handed to every transaction with each packet (extra[0]). */
    public void setMemberId(String memberId) {
        // Null becomes an empty string, so handlers never receive a null extra.
        this.memberId = memberId == null ? "" : memberId;
    }

    public void enqueue(DeviceTransaction transaction) {
        // The queue is attached before the transaction is posted, so the transaction can call back
        // into the queue as soon as it starts.
        transaction.setQueue(this);
        handler.post(() -> {
            pending.add(transaction);
            next();
        });
    }

    /** Keeps a handler for packets the device starts; it stays registered after each exchange. */
    public void register(DeviceTransaction transaction) {
        transaction.setQueue(this);
        handlers.add(transaction);
    }

    public boolean isBusy() {
        return active != null;
    }

    public void exit(DeviceTransaction transaction, int code) {
        // Only the active transaction moves the queue on. active is cleared before the event is
        // dispatched, so a callback that enqueues more work finds the queue idle. next is posted
        // rather than called, so the following transaction starts on a later handler turn. A
        // second exit for the same run finds the transaction no longer active and is ignored,
        // unless it is also a registered handler.
        if (transaction == active) {
            handler.removeCallbacks(timeoutTask);
            active = null;
            transaction.stopAllTimers();
            transaction.dispatchEvent(2, code, 0);
            handler.post(this::next);
        } else if (handlers.contains(transaction)) {
            transaction.stopAllTimers();
            transaction.dispatchEvent(2, code, 0);
        }
    }

    public void send(DeviceTransaction transaction, byte[] data, int chunk) {
        // Splits the data into writes of at most chunk bytes: 45 bytes with a chunk of 20 gives
        // writes of 20, 20 and 5 bytes. Empty data writes nothing.
        for (int from = 0; from < data.length; from += chunk) {
            writer.write(Arrays.copyOfRange(data, from, Math.min(data.length, from + chunk)));
        }
    }

    public void startTimer(TimerEntry timer) {
        if (timer.task == null) {
            timer.task = () -> timer.onTimerTick(timer.name, timer.millis);
        }
        // Removing the runnable before posting it makes a restart reset the countdown instead of
        // leaving two pending ticks.
        handler.removeCallbacks(timer.task);
        handler.postDelayed(timer.task, timer.millis);
    }

    public void stopTimer(TimerEntry timer) {
        if (timer.task != null) {
            handler.removeCallbacks(timer.task);
        }
    }

    /** Gives a packet to the running transaction, else to the handler of its command; false if none. */
    public boolean onPacket(byte[] value) {
        DeviceTransaction t = active;
        // The active transaction gets every packet whatever its command, so a device-started
        // packet that arrives mid-exchange never reaches the handlers.
        if (t != null) {
            deliver(t, value);
            return true;
        }
        int command = commandOf(value);
        for (DeviceTransaction h : handlers) {
            // Handlers are tried in registration order and the first match wins. A BaseTransaction
            // must also accept the packet through isValidPacket.
            if (matches(h, command) && (!(h instanceof BaseTransaction) || ((BaseTransaction) h).isValidPacket(value))) {
                deliver(h, value);
                return true;
            }
        }
        return false;
    }

    /** Whether a packet belongs to this family when no transaction runs: A5 or a tagged command. */
    public static boolean isFamilyPacket(byte[] value) {
        return value != null && value.length > 1 && ((value[0] & 0xff) == 0xA5
                || CommandBuilder.hasHeader(value, PHONE_TAG) || CommandBuilder.hasHeader(value, DEVICE_TAG));
    }

    /** Ends the running and waiting transactions: the link is gone. */
    public void close() {
        // The work is posted, so it runs after enqueues already waiting on the handler. The active
        // transaction is ended first, then the pending ones in order, each with -3. Pending
        // transactions end without ever starting, and registered handlers are left as they are.
        handler.post(() -> {
            List<DeviceTransaction> ending = new ArrayList<>(pending);
            pending.clear();
            DeviceTransaction t = active;
            if (t != null) {
                ending.add(0, t);
            }
            for (DeviceTransaction e : ending) {
                exitInterrupted(e);
            }
        });
    }

    private void exitInterrupted(DeviceTransaction t) {
        // Only the active transaction needs the queue state cleared. No next is posted here, since
        // the pending deque was emptied just before.
        if (t == active) {
            handler.removeCallbacks(timeoutTask);
            active = null;
        }
        t.stopAllTimers();
        t.dispatchEvent(2, -3, 0);
    }

    private static int commandOf(byte[] value) {
        // An A5 packet names its command in its second byte, read unsigned, so [A5,63,...] gives
        // 0x63. Other packets are decoded by CommandBuilder.
        if (value.length > 1 && (value[0] & 0xff) == 0xA5) {
            return value[1] & 0xff;
        }
        return CommandBuilder.getCommand(value);
    }

    private static boolean matches(DeviceTransaction t, int command) {
        int[] ids = t.getCommandIds();
        // A transaction with no command ids matches no packet.
        if (ids != null) {
            for (int id : ids) {
                if (id == command) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deliver(DeviceTransaction t, byte[] value) {
        try {
            // Each packet is handed over with the member id as its only extra. If the handler
            // throws, the transaction ends with -1 through exit.
            t.handleResponse(value, memberId);
        } catch (TransactionException | RuntimeException e) {
            Logger.error(TAG, t.getName() + " failed: " + e);
            exit(t, -1);
        }
    }

    private void next() {
        // Nothing starts while a transaction is active or when nothing is waiting. exit posts this
        // method again, so the queue drains one transaction at a time.
        if (active != null || pending.isEmpty()) {
            return;
        }
        DeviceTransaction t = pending.poll();
        active = t;
        Logger.debug(TAG, "start " + t.getName());
        // The overall timeout is armed before start, so if start throws, exit still removes the
        // timeout as part of its cleanup.
        handler.postDelayed(timeoutTask, t.getTimeout());
        try {
            t.start();
        } catch (TransactionException | RuntimeException e) {
            Logger.error(TAG, t.getName() + " start failed: " + e);
            exit(t, -1);
        }
    }
}
