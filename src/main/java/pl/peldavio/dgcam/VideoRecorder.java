/*
 * Records video with the camera held by CameraManager. startRecording sets auto flash and starts
 * autofocus, and the focus callback launches StartRecordTask, which configures a MediaRecorder in
 * the background, unlocks the camera and starts recording. The starting and recording flags,
 * mediaRecorder and outputFile are shared by the UI-thread entry points and that task, and
 * stopRecording and the task body synchronize on the instance. The camera must already be open
 * with preview set up, because prepareRecorder reads the manager's optimal size. RecordCallback
 * reports a failed start, or the saved path when recording stops cleanly.
 */
package pl.peldavio.dgcam;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 录视频类
 */
class VideoRecorder {
    private CameraManager cameraManager;

    private Context context;
    private MediaRecorder mediaRecorder;
    private RecordCallback callback; // 录制回调函数，录视频失败或者录视频结束时调用
    private boolean recording = false;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by prepareRecorder. It is cleared after the saved path is reported or after the file is
     * deleted.
     */
    private File outputFile = null;
    /**
     * Blocks a second start while autofocus or the start task is pending. stopRecording or a
     * failed autofocus call resets it.
     */
    private boolean starting = false;

    /**
     * The success flag is ignored, so recording is attempted whether or not focus succeeded.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            new StartRecordTask().execute(null, null, null);
        }
    };

    VideoRecorder(Context context, @NonNull CameraManager cameraManager, @NonNull RecordCallback callback) {
        this.cameraManager = cameraManager;
        this.callback = callback;
        this.context = context;
    }

    public void startRecording(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            callback.onRecordFailed();
            return;
        }

        // An active recording is reported as a failure, but a start that is still pending is
        // ignored without a callback.
        if (recording) {
            Logger.e("RecordVideoManager", "already recording");
            callback.onRecordFailed();
            return;
        }

        if (starting) { // start is already in progress
            return;
        }
        starting = true;

        this.surfaceHolder = surfaceHolder;
        // The result is ignored, so a camera without auto flash can still record.
        cameraManager.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        Camera camera = cameraManager.getCamera();

        try {
            // If autoFocus throws, no task runs; starting is reset and the failure is reported.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            starting = false;
            callback.onRecordFailed();
        }
    }

    /**
     * Synchronized with the task body, so a stop waits for a start in progress. A stop during
     * autofocus finds no recorder, and clearing starting makes the pending task return without
     * recording.
     */
    public synchronized void stopRecording() {
        Logger.info("RecordVideoManager", "stop record ");
        if (mediaRecorder == null) {
            Logger.e("RecordVideoManager", " mMediaRecorder is null");
            starting = false;
            return;
        }
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Only a recording that actually started reports a saved file. When called from a
            // failed prepare or start, recording is false, so nothing is reported here.
            if (recording && null != callback && null != outputFile) {
                callback.onVideoSaved(outputFile.getAbsolutePath());
                CameraUtils.scanMediaFile(context, outputFile.getAbsolutePath());
                outputFile = null;
            }
        } catch (RuntimeException e) {
            Logger.e("RecordVideoManager", " Error !!!! " + e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            deleteOutputFile();
        }
        recording = false;
        starting = false;
    }

    boolean isRecording() {
        return recording;
    }

    private void deleteOutputFile() {
        if (outputFile == null) {
            return;
        }
        try {
            outputFile.delete();
            outputFile = null;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The steps run in order. The size is chosen and the surface bound, then preview is stopped
     * and the camera unlocked before setCamera. The sources are set before setProfile, and the
     * output file before prepare.
     */
    private boolean prepareRecorder() {
        Camera camera = cameraManager.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // Null unless setupPreview has computed the optimal size.
        Camera.Size prop = cameraManager.getOptimalSize();

        // 如果系统不支持设置视频分辨率，则videoSizes为空
        Camera.Size videoSize = CameraUtils.chooseOptimalSize(videoSizes, previewSizes, prop.width, prop.height);

        // Uses the high-quality profile for this camera but overrides its frame size with the
        // chosen size, keeping the profile's other settings.
        CamcorderProfile profile = CamcorderProfile.get(cameraManager.getCameraId(), CamcorderProfile.QUALITY_HIGH);
        profile.videoFrameWidth = videoSize.width;
        profile.videoFrameHeight = videoSize.height;

        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Logger.e("RecordVideoManager", "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }
        mediaRecorder = new MediaRecorder();
        camera.stopPreview();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOrientationHint(cameraManager.getCameraOrientation());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(profile);
        // 2: 视频
        outputFile = CameraUtils.getOutputMediaFile(2);
        if (null == outputFile) {
            Logger.e("RecordVideoManager", "out put file is null");
            return false;
        }
        mediaRecorder.setOutputFile(outputFile.getPath());

        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder was prepared but not started, so stopRecording takes its exception
            // path, which releases the recorder.
            stopRecording();
            deleteOutputFile();
            return false;
        }

        return true;
    }


    private class StartRecordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (VideoRecorder.this) {
                // Returns true so that onPostExecute reports no failure when a stop came first.
                if (!starting) { // stopped before the task ran
                    return true;
                }
                boolean recordResult = true;
                if (prepareRecorder()) {
                    try {
                        mediaRecorder.start();
                        // Set only after start succeeds, so stopRecording reports a saved file
                        // only for real recordings.
                        recording = true;
                    } catch (RuntimeException e) {
                        recordResult = false;
                        Logger.e("RecordVideoManager", "start video recorder failed " + e.getMessage());
                        stopRecording();
                        deleteOutputFile();
                    }
                } else {
                    recordResult = false;
                    Logger.e("RecordVideoManager", "prepare video recorder failed");
                    stopRecording();
                    deleteOutputFile();
                }
                return recordResult;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread. Only a false result, meaning prepare or start failed,
            // reaches the failure callback.
            if (null != callback && !result) {
                callback.onRecordFailed();
            }
        }
    }

    interface RecordCallback {
        void onRecordFailed();

        void onVideoSaved(@NonNull String absolutePath);
    }
}
