/*
 * Screen that shows the watch-face file last opened through WatchfaceParser and, as soon as it is
 * created, sends that file's bytes to the connected watch as a DialTask. Sending needs a ready
 * connection. The progress listener writes start, percentage and outcome into the state text and
 * holds the task handle, so onDestroy can cancel a transfer that is still running.
 */
package com.yf.smart.weloopx.module.device.module.watchface.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yf.lib.bluetooth.api.Cancelable;
import com.yf.lib.bluetooth.api.ProgressListener;
import com.yf.lib.bluetooth.api.ResultCode;
import com.yf.lib.bluetooth.api.param.TaskParams;
import com.yf.lib.bluetooth.api.request.Request;
import com.yf.lib.bluetooth.api.response.Response;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.callback.TaskConfig;
import com.yf.lib.bluetooth.dial.task.DialTask;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.WatchfaceParser;
import com.yf.smart.weloopx.core.model.device.WatchLink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * My watch faces: shows the watch-face file last opened with the app and puts it on the watch.
 */
public class MyWatchFaceActivity extends BaseActivity {

    private static final String TAG = "MyWatchFaceActivity";
    /** The watch's file index for the first watch face. */
    static final int FACE_FILE_INDEX = 8;

    private TextView stateView;
    /**
     * Handle of the running transfer. It is set in onStart and cleared by either result, and is
     * null when nothing is in flight.
     */
    private Cancelable sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch_face);
        File face = WatchfaceParser.getInstance().getWatchfaceFile();
        TextView fileView = findViewById(R.id.tv_watch_face_file);
        stateView = findViewById(R.id.tv_watch_face_state);
        // With no file, nothing is sent and the state text stays as laid out.
        if (face == null) {
            fileView.setText(R.string.my_watch_face_none);
        } else {
            // Shows the file name and its size in bytes.
            fileView.setText(getString(R.string.my_watch_face_file, face.getName(), face.length()));
            send(face);
        }
    }

    private void send(File face) {
        Connection connection = WatchLink.getInstance().getReadyConnection();
        // Without a ready connection the user is asked to connect. send is called only from
        // onCreate, so the face goes out only when the screen is opened again.
        if (connection == null) {
            stateView.setText(R.string.make_sure_connect_device);
            return;
        }
        byte[] data;
        try {
            // The whole file is read into memory because the request carries it as one byte array.
            data = Files.readAllBytes(face.toPath());
        } catch (IOException e) {
            Logger.warn(TAG, "read " + face + ": " + e);
            // A read failure is shown with the errorParam result code.
            stateView.setText(getString(R.string.watch_face_send_failed, ResultCode.errorParam));
            return;
        }
        // The request carries the face bytes, along with FACE_FILE_INDEX and the index after it.
        TaskParams params = new TaskParams(new Request().setFirstData(data), FACE_FILE_INDEX, FACE_FILE_INDEX + 1);
        new DialTask(connection, new TaskConfig(connection), listener, params).start();
    }

    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onStart(Cancelable task) {
            sending = task;
            stateView.setText(getString(R.string.watch_face_sending, 0));
        }

        @Override
        public void onProgress(long current, long total) {
            // Percent done in integer math, and a zero total shows 0 instead of dividing by zero.
            // Example: 3000 of 12000 gives 25.
            stateView.setText(getString(R.string.watch_face_sending, (int) (total == 0 ? 0 : current * 100 / total)));
        }

        @Override
        public void onResult(ResultCode code) {
            sending = null;
            Logger.info(TAG, "watch face not sent: " + code);
            stateView.setText(getString(R.string.watch_face_send_failed, code));
        }

        @Override
        public void onResult(ResultCode code, Response response) {
            sending = null;
            Logger.info(TAG, "watch face sent: " + code);
            stateView.setText(R.string.watch_face_sent);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels an unfinished transfer so it does not run on after the screen is gone.
        if (sending != null) {
            sending.cancel();
        }
        super.onDestroy();
    }
}
