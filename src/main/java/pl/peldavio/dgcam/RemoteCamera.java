/*
 * Drives the phone camera for remote use. init() hooks the application's activity lifecycle, so
 * the camera always belongs to the currently resumed activity and is closed when that activity
 * pauses. Most public calls first go through open(), which lazily builds a CameraManager, a 1x1
 * SurfaceView for the preview and a VideoRecorder that shares the manager; open() returns false
 * when no activity or camera is available. Photos, recording, camera switching and the flash then
 * act on that shared state under the object's lock. close() tears it all down, so the next open()
 * starts afresh.
 */
package pl.peldavio.dgcam;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's camera as the watch's remote shutter: a preview on the resumed screen, photos,
 * recordings, the camera switch and the flash, files named by CameraUtils.
 */
@SuppressWarnings("deprecation")
public class RemoteCamera implements VideoRecorder.RecordCallback {

    private static final String TAG = "RemoteCamera";
    /**
     * Eagerly created singleton; all state lives in this one object and is guarded by its monitor.
     */
    private static final RemoteCamera instance = new RemoteCamera();

    private Application application;
    private Activity activity;
    private CameraManager cameraManager;
    private VideoRecorder videoRecorder;
    private SurfaceHolder holder;
    private SurfaceView surfaceView;
    private int width;
    private int height;
    private boolean videoMode;

    public static RemoteCamera getInstance() {
        return instance;
    }

    /**
     * Registers the callbacks only once per Application; a repeated call with the same app, or a
     * null app, does nothing. Until this runs, activity stays null and open() fails.
     */
    public synchronized void init(Application app) {
        if (application == app || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Tracks the last resumed activity; pausing a different activity leaves the camera in
            // place.
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    close();
                    activity = null;
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    /** Opens the camera with a preview of the screen's size; false without a screen or camera. */
    public synchronized boolean open() {
        // Already open with a live camera: reuse it rather than opening a second instance.
        if (cameraManager != null && cameraManager.getCamera() != null) {
            return true;
        }
        if (activity == null) {
            Logger.warn(TAG, "no screen to host the camera");
            return false;
        }
        CameraManager manager = new CameraManager(activity);
        if (!manager.checkCameraSupport()) {
            Logger.warn(TAG, "the phone has no camera");
            return false;
        }
        manager.openCamera();
        if (manager.getCamera() == null) {
            Logger.warn(TAG, "camera " + manager.getCameraId() + " did not open");
            return false;
        }
        // The preview is sized to the full screen in pixels, for example 1080 by 1920, even though
        // the hosting view is only 1 by 1.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        final SurfaceView view = new SurfaceView(activity);
        holder = view.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder h) {
                synchronized (RemoteCamera.this) {
                    // The surface may be created after close() or after another open(); the
                    // identity check lets only the manager that built this view configure the
                    // preview.
                    if (cameraManager == manager && manager.getCamera() != null) {
                        manager.setupPreview(h, width, height);
                    }
                }
            }

            public void surfaceChanged(SurfaceHolder h, int format, int w, int hgt) {
            }

            public void surfaceDestroyed(SurfaceHolder h) {
            }
        });
        surfaceView = view;
        final Activity host = activity;
        // Views can only be added on the UI thread; the check skips adding the view when close()
        // has already dropped it before the posted task ran.
        host.runOnUiThread(() -> {
            synchronized (RemoteCamera.this) {
                if (surfaceView == view) {
                    host.addContentView(view, new ViewGroup.LayoutParams(1, 1));
                }
            }
        });
        cameraManager = manager;
        // The recorder shares this manager's camera and reports back through the RecordCallback
        // methods below.
        videoRecorder = new VideoRecorder(application, manager, this);
        Logger.info(TAG, "camera " + manager.getCameraId() + " open, previewing " + manager.isPreviewing());
        return true;
    }

    /** The watch shows its video (true) or photo screen; leaving the video screen ends a recording. */
    public synchronized void setVideoMode(boolean video) {
        // An active recording is ended when switching to photo mode, and the camera is then made
        // sure to be open.
        if (!video && videoRecorder != null && videoRecorder.isRecording()) {
            stopRecording();
        }
        videoMode = video;
        open();
    }

    public synchronized boolean isRecording() {
        return videoRecorder != null && videoRecorder.isRecording();
    }

    public synchronized void takePicture() {
        if (!open()) {
            return;
        }
        // The recorder holds the camera while recording, so a still capture is refused.
        if (videoRecorder.isRecording()) {
            Logger.warn(TAG, "recording; no photo");
            return;
        }
        // The callback runs later, outside this method's lock. The preview stops after a capture,
        // so it is restarted once the bytes are saved.
        cameraManager.getCamera().takePicture(null, null, (data, camera) -> {
            savePicture(data);
            restartPreview();
        });
    }

    public synchronized void startRecording() {
        if (open()) {
            videoRecorder.startRecording(holder);
        }
    }

    public synchronized void stopRecording() {
        if (videoRecorder == null) {
            return;
        }
        // Read before stopping, because the preview only needs restarting if a recording actually
        // held the camera.
        boolean wasRecording = videoRecorder.isRecording();
        videoRecorder.stopRecording();
        if (wasRecording) {
            restartPreview();
        }
    }

    public synchronized void switchCamera() {
        if (!open()) {
            return;
        }
        // A running recording is stopped before the camera changes; the preview is then set up
        // again on the same surface holder with the stored screen size.
        stopRecording();
        cameraManager.switchCamera(-1);
        if (cameraManager.getCamera() != null) {
            cameraManager.setupPreview(holder, width, height);
        }
        Logger.info(TAG, "switched to camera " + cameraManager.getCameraId());
    }

    /** Turns the flash on or off; false when the camera has no such flash mode. */
    public synchronized boolean setFlash(boolean on) {
        if (!open()) {
            return false;
        }
        return cameraManager.setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
    }

    public synchronized CameraManager getCameraManager() {
        return cameraManager;
    }

    public synchronized void close() {
        if (cameraManager == null) {
            return;
        }
        // Order matters: the recorder lets go before the preview stops and the camera is released.
        // Clearing the fields lets the next open() build everything again.
        stopRecording();
        cameraManager.stopPreview();
        cameraManager.releaseCamera();
        cameraManager = null;
        videoRecorder = null;
        holder = null;
        final SurfaceView view = surfaceView;
        surfaceView = null;
        if (view != null) {
            // Removal is posted to the view's thread because close() may be called from any
            // thread.
            view.post(() -> {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }
    }

    private void savePicture(byte[] data) {
        // A null file means no output location is available, so the photo is dropped with a
        // warning. Null data is written as an empty file, and the media scan runs only after a
        // successful write.
        File file = CameraUtils.getOutputMediaFile(1);
        if (file == null) {
            Logger.warn(TAG, "no place for the photo");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data == null ? new byte[0] : data);
        } catch (IOException e) {
            Logger.exception(TAG, e);
            return;
        }
        CameraUtils.scanMediaFile(application, file.getAbsolutePath());
        Logger.info(TAG, "photo saved " + file.getAbsolutePath());
    }

    private synchronized void restartPreview() {
        if (cameraManager == null || cameraManager.getCamera() == null) {
            return;
        }
        // The camera is relocked for this process after the recorder has used it. A failure is
        // only logged, so the preview restart still runs.
        try {
            cameraManager.getCamera().lock();
        } catch (RuntimeException e) {
            Logger.exception(TAG, e);
        }
        cameraManager.stopPreview();
        cameraManager.startPreview();
    }

    /**
     * Recording outcomes are only logged; no state changes here.
     */
    @Override
    public void onRecordFailed() {
        Logger.warn(TAG, "recording failed");
    }

    @Override
    public void onVideoSaved(@NonNull String absolutePath) {
        Logger.info(TAG, "video saved " + absolutePath);
    }
}
