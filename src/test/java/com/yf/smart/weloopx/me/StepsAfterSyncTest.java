/*
 * Checks that a day sync pushes the watch's step total to WeChat Sport and QQ Health on the server
 * rig, and that an expired QQ authorisation makes MainActivity ask to authorise again while
 * nothing reaches the rig. Each test attaches a StandInWatch and saves a user with a fixed id,
 * under which the rig files steps per day; tearDown releases the watch and resets WXAPIFactory's
 * static installed flag.
 */
package com.yf.smart.weloopx.me;

import android.support.v4.app.Fragment;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.crypto.DateUtils;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.personal.qq.auth.QqLoginTask;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatSportBindAction;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatSportStateAction;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class StepsAfterSyncTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private StandInWatch watch;
    private String userId;

    @Before
    public void setUp() throws Exception {
        watch = StandInWatch.attach();
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000071");
        user.setAccessToken(rig.server.createAccount("13800000071", "secret7"));
        // The rig looks up uploaded steps by this id and a date.
        user.setUserId("10001");
        UserManager.getInstance().saveUser(user);
        userId = user.getUserId();
    }

    @After
    public void tearDown() {
        AppHost.releaseWatch(watch);
        // The installed flag is static, so it is reset for tests that follow.
        WXAPIFactory.setWXAppInstalled(false);
    }

    private void connect() throws InterruptedException {
        AppHost.connectWatch(watch);
    }

    private void sync() throws InterruptedException {
        // syncDay gets today's date in DATE_FORMAT and must report ERROR_NONE.
        assertEquals(LoginEventBus.ERROR_NONE, AppHost.syncDay(DateUtils.formatNow(DateUtils.DATE_FORMAT)));
    }

    private void bindWeChatSport() throws InterruptedException {
        // Marks WeChat installed and counts the requests already sent, so the new JumpToBizProfile
        // request is found by that index; its extMsg lets the rig complete the bind, after which a
        // state query must show the store bound.
        WXAPIFactory.setWXAppInstalled(true);
        int sent = WXAPIFactory.getSentReqs().size();
        new WeChatSportBindAction().execute();
        assertTrue(waitFor(() -> WXAPIFactory.getSentReqs().size() > sent, 5000));
        assertTrue(rig.server.completeWeChatSportBind(((JumpToBizProfile.Req) WXAPIFactory.getSentReqs().get(sent)).extMsg));
        WeChatSportStateAction.getInstance().queryState();
        assertTrue(waitFor(() -> WeChatBindStore.getInstance().isBound(), 5000));
    }

    private static boolean isOutOfDateDialog(Fragment dialog) {
        // A fragment counts only while added and when its ConfirmFragment argument is
        // qq_out_of_date.
        return dialog != null && dialog.isAdded() && "qq_out_of_date".equals(dialog.getArguments().getString("ConfirmFragment"));
    }

    @Test
    public void aSyncSendsTodaysStepsToWeChatSportAndQqHealth() throws Exception {
        bindWeChatSport();
        // Starts the QQ login task and waits until the authorisation store reports bound, so both
        // services are ready before the sync.
        new QqLoginTask("qq-health-token", "qq-health-open", 7776000).start();
        assertTrue(waitFor(() -> QqAuthorizeStore.getInstance().isBound(), 5000));
        // 6500 is the step total both services must receive for today.
        watch.setTotals(6500, 455000, 310000, 50);
        connect();

        sync();
        assertTrue(waitFor(() -> Integer.valueOf(6500).equals(rig.server.getWeChatSportSteps(userId, LocalDate.now())), 5000));
        assertTrue(waitFor(() -> Integer.valueOf(6500).equals(rig.server.getQqHealthSteps(userId, LocalDate.now())), 5000));
    }

    @Test
    public void withAnExpiredQqAuthorisationMainAsksToAuthoriseAgainAndNothingIsSent() throws Exception {
        // The saved expiry is now in epoch seconds (milliseconds divided by 1000) minus 60, so the
        // authorisation ran out a minute ago.
        QqAuthorizeStore.getInstance().saveAuthorizeInfo("qq-health-token", "qq-health-open", System.currentTimeMillis() / 1000 - 60);
        watch.setTotals(4200, 300000, 200000, 30);
        connect();
        // MainActivity is started first so its fragment manager is there to show the confirm
        // dialog the sync leads to.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        sync();
        assertTrue(waitFor(() -> isOutOfDateDialog(main.getSupportFragmentManager().findFragmentByTag("ConfirmFragment")), 5000));
        // Null means the rig recorded no steps for today from that service.
        assertNull(rig.server.getQqHealthSteps(userId, LocalDate.now()));
        assertNull(rig.server.getWeChatSportSteps(userId, LocalDate.now()));
    }
}
