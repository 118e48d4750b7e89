/*
 * Checks the app's start path against the local server that AppHost.ServerRig starts before each
 * test. One test confirms that process start ran the full initialisation. The others check which
 * activity the splash screen starts: with no account, with a stored token with or without a cached
 * ad, and with a forced firmware upgrade. tearDown destroys launched activities and clears the ad
 * repository, so a cached ad does not carry into the next test.
 */
package com.yf.smart.weloopx;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.core.GattLib;
import com.yf.lib.util.net.NetConfig;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.AdRepository;
import com.yf.smart.weloopx.core.model.AppConfig;
import com.yf.smart.weloopx.core.model.ConfigCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.http.HttpCache;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Public because JUnit reads rules from public fields; after each test it logs the user out
     * and stops the server.
     */
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @After
    public void tearDown() {
        AppHost.closeAll();
        AdRepository.getInstance().update(null);
    }

    @Test
    public void processStartRunsTheWholeInitialisation() {
        // All of these run during the application start Robolectric performs before the test, so
        // no activity is needed; the URL check shows the base URL points at the local server.
        assertNotNull(GattLib.getInstance().getContext());
        assertEquals("5.4.24", NetConfig.getInstance().getVersionName());
        assertTrue(ServerUrls.getTokenValidUrl().build().toString().startsWith("http://127.0.0.1:" + AppHost.SERVER_PORT));
        assertTrue(HttpCache.getDir().isDirectory());
        // The white list must start seeded with a known package; any one matching entry is enough.
        boolean seeded = false;
        for (WhiteApp app : WhiteApp.obtainAllWhiteApp()) {
            seeded |= "com.tencent.mm".equals(app.pkg);
        }
        assertTrue(seeded);
        // The first service the application started must be MainService.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(new ComponentName(app(), MainService.class), service.getComponent());
    }

    @Test
    public void splashWithoutAccountOpensLogin() throws Exception {
        SplashScreenActivity splash = AppHost.launch(SplashScreenActivity.class, null);
        assertEquals("5.4.24", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        Intent next = nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = AppHost.launch(LoginActivity.class, next);
        assertTrue(waitFor(() -> login.getSupportFragmentManager().getFragments().size() > 0, 2000));
    }

    /**
     * The token comes from an account created on this test's server, so token checks against it
     * succeed; no user ID is set here.
     */
    private void logIn() {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000001");
        user.setAccessToken(rig.server.createAccount("13800000001", "secret1"));
        UserManager.getInstance().saveUser(user);
    }

    @Test
    public void splashWithTokenOpensMainThroughTheCachedAdAndSkipGoesOnOnce() throws Exception {
        logIn();
        // The ad is loaded through AppConfig and its file cached before the splash is launched, so
        // the splash has an ad to show.
        rig.server.setAd("https://ads.example/promo");
        boolean[] loaded = new boolean[1];
        AppConfig.getInstance().load(new ConfigCallback() {
            @Override
            public void onSuccess() {
                AdRepository.getInstance().update(AppConfig.getInstance().getAdConfig());
                loaded[0] = true;
            }

            @Override
            public void onError(int errCode, String msg) {
            }
        });
        // Waits for the whole chain: the callback has run, an ad is present and its cache file
        // exists on disk.
        assertTrue(waitFor(() -> loaded[0] && AdRepository.getInstance().getAd() != null
                && AdRepository.getInstance().getAd().getCachePath() != null
                && new File(AdRepository.getInstance().getAd().getCachePath()).exists(), 5000));

        SplashScreenActivity splash = AppHost.launch(SplashScreenActivity.class, null);
        assertTrue(waitFor(() -> splash.findViewById(R.id.rlAd).getVisibility() == View.VISIBLE, 5000));
        splash.findViewById(R.id.tvSkip).performClick();
        Intent main = nextStarted(1000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Six more seconds of main-looper time pass with no further activity start, so skip leads
        // to exactly one start of main.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Main is launched from the captured intent to check that it builds four tabs.
        MainActivity activity = AppHost.launch(MainActivity.class, main);
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void splashWithTokenAndNoAdGoesStraightToMainUnlessAFirmwareUpgradeIsForced() throws Exception {
        logIn();
        AppHost.launch(SplashScreenActivity.class, null);
        Intent main = nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // A static flag that the splash reads; it is reset in finally, so a failure here cannot
        // force upgrades in later tests.
        FirmwareUpgradeActivity.forceUpgrade = true;
        try {
            AppHost.launch(SplashScreenActivity.class, null);
            Intent upgrade = nextStarted(5000);
            assertEquals(FirmwareUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        } finally {
            FirmwareUpgradeActivity.forceUpgrade = false;
        }
    }
}
