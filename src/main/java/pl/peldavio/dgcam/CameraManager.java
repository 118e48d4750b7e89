/*
 * Wraps one android.hardware.Camera for an Activity: openCamera opens the camera chosen by
 * cameraId, and setupPreview sets preview and picture sizes, JPEG output and rotation, then binds
 * the surface and starts preview. The camera, the previewing flag and the stored surface size are
 * shared by these methods. setupPreview must follow openCamera, because it returns early while the
 * camera is null. switchCamera stops preview, moves cameraId and reopens the camera, and preview
 * stays off until setupPreview runs again. Flash control, rotation math and a device check work on
 * the open camera or the activity.
 */
package pl.peldavio.dgcam;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.camera.common.util.CameraHelper;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    private Activity activity;
    private Camera camera;
    /**
     * Filled in by setupPreview; VideoRecorder passes it to MediaRecorder as the orientation hint.
     */
    private int cameraOrientation;
    private int cameraId;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Null until setupPreview gets camera parameters; VideoRecorder.prepareRecorder reads its
     * width and height as the recording target.
     */
    private Camera.Size optimalSize;
    /**
     * Set only after camera.startPreview returns, and cleared by stopPreview and releaseCamera.
     */
    private boolean previewing = false;
    /**
     * Saved by setupPreview even when no camera is open, so that a later startPreview can read
     * them.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int cameraCount;
    private int displayOrientation;

    public CameraManager(Activity activity) {
        this.activity = activity;
        cameraCount = CameraHelper.getCameraCount();
        cameraId = CameraHelper.getDefaultCameraId();
    }

    /**
     * Any open camera is released first, so if Camera.open throws, the field stays null and later
     * calls that check for null do nothing.
     */
    public void openCamera() {
        if (null != camera) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (null == camera) {
            return;
        }
        // Clearing the field before release means the manager treats the camera as gone even if
        // lock or release throws.
        Camera localCamera = camera;
        camera = null;
        previewing = false;
        try {
            // lock takes the camera back after VideoRecorder has unlocked it for MediaRecorder,
            // before it is released.
            localCamera.lock();
            localCamera.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Compares the id with the back-facing constant instead of reading the camera's facing from
     * CameraInfo.
     */
    public boolean isBackCamera() {
        return getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        // Wraps the id into range, for example id 3 with 2 cameras gives 1. A negative id stays
        // negative under Java's %, and a camera count of zero throws ArithmeticException.
        this.cameraId = (cameraId % cameraCount);
    }

    public void switchCamera(int location_new) {
        stopPreview();
        // A negative argument cycles to the next camera, so id 1 with 2 cameras becomes 0. A
        // non-negative argument is taken as is, and the next line wraps it, so 5 becomes 1.
        cameraId = location_new >= 0 ? location_new : (cameraId + 1) % cameraCount;
        cameraId %= cameraCount;
        openCamera();
    }

    public Camera.Size getOptimalSize() {
        return optimalSize;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    /**
     * 设置预览角度，setPreviewDisplay
     */
    public void setupPreview(SurfaceHolder holder, int w, int h) {
        Logger.e("CameraManager", "1 setupCameraAndStartPreview, w:h" + w + ":" + h);
        // Stored before the null checks below, so the size is kept even when setup stops early.
        surfaceWidth = w;
        surfaceHeight = h;
        if (null == camera) {
            return;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            // parameters stay null and are checked below
        }
        if (parameters == null) {
            return;
        }
        cameraOrientation = CameraHelper.getCameraOrientation(cameraId);
        optimalSize = CameraHelper.getOptimalSize(parameters, w, h);
        previewSize = CameraHelper.getPreviewSize(parameters, w, h);
        // Without a preview size, no parameters are applied and preview is not started.
        if (previewSize == null) {
            return;
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        pictureSize = CameraHelper.getPictureSize(parameters);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(85);
        // Sets the rotation written into the JPEG, computed from the current device orientation.
        parameters.setRotation(getDisplayOrientation(activity, cameraId, camera));
        camera.setParameters(parameters);
        camera.cancelAutoFocus();

        int rotation = OrientationUtil.getDisplayRotation(activity);
        displayOrientation = CameraHelper.getDisplayOrientation(cameraId, camera, rotation);
        if (bindPreviewDisplay(holder)) {
            startPreview();
        }
    }

    /**
     * Needs an open camera. It returns false, and setupPreview skips startPreview, when the holder
     * cannot be attached.
     */
    public boolean bindPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startPreview() {
        // Returns early when already previewing, so repeated calls never restart the preview.
        if (isPreviewing()) {
            return;
        }
        if (surfaceHeight > 0) {
            Camera.Parameters parameters = camera.getParameters();
            if (surfaceHeight != parameters.getPreviewSize().height) {
                parameters.setPreviewSize(surfaceWidth, surfaceHeight);
            }
        }
        camera.startPreview();
        previewing = true;
    }

    public void stopPreview() {
        if (previewing && null != camera) {
            previewing = false;
            camera.stopPreview();
        }
    }

    public Camera getCamera() {
        return camera;
    }


    /**
     * 返回是否是否成功
     */
    public boolean setFlashMode(String mode) {
        // Returns false when no camera is open, parameters cannot be read, the mode is not listed
        // (a null list means flash is not supported), or applying the mode throws.
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            if (parameters == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || !supportedFlashModes.contains(mode)) {
            return false;
        } else {
            try {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * 获取需要旋转的角度
     */
    public static int getDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // 只能旋转90 180 270
        // 0 - 44 --> ((0+45)/90)*90=0 ; 45-134 --> ((45+45)/90)*90=90 ; 135-224 --> ((135+45)/90)*90=180
        int degrees = (OrientationUtil.getOrientationDegrees(activity) + 45) / 90 * 90;
        int result;
        // Example: a back camera with sensor orientation 90 and the device at 90 degrees gives
        // (90-90+360)%360 = 0. A front camera with orientation 270 at 90 degrees gives
        // (270+90)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Returns false only when there is no activity or the device has no camera feature. Below API
     * 23 it opens and releases the default camera as a test, and on failure it shows a toast but
     * still returns true.
     */
    public boolean checkCameraSupport() {
        if (activity == null) {
            return false;
        }

        PackageManager packageManager = activity.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // device has no camera
            return false;
        }
        // 检查是否有拍照权限
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            try {
                Camera camera = Camera.open();
                camera.release();
            } catch (RuntimeException e) {
                Toast.makeText(activity, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        return true;
    }
}
