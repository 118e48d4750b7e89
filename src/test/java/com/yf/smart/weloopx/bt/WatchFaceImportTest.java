/*
 * Sets up a logged-in user with an account on the ServerRig's server and connects a StandInWatch,
 * then fills a 5000-byte face pattern. importFace zips the face, opens MainActivity with the zip's
 * file Uri and follows the started intents to MyWatchFaceActivity, which it launches. Tests wait
 * for the sent text, then compare the watch's file 8 and its block headers, written as file
 * id@offset+length.
 */
package com.yf.smart.weloopx.bt;

import android.content.Intent;
import android.net.Uri;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.MyWatchFaceActivity;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.visibleTexts;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A watch face opened with the app goes from MainActivity to MyWatchFaceActivity and onto the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchFaceImportTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private StandInWatch watch;
    private final byte[] face = new byte[5000];

    @Before
    public void setUp() throws Exception {
        // The account's token goes on the saved user, so the app starts logged in against the
        // rig's server.
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000061");
        user.setAccessToken(rig.server.createAccount("13800000061", "secret61"));
        UserManager.getInstance().saveUser(user);
        watch = StandInWatch.attach("C0:4B:13:00:2A:61", "WeLoop XH3 2A61");
        AppHost.connectWatch(watch);
        for (int i = 0; i < face.length; i++) {
            face[i] = (byte) (i * 13 + 5);
        }
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        AppHost.releaseWatch(watch);
    }

    private MyWatchFaceActivity importFace() throws Exception {
        // Storage permissions are granted before MainActivity reads the file it was opened with.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("face/face.bin"));
            zip.write(face);
            zip.closeEntry();
        }
        File file = new File(app().getCacheDir(), "xh3-face.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        Intent intent = new Intent(app(), MainActivity.class).setData(Uri.fromFile(file));
        intent.putExtra("FROM", "");
        intent.putExtra("LOGIN_SUCCESS", true);
        AppHost.launch(MainActivity.class, intent);
        Intent next;
        // MainActivity may start other screens first. Started intents are taken in order, skipping
        // any without a component, until one names MyWatchFaceActivity. nextStarted must yield an
        // intent within 5 seconds each round or the test fails.
        do {
            next = nextStarted(5000);
            assertNotNull(next);
        } while (next.getComponent() == null
                || !MyWatchFaceActivity.class.getName().equals(next.getComponent().getClassName()));
        // Launches the screen with the intent MainActivity built, so it gets whatever that intent
        // carries.
        return AppHost.launch(MyWatchFaceActivity.class, next);
    }

    @Test
    public void anImportedFaceIsSentAndKeptByTheWatch() throws Exception {
        MyWatchFaceActivity screen = importFace();
        String sent = app().getString(R.string.watch_face_sent);
        assertTrue(waitFor(() -> visibleTexts(screen).contains(sent), 15000));
        assertArrayEquals(face, watch.getFile(8));
        // 5000 bytes go as one 4096-byte block at offset 0 and the remaining 904 at 4096.
        assertEquals(Arrays.asList("8@0+4096", "8@4096+904"), watch.getFileHeaders());
    }

    @Test
    public void aBlockWithABadCrcIsSentAgain() throws Exception {
        watch.failNextBlockCrc();
        MyWatchFaceActivity screen = importFace();
        String sent = app().getString(R.string.watch_face_sent);
        assertTrue(waitFor(() -> visibleTexts(screen).contains(sent), 15000));
        assertArrayEquals(face, watch.getFile(8));
        // Block 0 appears twice because the watch failed its CRC once and the app sent it again
        // before moving on.
        assertEquals(Arrays.asList("8@0+4096", "8@0+4096", "8@4096+904"), watch.getFileHeaders());
    }
}
