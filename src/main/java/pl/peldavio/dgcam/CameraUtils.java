/*
 * Static helpers for capture. chooseOptimalSize picks a recording size from the sizes the camera
 * supports, getOutputMediaFile builds a timestamped file under external storage in a folder
 * adjusted by RomUtils flags, and scanMediaFile asks the media scanner to index a saved file.
 * VideoRecorder uses all three.
 */
package pl.peldavio.dgcam;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.yf.gattlib.util.RomUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {

    /**
     * 从videoSizes（为空时使用sizes）中选择宽高比与传入宽高之比相差不超过0.1、且高度最接近传入高度的尺寸，
     * 如果没有，则选择高度最接近的尺寸，结果必须包含在sizes中
     *
     * @param videoSizes        视频的分辨率，可能为空
     * @param sizes             预览的分辨率
     * @param surfaceSize       目标宽度
     * @param largestCameraSize 目标高度
     * @return Camera.Size
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> videoSizes, List<Camera.Size> sizes, int surfaceSize, int largestCameraSize) {
        Camera.Size result = null;
        // Example: a 1280x720 target gives a ratio of about 1.78. 1920x1080 (diff 360) and
        // 1280x720 (diff 0) both pass the 0.1 ratio test, and 1280x720 wins, while 640x480 at 1.33
        // is rejected.
        double surfaceRatio = (double) surfaceSize / largestCameraSize;
        double diff = Double.MAX_VALUE;
        // find the same ratio of surface size
        for (Camera.Size size : videoSizes == null ? sizes : videoSizes) {
            if (Math.abs((double) size.width / size.height - surfaceRatio) <= 0.1) { // 空间的误差
                // The strict < keeps the first candidate when heights tie. Camera.Size.equals
                // compares width and height, so contains matches by value.
                if (Math.abs(size.height - largestCameraSize) < diff && sizes.contains(size)) {
                    diff = Math.abs(size.height - largestCameraSize);
                    result = size;
                }
            }
        }
        // use approximate size
        if (result == null) {
            diff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes == null ? sizes : videoSizes) {
                if (Math.abs(size.height - largestCameraSize) < diff && sizes.contains(size)) {
                    diff = Math.abs(size.height - largestCameraSize);
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * @param type 1 图片, 2 视频
     */
    public static File getOutputMediaFile(int type) {
        // Only when the external storage is mounted
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File mediaStorageDir;
        if (type == 2) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    CameraUtils.getVideoDirName());
        } else if (type == 1) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    CameraUtils.getPhotoDirName());
        } else {
            return null;
        }
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("getOutputMediaFile", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * The replacements run in order, and each acts on the result of the one before. Only the
     * DCIM-root flag gives /DCIM/, only the root-camera flag gives /Camera/, and both together
     * give /. After the localized replacement, the later patterns no longer match.
     */
    private static String getPhotoDirName() {
        String dirName = "/DCIM/Camera/";
        if (RomUtils.isLocalizedCameraFolderRom()) {
            dirName = dirName.replace("DCIM/Camera", "相机");
        }
        if (RomUtils.isRootCameraFolderRom()) {
            dirName = dirName.replace("DCIM/Camera", "Camera");
        }

        if (RomUtils.isDcimRootPhotoRom()) {
            dirName = dirName.replace("Camera/", "");
        }

        return dirName;
    }

    /**
     * Any of the four flags turns /DCIM/Camera/ into /DCIM/Video/. After the localized replacement
     * the word Camera is gone, so the path stays as it is.
     */
    private static String getVideoDirName() {
        String dirName = "/DCIM/Camera/";
        if (RomUtils.isLocalizedCameraFolderRom()) {
            dirName = dirName.replace("DCIM/Camera", "相机");
        }
        if (RomUtils.isRootCameraFolderRom() || RomUtils.isDcimRootPhotoRom()
                || RomUtils.isDcimVideoFolderRom() || RomUtils.isOtherDcimVideoFolderRom()) {
            dirName = dirName.replace("Camera", "Video");
        }
        return dirName;
    }

    public static void scanMediaFile(Context context, String path) {
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }
}
