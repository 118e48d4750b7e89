/*
 * Exercises the older single-screen login page and the register/reset page against a test server,
 * with MainService created before each test and destroyed after it. loginWith types phone and
 * password on Login and clicks; codeBySms asks for a code, waits for the button's countdown, then
 * broadcasts an SMS carrying the server's code and expects the page to fill it in. Results are
 * read from the next started intent, the stored user and token, toasts and alert dialogs.
 */
package com.yf.smart.weloopx.login;

import static com.yf.smart.weloopx.AppHost.pdu;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.account.LoginStore;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.login.activity.Login;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static com.yf.smart.weloopx.login.AccountTest.click;
import static com.yf.smart.weloopx.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older one-screen pages: Login (mvp.LoginPresenter) and RegisterAccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private static final String PHONE = "13900002222";
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        // Only create() runs here; tearDown's destroy() ends the service so it does not carry into
        // the next test.
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private Login loginWith(String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_account, PHONE);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginScreenLogsInAndOpensMain() throws Exception {
        rig.server.createAccount(PHONE, "secret12");
        rig.server.setProfile(PHONE, "Bob", 0, "1985", 180, 75, 9000);
        Login login = loginWith("secret12");
        assertEquals(MainActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertTrue(rig.server.isTokenValid(UserManager.getInstance().getAccessToken()));
        assertEquals("Bob", UserManager.getInstance().getUser().getUserEntity().getNickname());
        // LoginStore keeps the phone number as the remembered account after a successful login.
        assertEquals(PHONE, LoginStore.getAccount(app()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginScreenShowsTheServersMessageOnAWrongPassword() throws Exception {
        rig.server.createAccount(PHONE, "secret12");
        Login login = loginWith("wrong123");
        assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A failed login empties the password field but keeps the page open.
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertTrue(UserManager.getInstance().isTokenEmpty());
        assertFalse(login.isFinishing());
    }

    private RegisterAccountActivity registerPage(boolean reset) {
        // isResetPassword false gives registration and true gives a password reset; the tests ask
        // the server for code type "1" or "2" to match.
        Intent intent = new Intent(app(), RegisterAccountActivity.class).putExtra("isResetPassword", reset);
        return Robolectric.buildActivity(RegisterAccountActivity.class, intent).setup().get();
    }

    /** Asks for a code, then the server's text arrives as an SMS through the SMS receiver's path. */
    private String codeBySms(RegisterAccountActivity page, String type) throws InterruptedException {
        type(page, R.id.et_phone, PHONE);
        click(page, R.id.arp_btn_get_verify_code);
        assertTrue(waitFor(() -> rig.server.getSmsCode(PHONE, type) != null, 5000));
        String code = rig.server.getSmsCode(PHONE, type);
        Button send = (Button) page.findViewById(R.id.arp_btn_get_verify_code);
        // Requires the button text to be "(5", one digit, ")" and more text, and the button to be
        // unclickable, so a countdown in its fifties has started.
        assertTrue(waitFor(() -> send.getText().toString().matches("\\(5\\d\\).+") && !send.isClickable(), 2000));
        // Mimics an incoming SMS: a 3GPP PDU built by AppHost.pdu whose body contains the code,
        // sent to whatever receiver listens for SMS_RECEIVED.
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{pdu("1069000", "【ExampleApp】您的验证码是" + code + "，10分钟内有效")}));
        // The receiver must pull the code out of the message text and put it in the verification
        // field.
        assertTrue(waitFor(() -> code.equals(((TextView) page.findViewById(R.id.et_verification)).getText().toString()), 2000));
        return code;
    }

    @Test
    public void registerWithTheCodeFromAnSmsOpensTheFirstProfile() throws Exception {
        RegisterAccountActivity page = registerPage(false);
        codeBySms(page, "1");
        type(page, R.id.et_password, "secret12");
        click(page, R.id.btn_register);
        assertEquals(RegisterAccountInfoActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertEquals(PHONE, UserManager.getInstance().getUser().getMobile());
        // A successful registration closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void resetWithTheCodeFromAnSmsLogsInWithTheNewPassword() throws Exception {
        rig.server.createAccount(PHONE, "oldpass1");
        rig.server.setProfile(PHONE, "Bob", 0, "1985", 180, 75, 9000);
        RegisterAccountActivity page = registerPage(true);
        codeBySms(page, "2");
        type(page, R.id.et_password, "newpass1");
        click(page, R.id.btn_register);
        assertEquals(MainActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertTrue(rig.server.isTokenValid(UserManager.getInstance().getAccessToken()));
        UserManager.getInstance().logout();
        // After the reset the old password must be refused.
        loginWith("oldpass1");
        assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndMakesNoAccount() throws Exception {
        RegisterAccountActivity page = registerPage(false);
        type(page, R.id.et_phone, PHONE);
        click(page, R.id.arp_btn_get_verify_code);
        assertTrue(waitFor(() -> rig.server.getSmsCode(PHONE, "1") != null, 5000));
        // As in AccountTest, the typed code is chosen to differ from the one the server sent.
        type(page, R.id.et_verification, rig.server.getSmsCode(PHONE, "1").equals("0000") ? "1111" : "0000");
        type(page, R.id.et_password, "secret12");
        click(page, R.id.btn_register);
        // the "Registering…" progress dialog comes first; the server's message follows it
        assertTrue(waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && "验证码错误".equals(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
        }, 5000));
        // No profile and no token: the refused code created neither an account nor a session.
        assertEquals(null, rig.server.getProfile(PHONE));
        assertTrue(UserManager.getInstance().isTokenEmpty());
    }
}
