package com.yf.smart.weloopx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The start command: launches the launcher activity as the system would, follows each screen the
 * app starts, prints its class and texts and saves a PNG of it under target/screens. Given
 * -Dstart.account and -Dstart.password it starts logged in to that account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            UserReaderEntity user = new UserReaderEntity();
            user.setMobile(account);
            user.setAccessToken(server.createAccount(account, System.getProperty("start.password", "secret1")));
            UserManager.getInstance().saveUser(user);
        }
        List<String> screens = run(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), SplashScreenActivity.class));
        String expected = account.isEmpty() ? LoginActivity.class.getName() : MainActivity.class.getName();
        assertEquals(expected, screens.get(screens.size() - 1));
    }

    /** Runs the screens from intent on, as long as each starts another; returns their classes. */
    static List<String> run(Intent intent) throws Exception {
        List<String> screens = new ArrayList<>();
        while (intent != null && screens.size() < 8) {
            if (intent.getComponent() == null) {
                System.out.println("[outside] " + intent);
                intent = AppHost.nextStarted(1000);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            AppHost.waitFor(() -> false, 1500);
            show(activity, screens.size());
            screens.add(cls.getName());
            intent = AppHost.nextStarted(5000);
        }
        return screens;
    }

    private static void show(Activity activity, int index) throws Exception {
        System.out.println("[screen " + index + "] " + activity.getClass().getName()
                + " texts=" + AppHost.visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen " + index + "] saved " + file);
    }
}
