/*
 * Tests QQ and WeChat sign-in from the login screen under Robolectric, scripting the Tencent and
 * WXAPIFactory classes before each step and letting rig.server answer the app's server calls. The
 * helpers click an icon on a freshly set-up login screen and read the next started intent with
 * nextStarted. The entry activity is then built from that intent so its SDK callback runs. Each
 * test checks which screen starts next, which toast shows, and whether UserManager holds a token.
 * The WeChat-installed flag is set through a static call, so tearDown clears it after every test.
 */
package com.yf.smart.weloopx.me;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.QqEntryActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.activity.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * The rule provides rig.server, which the WeChat tests use to issue a code the server accepts.
     */
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    @After
    public void tearDown() {
        // weChatAnswer sets this flag through a static call, so without this reset a later test,
        // such as the one that expects no WeChat, would still see it installed.
        WXAPIFactory.setWXAppInstalled(false);
    }

    private LoginActivity loginScreen() {
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static JSONObject qqAnswer(String openId) throws Exception {
        // The token is derived from the openid, so "qq-open-1" gives "qq-token-qq-open-1" and two
        // sign-ins with the same openid present the same QQ user.
        return new JSONObject().put("access_token", "qq-token-" + openId).put("expires_in", "7776000").put("openid", openId);
    }

    /** The QQ icon opens the QQ entry page, which signs in through QQ and the server. */
    private Intent qqLogin(String openId) throws Exception {
        loginScreen().findViewById(R.id.login_by_qq).performClick();
        // The click only starts the entry page; nextStarted waits up to 2000 ms for that intent,
        // and the page does not run until it is built below.
        Intent entry = nextStarted(2000);
        assertEquals(QqEntryActivity.class.getName(), entry.getComponent().getClassName());
        // The answer must be queued before the entry page is set up, because its setup starts the
        // sign-in that consumes it.
        Tencent.setNextLoginResponse(qqAnswer(openId));
        ActivityController<QqEntryActivity> controller = Robolectric.buildActivity(QqEntryActivity.class, entry).setup();
        // The longer 5000 ms wait covers the server round trip made before the entry page starts
        // the following screen.
        Intent next = nextStarted(5000);
        // Ending the entry page lets a second qqLogin in the same test start from a fresh one.
        controller.destroy();
        return next;
    }

    @Test
    public void qqLoginRegistersANewAccountAndLogsAKnownOneIn() throws Exception {
        // A first sign-in with an openid the server has not seen must lead to registration and
        // already leave a user id and token in UserManager.
        Intent next = qqLogin("qq-open-1");
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());
        String userId = UserManager.getInstance().getUserId();
        assertFalse(UserManager.getInstance().isTokenEmpty());

        // The profile is saved on the server before logging out; the second sign-in with the same
        // openid is then expected to go to the main screen instead of registration.
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "Lin");
        profile.put("stature", 170);
        profile.put("weight", 60);
        // A one-element array lets the callback set a flag that the polling lambda can read, since
        // captured locals must be effectively final.
        boolean[] saved = new boolean[1];
        ServerApi.getInstance().post(ServerUrls.getAccountInfoUrl(), profile, ServerResult.class, data -> saved[0] = true);
        assertTrue(waitFor(() -> saved[0], 5000));
        // Logging out clears the session, so the second sign-in has to pass through QQ and the
        // server again.
        UserManager.getInstance().logout();

        next = qqLogin("qq-open-1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // An unchanged user id shows the server matched the openid to the account made by the
        // first sign-in.
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    @Test
    public void cancelledOrFailedQqLoginClosesTheEntryPageWithoutSigningIn() throws Exception {
        // The entry page is built without an intent here, and the cancel answer is queued before
        // its setup, which triggers the sign-in.
        Tencent.setNextLoginCancel();
        ActivityController<QqEntryActivity> entry = Robolectric.buildActivity(QqEntryActivity.class).setup();
        // The page closes from the SDK callback, so isFinishing is polled for up to 2000 ms.
        assertTrue(waitFor(entry.get()::isFinishing, 2000));
        assertEquals(app().getString(R.string.cancel_authorize), ShadowToast.getTextOfLatestToast());
        entry.destroy();

        Tencent.setNextLoginError(new UiError(-6, "denied", null));
        ActivityController<QqEntryActivity> failed = Robolectric.buildActivity(QqEntryActivity.class).setup();
        assertTrue(waitFor(failed.get()::isFinishing, 2000));
        assertEquals(app().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        failed.destroy();
        // Neither the cancelled nor the failed attempt may leave a token behind.
        assertTrue(UserManager.getInstance().isTokenEmpty());
    }

    private Intent weChatAnswer(String code) throws Exception {
        // The flag must be set before the click; with it unset, the login screen sends no request,
        // as the last test checks.
        WXAPIFactory.setWXAppInstalled(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // With a successful response queued, the click must end in the entry activity under the
        // app's wxapi package being started, and that intent is returned so a test can build the
        // page from it.
        WXAPIFactory.setNextResp(resp);
        loginScreen().findViewById(R.id.login_by_we_chat).performClick();
        Intent answer = nextStarted(2000);
        assertEquals(app().getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void weChatLoginExchangesTheCodeAndRegistersTheNewAccount() throws Exception {
        // issueWeChatCode gives a code that the server will exchange for the openid "wx-open-1".
        Intent answer = weChatAnswer(rig.server.issueWeChatCode("wx-open-1"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Intent next = nextStarted(5000);
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isTokenEmpty());
    }

    @Test
    public void unknownWeChatCodeIsRefusedAndNothingIsSignedIn() throws Exception {
        // A code the server never issued: the page must close and show the server's "invalid code"
        // text as a toast.
        Intent answer = weChatAnswer("not-a-code");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(waitFor(entry::isFinishing, 5000));
        assertEquals("invalid code", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isTokenEmpty());
    }

    @Test
    public void withoutWeChatNoRequestIsSentAndAShareAnswerShowsItsToast() throws Exception {
        // Comparing with the count before the click, rather than with zero, keeps the check
        // independent of requests already recorded.
        int sent = WXAPIFactory.getSentReqs().size();
        loginScreen().findViewById(R.id.login_by_we_chat).performClick();
        assertEquals(sent, WXAPIFactory.getSentReqs().size());

        // A share answer is written into intent extras with toBundle, and the entry page must
        // handle it by closing and showing the share-success toast, with no sign-in involved.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        android.os.Bundle extras = new android.os.Bundle();
        share.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app(), WXEntryActivity.class).putExtras(extras)).setup().get();
        // No wait here: the page is expected to be finishing as soon as setup returns.
        assertTrue(entry.isFinishing());
        assertEquals(app().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
