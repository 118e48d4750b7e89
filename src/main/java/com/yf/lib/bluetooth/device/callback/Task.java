package com.yf.lib.bluetooth.device.callback;

/**
 * A [cmd][n] file transfer run on the link its TaskConfig names; the callback gets its progress,
 * its result and its end.
 */
public class Task {

    private final Transaction2 transaction;
    private TaskConfig config;
    private BatteryCallback callback = new BatteryCallback() {
    };

    Task(Transaction2 transaction) {
        this.transaction = transaction;
    }

    public Task withConfig(TaskConfig config) {
        this.config = config;
        return this;
    }

    public Task withCallback(BatteryCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        transaction.setProgressCallback((total, current) -> callback.onProgress(current, total));
        transaction.setCallback((t, result) -> {
            callback.onResult(result, t.getResult());
            callback.onFinish();
        });
        config.getConnection().run(transaction);
    }

    /** Ends the transfer; the callback gets errorUnknown. */
    public void cancel() {
        transaction.finish(TaskResult.errorUnknown);
    }
}
