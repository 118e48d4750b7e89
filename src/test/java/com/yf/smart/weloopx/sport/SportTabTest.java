/*
 * Checks that the sport tab fragment lists the banners the test server hands out and that the same
 * banner ends up in BannerStorage. The fragment is hosted in a plain FragmentActivity so it can be
 * tested without the app's own screens.
 */
package com.yf.smart.weloopx.sport;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.storage.banner.BannerStorage;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SportTabTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Test
    public void sportTabShowsServedBannersAndKeepsThem() throws Exception {
        // Banner id, title and link on the test server.
        rig.server.addBanner("b1", "Spring run", "https://www.wearable.example/run");
        SportFragment fragment = new SportFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is already available on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearLayout list = fragment.getView().findViewById(R.id.llBanners);
        // Banners load asynchronously; the test waits up to 5 s for exactly one row.
        assertTrue(waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Spring run", ((TextView) list.getChildAt(0)).getText().toString());
        // The served banner is also stored, under the same id.
        assertEquals("b1", BannerStorage.getBanners().get(0).getId());
    }
}
