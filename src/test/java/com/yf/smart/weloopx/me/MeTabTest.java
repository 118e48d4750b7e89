/*
 * Checks two screens against the server rig: MainActivity's page 3, which shows the saved user's
 * mobile number as the name until an account with a nickname is saved and the activity resumes,
 * and AboutUsActivity, which shows the app name with its version and opens the privacy policy in a
 * browser.
 */
package com.yf.smart.weloopx.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @Test
    public void meTabShowsTheUsersNameAndFollowsAProfileSave() throws Exception {
        // The saved user has a rig-issued token but no nickname, so the name shown falls back to
        // the mobile number.
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000002");
        user.setAccessToken(rig.server.createAccount("13800000002", "secret1"));
        UserManager.getInstance().saveUser(user);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.contentPanel)).setCurrentItem(3, false);
        waitFor(() -> main.findViewById(R.id.tvPersonalName) != null, 1000);
        TextView name = main.findViewById(R.id.tvPersonalName);
        assertEquals("13800000002", name.getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.ivPersonalAvatar)).getDrawable());

        UserAccountEntity account = new UserAccountEntity();
        account.setNickname("Lin");
        UserManager.getInstance().saveAccount(account);
        // Pausing and resuming is what makes the same TextView pick up the saved nickname.
        controller.pause().resume();
        assertEquals("Lin", name.getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersionAndItsLinkOpensThePrivacyPolicy() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The expected text joins the app name and its version name with no space between them.
        assertEquals("WeLoop5.4.24", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.txt_about_us).performClick();
        // Waits up to 1000 ms for the activity started by the click, which must be a VIEW intent
        // whose data is the privacy policy URL built by ServerUrls.
        Intent browser = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ServerUrls.getPrivacyPolicyUrl().build(), browser.getData());
    }
}
