/*
 * Robolectric tests for profile editing against the fake server held by the ServerRig rule, where
 * setUp seeds one account with a known profile. Every test starts by logging in through the real
 * login screen, then drives the edit-profile screen, the gallery and crop hand-off, or the splash
 * screen, and checks both the widgets and what the server stored. The small helpers rowValue and
 * pick read and set attribute rows. dialogTexts and collect walk dialog fragment views to find the
 * messages they show. Waiting and started-activity lookup come from AppHost, and typing and
 * clicking come from AccountTest.
 */
package com.yf.smart.weloopx.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.ImageCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.nextStarted;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static com.yf.smart.weloopx.login.AccountTest.click;
import static com.yf.smart.weloopx.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Phone number of the seeded account; logIn types it, and the server lookups in the assertions
     * use it as the key.
     */
    private static final String PHONE = "13900002222";
    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();

    /**
     * Runs before each test, so every test begins with the same password and a profile of height
     * 180 and step goal 9000, which the first checks on the edit screen expect.
     */
    @Before
    public void setUp() throws Exception {
        rig.server.createAccount(PHONE, "secret12");
        rig.server.setProfile(PHONE, "Bob", 0, "1985", 180, 75, 9000);
    }

    private void logIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen may fill its views a little after setup, so typing waits up to 2 s
        // until the phone field exists.
        waitFor(() -> login.findViewById(R.id.et_login_phone) != null, 2000);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_password, "secret12");
        // Empties Robolectric's queue of started activities, so the nextStarted call below sees
        // only the screen the login tap opens; without this, a second login in one test would read
        // an older intent and the class check would fail.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens this test started before logging in again
        }
        click(login, R.id.btn_login);
        // A successful login must start the main screen within 5 s; any other result fails the
        // calling test right here.
        assertEquals(MainActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }

    /**
     * Each attribute row is a container whose child attribute_value TextView holds the shown
     * value, for example "180cm" for the height row.
     */
    private static String rowValue(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.attribute_value)).getText().toString();
    }

    /** Taps a row and turns the wheel of the popup it opens to index. */
    private static void pick(Activity a, int row, int index) throws InterruptedException {
        click(a, row);
        // The popup the row's tap just opened is the latest one, and the assertion fails if the
        // tap opened none.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(R.id.wheel_attribute)).setCurrentItem(index);
        // Only the popup's OK button writes the wheel position back to the row; setting the wheel
        // alone changes nothing on screen.
        popup.getContentView().findViewById(R.id.btn_attribute_ok).performClick();
    }

    @Test
    public void editProfileWithCroppedAvatarIsSavedAndComesBackOnTheNextLogin() throws Exception {
        logIn();
        // Granted in advance so the avatar picker goes straight to the gallery instead of stopping
        // at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class).setup().get();
        assertEquals("180cm", rowValue(edit, R.id.height));
        EditText nick = edit.findViewById(R.id.nick_name).findViewById(R.id.attribute_value);
        assertEquals("Bob", nick.getText().toString());
        // The nickname field caps input length: the asserts show it keeps seven of these eight CJK
        // characters but fourteen Latin characters.
        nick.setText("一二三四五六七八");
        assertEquals("一二三四五六七", nick.getText().toString());
        nick.setText("Robert Smith-Jones");
        assertEquals("Robert Smith-J", nick.getText().toString());
        nick.setText("Rob");
        pick(edit, R.id.sex, 1);
        assertEquals("Female", rowValue(edit, R.id.sex));
        // The birth wheel's index 0 is 1916, so index 76 gives 1992, the year checked on the
        // server below; likewise the height wheel starts at 60 (115 gives 175) and the weight
        // wheel at 20 (48 gives 68).
        pick(edit, R.id.birth, 1992 - 1916);
        pick(edit, R.id.height, 175 - 60);
        pick(edit, R.id.weight, 68 - 20);
        // Index 11 on the goal wheel shows 12000 steps, as the next assert confirms and the server
        // check expects.
        pick(edit, R.id.goal, 11);
        assertEquals("12000steps", rowValue(edit, R.id.goal));

        // The avatar path: a tap opens a popup, select-photo starts a gallery request, the picked
        // file goes to the crop screen, and the crop result comes back to the edit screen.
        click(edit, R.id.llHeadPic);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_selectPhoto).performClick();
        ShadowActivity shadow = shadowOf(edit);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 200x120 red PNG in the cache dir stands as the gallery pick, so the crop screen
        // has a decodable image.
        File picked = new File(app().getCacheDir(), "gallery.png");
        Bitmap bmp = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the gallery result back makes the edit screen start the crop screen for result
        // with request code 3.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(3, crop.requestCode);

        // The crop screen is built from the very intent the edit screen sent, so it gets the
        // picked image's extras.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        click(cropper, R.id.at_btn_right);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The crop result carries a "path" extra that names a non-empty file holding the cropped
        // image.
        assertTrue(new File(cropped.getStringExtra("path")).length() > 0);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        // Saving is asynchronous; the screen finishing within 5 s is the sign that the server
        // accepted the update.
        click(edit, R.id.tvRight);
        assertTrue(waitFor(edit::isFinishing, 5000));
        assertEquals("Rob", rig.server.getProfile(PHONE).get("nickname"));
        assertEquals(1, rig.server.getProfile(PHONE).get("sex"));
        assertEquals("1992", rig.server.getProfile(PHONE).get("birthday"));
        assertEquals(175, rig.server.getProfile(PHONE).get("stature"));
        assertEquals(68, rig.server.getProfile(PHONE).get("weight"));
        assertEquals(12000, rig.server.getProfile(PHONE).get("stepValue"));
        assertNotNull(rig.server.getHeadPic(PHONE));

        // Logging out and back in makes the client read the profile fresh from the server rather
        // than from what this screen cached.
        UserManager.getInstance().logout();
        logIn();
        UserAccountEntity account = UserManager.getInstance().getUser().getUserEntity();
        assertEquals("Rob", account.getNickname());
        assertEquals(175, account.getStature());
        // The account's head picture address must serve the same number of bytes the server stored
        // for the upload.
        URL avatar = new URL(account.getHeadPicAddress());
        try (InputStream in = avatar.openStream()) {
            assertEquals(rig.server.getHeadPic(PHONE).length, in.readAllBytes().length);
        }
        EditAccountInfoActivity again = Robolectric.buildActivity(EditAccountInfoActivity.class).setup().get();
        assertEquals("Rob", ((EditText) again.findViewById(R.id.nick_name).findViewById(R.id.attribute_value)).getText().toString());
        assertEquals("175cm", rowValue(again, R.id.height));
    }

    /** The texts the activity's dialog fragments show. */
    static java.util.List<String> dialogTexts(android.support.v4.app.FragmentActivity a) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Dialog fragments whose dialog is null, or plain fragments, are skipped, since they
            // have no window to read.
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                collect(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /**
     * Depth-first, pre-order walk: each TextView's text is added before any child's, so EditTexts
     * and Buttons, which are TextViews, are included too.
     */
    private static void collect(android.view.View v, java.util.List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void emptyNicknameIsRefusedWithTheCodesMessage() throws Exception {
        logIn();
        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.nick_name).findViewById(R.id.attribute_value)).setText("   ");
        click(edit, R.id.tvRight);
        // A condition that never holds makes waitFor a plain 200 ms pause so the refusal dialog
        // can appear.
        waitFor(() -> false, 200);
        assertTrue(dialogTexts(edit).contains(edit.getString(R.string.nickname_all_empty)));
        // The refused save leaves the server nickname at its seeded value.
        assertEquals("Bob", rig.server.getProfile(PHONE).get("nickname"));
    }

    @Test
    public void refusedTokenLogsOutToTheLoginScreen() throws Exception {
        logIn();
        // Revoking the stored token makes the server refuse the next request, which here is the
        // save.
        rig.server.revokeToken(UserManager.getInstance().getAccessToken());
        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class).setup().get();
        click(edit, R.id.tvRight);
        Intent next = nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The refusal must both open the login screen and clear the stored token.
        assertTrue(UserManager.getInstance().isTokenEmpty());
    }

    @Test
    public void startingAgainWithTheStoredTokenSkipsLogin() throws Exception {
        logIn();
        // With the token from logIn still stored, the splash screen must go straight to the main
        // screen without showing login.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }
}
