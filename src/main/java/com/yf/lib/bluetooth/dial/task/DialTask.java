/*
 * Sends a dial request to a device as one file transfer, or two chained transfers, and reports
 * their outcome through the ProgressListener. start calls onStart, rejects a request with no first
 * data, then builds and starts the first SendFileTransaction. That transfer's success callback
 * either reports success or, when the request carries second data, launches the second transfer
 * through startSecondPhase. Both phases map TaskResult to ResultCode the same way. cancel sets a
 * shared flag that start, startSecondPhase and the first phase's progress callback check before
 * acting.
 */
package com.yf.lib.bluetooth.dial.task;

import com.yf.lib.bluetooth.api.Cancelable;
import com.yf.lib.bluetooth.api.ProgressListener;
import com.yf.lib.bluetooth.api.ResultCode;
import com.yf.lib.bluetooth.api.param.TaskParams;
import com.yf.lib.bluetooth.api.request.Request;
import com.yf.lib.bluetooth.api.response.Response;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.callback.BatteryCallback;
import com.yf.lib.bluetooth.device.callback.SendFileTransaction;
import com.yf.lib.bluetooth.device.callback.Task;
import com.yf.lib.bluetooth.device.callback.TaskConfig;
import com.yf.lib.bluetooth.device.callback.TaskResult;

/**
 * Runs the first transfer and, when the request has a second part, a second transfer after it.
 */

public class DialTask implements Cancelable {

    private final Connection connection;
    private final TaskConfig config;
    private final ProgressListener listener;
    private final TaskParams params;
    /**
     * Each phase stays null until its transfer is created, so cancel only cancels phases that
     * exist.
     */
    private Task firstPhase;
    private Task secondPhase;
    /**
     * Set by cancel and read inside the transfer callbacks as well as in start.
     */
    private boolean cancelled;

    public DialTask(Connection connection, TaskConfig config, ProgressListener listener, TaskParams params) {
        this.connection = connection;
        this.config = config;
        this.listener = listener;
        this.params = params;
    }

    public void start() {
        listener.onStart(this);
        final Request request = params.getRequest();
        // A missing first payload is reported as errorParam after onStart, and no transfer is
        // created.
        if (request.getFirstData() == null) {
            listener.onResult(ResultCode.errorParam);
            return;
        }
        // If cancel ran before this point, both phases stay null, so nothing is sent and no result
        // is reported.
        if (cancelled) return;

        firstPhase = SendFileTransaction.createFirst(request.getFirstData(), params.getFirstTarget())
                .withConfig(config)
                .withCallback(new BatteryCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        // Once cancel has run, progress from the first transfer no longer reaches
                        // the listener.
                        if (cancelled) return;
                        listener.onProgress(current, total);
                    }

                    @Override
                    public void onResult(TaskResult r, Object o) {
                        // Only success goes on; errorBusy keeps its meaning and every other
                        // TaskResult becomes errorUnknown.
                        if (r == TaskResult.success) {
                            // Without second data, the first transfer is the whole job and success
                            // is reported here; with it, the final result waits for the second
                            // phase.
                            if (request.getSecondData() == null) {
                                Response Response = new Response(true);
                                listener.onResult(ResultCode.success, Response);
                            } else {
                                startSecondPhase();
                            }
                        } else if (r == TaskResult.errorBusy) {
                            listener.onResult(ResultCode.errorBusy);
                        } else {
                            listener.onResult(ResultCode.errorUnknown);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        firstPhase.start();
    }

    private void startSecondPhase() {
        final Request request = params.getRequest();
        // Checked again because cancel may have run while the first transfer was finishing.
        if (cancelled) return;
        secondPhase = SendFileTransaction.createSecond(request.getSecondData(), params.getSecondTarget())
                .withConfig(config)
                .withCallback(new BatteryCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        listener.onProgress(current, total);
                    }

                    @Override
                    public void onResult(TaskResult r, Object o) {
                        if (r == TaskResult.success) {
                            Response Response = new Response(true);
                            listener.onResult(ResultCode.success, Response);
                        } else if (r == TaskResult.errorBusy) {
                            listener.onResult(ResultCode.errorBusy);
                        } else {
                            listener.onResult(ResultCode.errorUnknown);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        secondPhase.start();
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        if (firstPhase != null) {
            firstPhase.cancel();
        }
        if (secondPhase != null) {
            secondPhase.cancel();
        }
        return true;
    }
}
