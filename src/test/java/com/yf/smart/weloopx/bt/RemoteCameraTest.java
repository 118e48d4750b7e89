/*
 * Lets a StandInWatch drive the phone camera through an otherwise empty Activity. OpenedCamera
 * records the last Camera the app opened. setUp declares the camera feature, adds a back camera 0
 * and a front camera 1, mounts external storage and clears the recorded camera. It then connects
 * the watch and launches the screen. Tests send watch messages and check the camera's preview,
 * focus, flash and recording state, the files under DCIM/Camera and the media-scanner broadcasts.
 */
package com.yf.smart.weloopx.bt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.yf.smart.weloopx.AppHost;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import pl.peldavio.dgcam.RemoteCamera;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWatchGatt.class, RemoteCameraTest.OpenedCamera.class})
public class RemoteCameraTest {

    /** Keeps the camera the app opened last. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static so camera() can read it. setUp clears it, so a camera from an earlier test cannot
         * satisfy a wait.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera.open and records the camera before returning it.
            return last = ShadowCamera.open(id);
        }
    }

    private StandInWatch watch;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OpenedCamera.last = null;
        watch = StandInWatch.attach();
        AppHost.connectWatch(watch);
        screen = AppHost.launch(Activity.class, new Intent());
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        AppHost.releaseWatch(watch);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // Registers a QUALITY_HIGH camcorder profile for each camera id, so recording code that
        // asks for one finds it.
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 8000000, 30, 1280, 720, 3, 128000, 2, 44100));
    }

    private static Camera camera() {
        return OpenedCamera.last;
    }

    private static File[] media(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null while the folder does not exist yet; that becomes an empty array.
        return files == null ? new File[0] : files;
    }

    private static boolean scanned(String suffix) {
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            // True for any media-scanner broadcast whose data ends with the suffix, showing the
            // saved file was handed to the scanner.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && intent.getDataString().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** What the screen does once it lays out the camera's preview view: the view's surface is created. */
    private boolean createSurface() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Returns false until the screen has added a SurfaceView to its content, so waitFor can
        // poll it. Each callback registered on the shadow's fake holder is then told
        // surfaceCreated.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) content.getChildAt(i)).getHolder();
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) content.getChildAt(i)).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWatchDrivesThePhoneCamera() throws Exception {
        watch.sendRecordScreen(0);
        assertTrue(waitFor(() -> camera() != null, 3000));
        // The record-screen message opens the camera, but preview must wait until the surface
        // exists.
        assertFalse("no preview before the surface exists", shadowOf(camera()).isPreviewing());
        assertTrue(waitFor(this::createSurface, 3000));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());

        watch.sendCamera(0x00);
        assertTrue(waitFor(() -> media(".jpg").length == 1, 3000));
        // Photo names are IMG_ followed by an 8-digit and a 6-digit group.
        assertTrue(media(".jpg")[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(scanned(".jpg"));

        watch.sendRecordScreen(1);
        watch.sendCamera(0x05);
        // Recording waits for autofocus. The test answers the requested focus with success, and
        // only then does isRecording turn true.
        assertTrue(waitFor(() -> shadowOf(camera()).hasRequestedAutoFocus(), 3000));
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertTrue(waitFor(() -> RemoteCamera.getInstance().isRecording(), 3000));
        watch.sendCamera(0x04);
        assertTrue(waitFor(() -> !RemoteCamera.getInstance().isRecording() && scanned(".mp4"), 3000));

        watch.sendCamera(0x10);
        // After 0x10 the front camera, id 1, is opened and previewing.
        assertTrue(waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1, 3000));
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void flashFollowsTheWatchWhereTheCameraHasOne() throws Exception {
        watch.sendRecordScreen(0);
        assertTrue(waitFor(() -> camera() != null, 3000));
        Camera.Parameters parameters = camera().getParameters();
        // Only off is advertised as a supported flash mode. The watch must get an ack, showing the
        // frame was handled, while flash stays off.
        parameters.set("flash-mode-values", "off");
        camera().setParameters(parameters);
        watch.send(new byte[]{0x01, 0x00, 0x08});
        assertTrue(waitFor(() -> watch.getAcks().size() > 0, 3000));
        assertFalse("on".equals(camera().getParameters().getFlashMode()));

        // Once on is supported, the same frame turns flash on and the frame ending in 0x00 turns
        // it off. The earlier Parameters object is reused.
        parameters.set("flash-mode-values", "off,on");
        camera().setParameters(parameters);
        watch.send(new byte[]{0x01, 0x00, 0x08});
        assertTrue(waitFor(() -> "on".equals(camera().getParameters().getFlashMode()), 3000));
        watch.send(new byte[]{0x01, 0x00, 0x00});
        assertTrue(waitFor(() -> "off".equals(camera().getParameters().getFlashMode()), 3000));
    }

    @Test
    public void withoutAScreenTheCameraStaysClosed() throws Exception {
        AppHost.closeAll();
        watch.sendCamera(0x00);
        // Setting 89 appearing on the watch shows the app answered the camera message. By then no
        // camera was opened and no photo saved or scanned.
        assertTrue(waitFor(() -> watch.getSetting(89) != null, 3000));
        assertEquals(null, camera());
        assertEquals(0, media(".jpg").length);
        assertFalse(scanned(".jpg"));
    }
}
