/*
 * Reads the default display's rotation through the activity's window manager and maps it to 0, 90,
 * 180 or 270 degrees.
 */
package pl.peldavio.dgcam;

import android.app.Activity;
import android.view.Surface;

/**
 * The display's rotation, as a Surface constant or in degrees.
 */
public final class OrientationUtil {

    private OrientationUtil() {
    }

    public static int getDisplayRotation(Activity activity) {
        // A null activity or window manager reads as ROTATION_0, so the degrees come out as 0.
        if (activity == null || activity.getWindowManager() == null) {
            return Surface.ROTATION_0;
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int getOrientationDegrees(Activity activity) {
        switch (getDisplayRotation(activity)) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // Covers ROTATION_0 and any value not listed above.
            default:
                return 0;
        }
    }
}
