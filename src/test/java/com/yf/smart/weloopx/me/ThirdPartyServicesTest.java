/*
 * Tests the WeChat sport and QQ health connections from the personal screens for an account seeded
 * before each test. setUp creates the account on rig.server and saves the user locally with its
 * token and a fixed user id; the server is later queried by that id. The WeChat binding is driven
 * by clicking bConnect, reading the last JumpToBizProfile request that WXAPIFactory recorded, and
 * completing the bind on the server with its extMsg. The QQ binding is driven by a Tencent login
 * response queued before the screen is built. tearDown clears the WeChat-installed flag, which is
 * set through a static call.
 */
package com.yf.smart.weloopx.me;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;
import com.yf.smart.weloopx.module.personal.qq.manager.QqAuthorizeStore;
import com.yf.smart.weloopx.module.personal.wechat.activity.WeChatSportActivity;
import com.yf.smart.weloopx.module.personal.wechat.manager.WeChatBindStore;
import com.yf.smart.weloopx.module.personal.wechat.manager.action.WeChatStepSyncAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyServicesTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    /**
     * The id under which the server is asked for stored steps and the bound QQ openid.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000003");
        // createAccount returns the token the server accepts for this mobile, so requests made by
        // the screens count as signed in.
        user.setAccessToken(rig.server.createAccount("13800000003", "secret1"));
        // The id is set here rather than read from the server, and the assertions look up server
        // data by it.
        user.setUserId(String.valueOf(10001));
        UserManager.getInstance().saveUser(user);
        userId = user.getUserId();
    }

    @After
    public void tearDown() {
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void weChatSportBindsShowsTheBoundStateAndTakesTodaysSteps() throws Exception {
        // The flag must be set before the screen is built and clicked, or the button only shows a
        // toast, as the next test checks.
        WXAPIFactory.setWXAppInstalled(true);
        ActivityController<WeChatSportActivity> controller = Robolectric.buildActivity(WeChatSportActivity.class).setup();
        WeChatSportActivity activity = controller.get();
        Button button = activity.findViewById(R.id.bConnect);
        // Before binding, the button carries the bind label.
        assertEquals(app().getString(R.string.bind), button.getText().toString());

        int sent = WXAPIFactory.getSentReqs().size();
        button.performClick();
        // The request may be sent after the click returns, so the test polls until the recorded
        // count grows.
        assertTrue(waitFor(() -> WXAPIFactory.getSentReqs().size() > sent, 5000));
        List<BaseReq> reqs = WXAPIFactory.getSentReqs();
        // The newest request is taken as the bind jump; its profileType must be 1, and its extMsg
        // is what the server needs to finish the bind, with completeWeChatSportBind returning true
        // on success.
        JumpToBizProfile.Req jump = (JumpToBizProfile.Req) reqs.get(reqs.size() - 1);
        assertEquals(1, jump.profileType);
        assertTrue(rig.server.completeWeChatSportBind(jump.extMsg));

        // Pausing and resuming makes the screen refresh after the server-side change, and the
        // label must then switch to the open-ranking text.
        controller.pause().resume();
        String ranking = app().getString(R.string.wechat_sport_open_ranking);
        assertTrue(waitFor(() -> ranking.equals(button.getText().toString()), 5000));
        assertEquals(app().getString(R.string.wechat_sport_authorized_tips),
                ((TextView) activity.findViewById(R.id.tvTips)).getText().toString());

        // Steps stamped now must be stored on the server under today's date.
        new WeChatStepSyncAction(System.currentTimeMillis(), 4321).execute();
        assertTrue(waitFor(() -> Integer.valueOf(4321).equals(rig.server.getWeChatSportSteps(userId, LocalDate.now())), 5000));
        // A timestamp two days back (2 × 86,400,000 ms) with 99 steps must leave nothing stored
        // for that date.
        new WeChatStepSyncAction(System.currentTimeMillis() - 2 * 86400000L, 99).execute();
        // The condition is never true, so this is a 300 ms pause that gives a wrongly sent sync
        // time to arrive before absence is asserted.
        waitFor(() -> false, 300);
        assertNull(rig.server.getWeChatSportSteps(userId, LocalDate.now().minusDays(2)));
    }

    @Test
    public void withoutWeChatTheSportButtonOnlyTellsSo() throws Exception {
        // The WeChat-installed flag is still off here, which tearDown ensures for each test.
        WeChatSportActivity activity = Robolectric.buildActivity(WeChatSportActivity.class).setup().get();
        int sent = WXAPIFactory.getSentReqs().size();
        activity.findViewById(R.id.bConnect).performClick();
        assertEquals(app().getString(R.string.wechat_uninstalled), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WXAPIFactory.getSentReqs().size());
        // A click without WeChat must send no request and leave the bind store unbound.
        assertFalse(WeChatBindStore.getInstance().isBound());
    }

    @Test
    public void qqHealthSignInBindsAndAnExpiredAuthorisationIsOutOfDate() throws Exception {
        // Queued before the screen is built, because its setup starts the QQ sign-in that consumes
        // this answer.
        Tencent.setNextLoginResponse(new JSONObject().put("access_token", "qq-health-token")
                .put("expires_in", "7776000").put("openid", "qq-health-open"));
        QqSportActivity activity = Robolectric.buildActivity(QqSportActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.tvQqHealthState);
        String bound = app().getString(R.string.qq_health_bound);
        // The bound label appears only after the server call, so the test polls for it.
        assertTrue(waitFor(() -> bound.equals(state.getText().toString()), 5000));
        assertEquals("qq-health-open", rig.server.getQqHealthOpenId(userId));
        QqAuthorizeStore store = QqAuthorizeStore.getInstance();
        assertTrue(store.isBound());
        assertEquals("qq-health-token", store.getAccessToken());

        // The third value is 60 seconds before now, in seconds since the epoch; after saving it,
        // the store must report the authorisation out of date and no longer bound.
        store.saveAuthorizeInfo("qq-health-token", "qq-health-open", System.currentTimeMillis() / 1000 - 60);
        assertTrue(store.isOutOfDate());
        assertFalse(store.isBound());
        // The screen is opened with is_out_of_date set and must show the out-of-date text in its
        // state view.
        QqSportActivity expired = Robolectric.buildActivity(QqSportActivity.class,
                new Intent(app(), QqSportActivity.class).putExtra("is_out_of_date", true)).setup().get();
        assertEquals(app().getString(R.string.qq_health_out_date_dialog),
                ((TextView) expired.findViewById(R.id.tvQqHealthState)).getText().toString());
    }
}
