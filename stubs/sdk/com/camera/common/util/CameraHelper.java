// Stand-in for the camera helper library (com.camera.common.util): camera ids, orientations and
// size choices from android.hardware.Camera's own information.
package com.camera.common.util;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Static helpers over the old Camera API.
 */
@SuppressWarnings("deprecation")
public final class CameraHelper {

    private CameraHelper() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The first back-facing camera, else camera 0. */
    public static int getDefaultCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /** The preview size whose aspect is nearest the surface's (long side first), then nearest in height. */
    public static Camera.Size getOptimalSize(Camera.Parameters parameters, int w, int h) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) {
            return parameters.getPreviewSize();
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        double ratio = (double) longSide / shortSide;
        Camera.Size best = null;
        double bestRatio = Double.MAX_VALUE;
        int bestHeight = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double r = Math.abs((double) size.width / size.height - ratio);
            int dh = Math.abs(size.height - shortSide);
            if (r < bestRatio - 0.01 || (Math.abs(r - bestRatio) <= 0.01 && dh < bestHeight)) {
                best = size;
                bestRatio = r;
                bestHeight = dh;
            }
        }
        return best;
    }

    public static Camera.Size getPreviewSize(Camera.Parameters parameters, int w, int h) {
        return getOptimalSize(parameters, w, h);
    }

    /** The largest picture size the camera offers. */
    public static Camera.Size getPictureSize(Camera.Parameters parameters) {
        Camera.Size best = parameters.getPictureSize();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    /** The preview rotation for a display rotation (Surface.ROTATION_*), applied to the camera. */
    public static int getDisplayOrientation(int cameraId, Camera camera, int rotation) {
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }
        return result;
    }
}
