/*
 * Walks the newer login screen through registration, login, password reset and a wrong code
 * against a test server, reading the SMS codes the server records instead of using a phone. byCode
 * and logInThroughTheLoginPage drive LoginActivity by typing and clicking; nextStarted then yields
 * the intent of the screen the app opens next, which a test either checks or builds to continue.
 * type and click are shared with OlderScreensTest.
 */
package com.yf.smart.weloopx.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13900001111";
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) throws InterruptedException {
        // Waits up to 2000 ms for the view to exist, since the login host swaps pages and a button
        // may only appear after the previous step; the wait's result is ignored, so a view that
        // never shows up fails on the click.
        waitFor(() -> a.findViewById(id) != null, 2000);
        a.findViewById(id).performClick();
    }

    /** The text of the message dialog the login host shows, or null. */
    static String shownMessage(FragmentActivity a) {
        // Takes the first added fragment whose arguments carry a "message" string.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getString("message") != null && f.isAdded()) {
                return f.getArguments().getString("message");
            }
        }
        return null;
    }

    /** Follows link to the code page, asks for a code of type, enters it (or a wrong one), then the password. */
    private LoginActivity byCode(int link, String type, boolean rightCode, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, link);
        waitFor(() -> login.findViewById(R.id.et_code_phone) != null, 2000);
        type(login, R.id.et_code_phone, PHONE);
        click(login, R.id.btn_get_code);
        // In these tests "1" is the code type for registration and "2" the one for a reset.
        assertTrue(waitFor(() -> rig.server.getSmsCode(PHONE, type) != null, 5000));
        String sent = rig.server.getSmsCode(PHONE, type);
        // The wrong code can never equal the sent one: "1111" if the server sent "0000", otherwise
        // "0000".
        type(login, R.id.et_code_code, rightCode ? sent : sent.equals("0000") ? "1111" : "0000");
        click(login, R.id.btn_code_next);
        waitFor(() -> login.findViewById(R.id.et_pwd_password) != null, 2000);
        type(login, R.id.et_pwd_password, password);
        click(login, R.id.btn_pwd_submit);
        return login;
    }

    @Test
    public void registerThenFirstProfileThenMain() throws Exception {
        byCode(R.id.tv_go_register, "1", true, "secret12");
        Intent next = nextStarted(5000);
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, UserManager.getInstance().getUser().getMobile());
        assertTrue(!UserManager.getInstance().getAccessToken().isEmpty());

        RegisterAccountInfoActivity info = Robolectric.buildActivity(RegisterAccountInfoActivity.class, next).setup().get();
        type(info, R.id.et_name, "Amy");
        click(info, R.id.rl_next_step);
        click(info, R.id.iv_edit_sex_woman);
        // The birth wheel index is counted from 1916, so item 1988 - 1916 = 72 must reach the
        // server as the birthday 1988 checked below.
        click(info, R.id.rl_next_step);
        ((WheelView) info.findViewById(R.id.wheels_birth)).setCurrentItem(1988 - 1916);
        click(info, R.id.rl_next_step);
        // Dragging the height ruler up by 120 px changes the height; the value shown afterwards is
        // the one the server must store as stature.
        drag(info.findViewById(R.id.ruler_view_height), 0, -120);
        String heightShown = info.<android.widget.TextView>findViewById(R.id.tv_height).getText().toString();
        click(info, R.id.rl_next_step);
        drag(info.findViewById(R.id.linear_circle_weight), -60, 0);
        // Goal wheel item 9 must reach the server as a step goal of 10000, and the woman button as
        // sex 1.
        click(info, R.id.rl_next_step);
        ((WheelView) info.findViewById(R.id.wheels_goal)).setCurrentItem(9);
        click(info, R.id.tv_edit_account_finish);
        Intent main = nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extra tells MainActivity it was opened from the first-profile pages.
        assertTrue(main.getBooleanExtra("key_from_register_account_info_activity", false));
        Map<String, Object> profile = rig.server.getProfile(PHONE);
        assertEquals("Amy", profile.get("nickname"));
        assertEquals(1, profile.get("sex"));
        assertEquals("1988", profile.get("birthday"));
        assertEquals(10000, profile.get("stepValue"));
        assertEquals("Amy", UserManager.getInstance().getUser().getUserEntity().getNickname());
        assertEquals(heightShown, String.valueOf(profile.get("stature")));
        assertTrue(!Integer.valueOf(170).equals(profile.get("stature")));
    }

    @Test
    public void firstProfileRefusesAnEmptyName() throws Exception {
        rig.server.createAccount(PHONE, "secret12");
        LoginActivity login = logInThroughTheLoginPage("secret12");
        RegisterAccountInfoActivity info = Robolectric.buildActivity(RegisterAccountInfoActivity.class, nextStarted(5000)).setup().get();
        click(info, R.id.rl_next_step);
        // A condition that is never true, so this only pauses 200 ms for the dialog to appear.
        waitFor(() -> false, 200);
        assertTrue(ProfileTest.dialogTexts(info).contains(info.getString(R.string.nickname_null)));
        assertTrue(info.findViewById(R.id.et_name).isShown());
    }

    /** An account whose profile was filled in on an earlier run. */
    private void existingAccount(String password) {
        rig.server.createAccount(PHONE, password);
        // The saved profile, nickname Bob and stature 180, is what a later login must bring back.
        rig.server.setProfile(PHONE, "Bob", 0, "1985", 180, 75, 9000);
    }

    private LoginActivity logInThroughTheLoginPage(String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.et_login_phone) != null, 2000);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginStoresTokenAndProfileAndOpensMain() throws Exception {
        existingAccount("secret12");
        logInThroughTheLoginPage("secret12");
        Intent main = nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Bob", UserManager.getInstance().getUser().getUserEntity().getNickname());
        assertEquals(180, UserManager.getInstance().getUser().getUserEntity().getStature());
        // The stored token must be one the server still accepts.
        assertTrue(rig.server.isTokenValid(UserManager.getInstance().getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        existingAccount("secret12");
        LoginActivity login = logInThroughTheLoginPage("wrong123");
        assertTrue(waitFor(() -> "账号或密码错误".equals(shownMessage(login)), 5000));
        assertTrue(UserManager.getInstance().isTokenEmpty());
        // No activity was started, so a failed login leaves the user on the login page.
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void incompleteProfileLeadsToTheFirstProfilePages() throws Exception {
        rig.server.createAccount(PHONE, "secret12");
        logInThroughTheLoginPage("secret12");
        Intent next = nextStarted(5000);
        // An account with no profile is sent to the first-profile pages instead of main.
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneWorks() throws Exception {
        existingAccount("oldpass1");
        byCode(R.id.tv_go_forget, "2", true, "newpass1");
        Intent main = nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Logging out first means both logins below start from a signed-out state.
        UserManager.getInstance().logout();

        LoginActivity again = logInThroughTheLoginPage("oldpass1");
        assertTrue(waitFor(() -> "账号或密码错误".equals(shownMessage(again)), 5000));
        logInThroughTheLoginPage("newpass1");
        assertEquals(MainActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedAndNoAccountIsMade() throws Exception {
        LoginActivity login = byCode(R.id.tv_go_register, "1", false, "secret12");
        assertTrue(waitFor(() -> "验证码错误".equals(shownMessage(login)), 5000));
        // No profile on the server means the registration never went through.
        assertEquals(null, rig.server.getProfile(PHONE));
    }

    /** A finger drag by (dx, dy) pixels across view, then one frame drawn. */
    static void drag(View view, float dx, float dy) throws InterruptedException {
        // The touch starts at the view's centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves, 150 ms apart, each reaching another quarter of (dx, dy); a frame is
            // drawn after each so a view that updates while drawing sees every step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
            // Math.max(1, ...) keeps the bitmap at least 1×1, since Bitmap.createBitmap rejects a
            // zero width or height, as a view that is not laid out would give.
            view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Pauses 300 ms after the release before the last frame is drawn.
        waitFor(() -> false, 300);
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }
}
