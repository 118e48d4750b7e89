/*
 * Keeps one working copy of the profile, built at construction from UserManager's user with
 * out-of-range fields replaced by defaults, and the setters edit it field by field. The same
 * bounds feed PickerData and the range getters, so the pickers and the sanitizer agree. Head
 * pictures travel as files: a picked Uri is copied into the cache dir, its path goes to the view's
 * cropper, and the path the crop returns is kept in croppedFile. Saving posts the given account's
 * fields, plus the head picture when it exists, then stores the account in UserManager and
 * notifies the view through one of two callback sets.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.DataCallback;
import com.yf.smart.weloopx.core.model.ServerApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.module.login.entity.AccountInfoResult;
import com.yf.smart.weloopx.module.login.entity.PickerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's profile for the first-profile pages and the profile editor: defaults and
 * ranges, the head picture (pick, crop) and saving to userAction!accountInfo.do.
 */
public class AccountInfoPresenter {
    private static final String TAG = "AccountInfoPresenter";
    /**
     * Lowest accepted birth year. The highest is the current calendar year, read at each check.
     */
    private static final int MIN_BIRTH_YEAR = 1916;
    private static final int MIN_STATURE = 60;
    private static final int MAX_STATURE = 240;
    private static final int MIN_WEIGHT = 20;
    private static final int MAX_WEIGHT = 200;
    /**
     * getUserAccount accepts step goals from STEP_UNIT to STEP_UNIT * STEP_COUNT, that is 1000 to
     * 30000.
     */
    private static final int STEP_UNIT = 1000;
    private static final int STEP_COUNT = 30;
    private static final String DEFAULT_BIRTHDAY = "1990";
    private static final int DEFAULT_STATURE = 170;
    private static final int DEFAULT_WEIGHT = 60;
    private static final int DEFAULT_STEPS = 8000;

    /**
     * Not final because release replaces the view and clears the activity.
     */
    private Activity activity;
    private AccountInfoView view;
    /**
     * The working copy the setters write to; it is created once in the constructor.
     */
    private final UserAccountEntity edited;
    private PickerData pickerData;
    /**
     * headFile is the camera target set by createHeadFile. croppedFile is set only when a crop
     * result carries a path, and hasHeadPic looks only at croppedFile.
     */
    private File headFile;
    private File croppedFile;
    private BitmapDrawable headPic;

    public AccountInfoPresenter(Activity activity, AccountInfoView view) {
        this.activity = activity;
        this.view = view;
        this.edited = getUserAccount(true);
    }

    public void init() {
        getPickerData();
    }

    public void release() {
        // Swaps in a view that overrides nothing, so an upload still in flight calls no-ops
        // instead of the departed screen. The activity is nulled as well, which errorText checks
        // for.
        view = new AccountInfoView() {
        };
        activity = null;
    }

    /**
     * A copy of the stored profile, with usable values where it has none (birth year 1990,
     * 170 cm, 60 kg, 8000 steps), since the pages parse and range-check every field.
     */
    public UserAccountEntity getUserAccount(boolean forEditing) {
        UserReaderEntity user = UserManager.getInstance().getUser();
        UserAccountEntity stored = user == null ? null : user.getUserEntity();
        UserAccountEntity account = new UserAccountEntity();
        if (stored != null) {
            account.setNickname(stored.getNickname());
            // Any sex value other than 1 becomes 0, which isMale reads as male.
            account.setSex(stored.getSex() == 1 ? 1 : 0);
            account.setBirthday(stored.getBirthday());
            account.setStature(stored.getStature());
            account.setWeight(stored.getWeight());
            account.setStepValue(stored.getStepValue());
            account.setHeadPicAddress(stored.getHeadPicAddress());
            account.setMobile(stored.getMobile());
        }
        // Falls back to the reader's own mobile when the profile entity has none or is missing.
        if (user != null && TextUtils.isEmpty(account.getMobile())) {
            account.setMobile(user.getMobile());
        }
        if (account.getNickname() == null) {
            account.setNickname("");
        }
        // A birthday like "90" fails the four-digit rule and "1900" is below 1916, so both become
        // "1990".
        if (!isYear(account.getBirthday())) {
            account.setBirthday(DEFAULT_BIRTHDAY);
        }
        // Bounds are inclusive: 60 and 240 stay, while 0 or 59 become 170.
        if (account.getStature() < MIN_STATURE || account.getStature() > MAX_STATURE) {
            account.setStature(DEFAULT_STATURE);
        }
        if (account.getWeight() < MIN_WEIGHT || account.getWeight() > MAX_WEIGHT) {
            account.setWeight(DEFAULT_WEIGHT);
        }
        // A goal outside 1000..30000, such as 500, becomes 8000.
        if (account.getStepValue() < STEP_UNIT || account.getStepValue() > STEP_UNIT * STEP_COUNT) {
            account.setStepValue(DEFAULT_STEPS);
        }
        return account;
    }

    public UserAccountEntity loadAccountInfo(boolean forEditing) {
        return getUserAccount(forEditing);
    }

    private boolean isYear(String text) {
        // isDigitsOnly is checked before parseInt so that "19a0" returns false instead of
        // throwing. With exactly four digits the value always fits in an int.
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text) || text.length() != 4) {
            return false;
        }
        int year = Integer.parseInt(text);
        return year >= MIN_BIRTH_YEAR && year <= Calendar.getInstance().get(Calendar.YEAR);
    }

    public PickerData getPickerData() {
        // Built on first use, which init triggers, and then cached for this presenter.
        if (pickerData == null) {
            pickerData = new PickerData(MIN_BIRTH_YEAR, Calendar.getInstance().get(Calendar.YEAR),
                    MIN_STATURE, MAX_STATURE, MIN_WEIGHT, MAX_WEIGHT, STEP_UNIT, STEP_COUNT);
        }
        return pickerData;
    }

    public int getMinBirthYear() {
        return MIN_BIRTH_YEAR;
    }

    public int getBirthBase() {
        return MIN_BIRTH_YEAR;
    }

    public int getMinStature() {
        return MIN_STATURE;
    }

    public int getMaxStature() {
        return MAX_STATURE;
    }

    public int getHeightBase() {
        return MIN_STATURE;
    }

    public int getMinWeight() {
        return MIN_WEIGHT;
    }

    public int getMaxWeight() {
        return MAX_WEIGHT;
    }

    public int getWeightBase() {
        return MIN_WEIGHT;
    }

    public void setNickname(String nickname) {
        edited.setNickname(nickname);
    }

    public void setSex(int sex) {
        edited.setSex(sex);
    }

    public void setBirthday(String birthday) {
        edited.setBirthday(birthday);
    }

    public void setStature(int stature) {
        edited.setStature(stature);
    }

    public void setWeight(int weight) {
        edited.setWeight(weight);
    }

    public void setStepValue(int stepValue) {
        edited.setStepValue(stepValue);
    }

    public boolean isMale() {
        return edited.getSex() == 0;
    }

    /** Hiragana, katakana and their phonetic extensions. */
    public boolean isJapaneseChar(char c) {
        return (c >= '\u3040' && c <= '\u30ff') || (c >= '\u31f0' && c <= '\u31ff');
    }

    /** Only CJK ideographs U+4E00..U+9FA5 (the rule of util.TextFilter.isChineseOnly). */
    public boolean isChineseChar(String text) {
        return !TextUtils.isEmpty(text) && text.matches("^[\u4e00-\u9fa5]+$");
    }

    public boolean isDoubleByteChar(char c) {
        // A char passes if it is kana or a single ideograph in the Chinese range, so Latin letters
        // and digits fail.
        return isJapaneseChar(c) || isChineseChar(String.valueOf(c));
    }

    public boolean isDoubleByteString(String text) {
        return isChineseChar(text);
    }

    /** The camera's target file; a picture left from an earlier session is removed. */
    public File createHeadFile(String path) {
        headFile = new File(path);
        // Removing an old picture first means anything later found at path came from this capture.
        // Failures are logged, not thrown, and the File is returned anyway.
        if (headFile.exists() && !headFile.delete()) {
            Logger.warn(TAG, "cannot delete " + path);
        }
        File dir = headFile.getParentFile();
        // getParentFile is null for a bare file name, in which case no directory is made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "cannot create " + dir);
        }
        return headFile;
    }

    public File createPhotoFile(String path) {
        return createHeadFile(path);
    }

    /** Pre-fills the name and sex the stored profile has (a QQ or WeChat sign-in may bring them). */
    public void loadUserInfo() {
        UserAccountEntity account = getUserAccount(true);
        // getUserAccount turns a missing nickname into "", so the view is called only when a real
        // name is stored.
        if (!TextUtils.isEmpty(account.getNickname())) {
            view.onUserInfoChanged(account.getNickname(), account.getSex());
        }
    }

    /** Copies the picked or photographed image to a local file and opens the cropper on it. */
    public void handleImage(Uri uri, ContentResolver resolver) {
        String path = toLocalPath(uri, resolver);
        if (path == null) {
            // A null path covers a null Uri, a stream that could not be opened, and IO or
            // permission errors, and all of them show the same permission hint.
            view.showMessage(activity.getString(R.string.require_permission_tips_comment));
            return;
        }
        view.openCropper(path);
    }

    public void cropUri(Uri uri, ContentResolver resolver) {
        // Does the same conversion as handleImage but reports through onToast and openCrop, the
        // callbacks of the other screen.
        String path = toLocalPath(uri, resolver);
        if (path == null) {
            view.onToast(activity.getString(R.string.require_permission_tips_comment));
            return;
        }
        view.openCrop(path);
    }

    private String toLocalPath(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already names a local path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are copied into one fixed cache file that is overwritten on each pick,
        // because the cropper is given a path rather than a Uri.
        File target = new File(activity.getCacheDir(), "picked_head.jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Logger.exception(TAG, e);
            return null;
        }
    }

    /** The cropped head picture named by the crop page's "path" extra; it is shown at once. */
    public File getCroppedFile(Intent data) {
        String path = data == null ? null : data.getStringExtra("path");
        // With no data or no "path" extra, this returns the camera file from createHeadFile, which
        // may be null, and croppedFile keeps its old value.
        if (TextUtils.isEmpty(path)) {
            return headFile;
        }
        croppedFile = new File(path);
        // If decoding fails, the preview is not updated, but onFileReady still receives the file.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.showHeadBitmap(bitmap);
        }
        view.onFileReady(croppedFile);
        return croppedFile;
    }

    public void onCropResult(Intent data) {
        // With a crop path, the view receives showHeadBitmap, onFileReady, setPhotoFile and
        // showHeadPic in that order. Without one, setPhotoFile gets the camera file.
        File file = getCroppedFile(data);
        view.setPhotoFile(file);
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            view.showHeadPic(bitmap);
        }
    }

    public boolean hasHeadPic() {
        // True only after a crop returned a path to an existing, non-empty file; a camera file
        // alone does not count.
        return croppedFile != null && croppedFile.exists() && croppedFile.length() > 0;
    }

    public void setHeadPic(BitmapDrawable drawable) {
        headPic = drawable;
    }

    /** First-profile pages: saves, then onRegisterSuccess (or onSaveError). */
    public void saveUserAccount(UserAccountEntity account) {
        upload(account, new DataCallback<UserAccountEntity>() {
            @Override
            public void onSuccess(UserAccountEntity saved) {
                // onLoadingFinished comes first in every branch, so the loading state clears
                // before the view moves on or shows the error.
                view.onLoadingFinished();
                view.onRegisterSuccess();
            }

            @Override
            public void onError(int code, String message) {
                view.onLoadingFinished();
                view.onSaveError(errorText(code, message));
            }
        });
    }

    /** Profile editor: saves, then the watch sync and onSaveSuccess (or onError). */
    public void saveAccountInfo(UserAccountEntity account) {
        upload(account, new DataCallback<UserAccountEntity>() {
            @Override
            public void onSuccess(UserAccountEntity saved) {
                // After the exit request the view receives onSaveSuccess, always with 0 here.
                view.onLoadingFinished();
                view.onExitRequested();
                view.onSaveSuccess(0);
            }

            @Override
            public void onError(int code, String message) {
                view.onLoadingFinished();
                view.onError(errorText(code, message));
            }
        });
    }

    private String errorText(int code, String message) {
        // The server's message wins. Otherwise login_failed is formatted with the code and an
        // empty second argument. After release, when activity is null, the result is just the
        // code, for example "500".
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return activity == null ? String.valueOf(code) : activity.getString(R.string.login_failed, code, "");
    }

    private void upload(final UserAccountEntity account, final DataCallback<UserAccountEntity> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", account.getNickname());
        // Numbers are sent as strings. The head picture goes in as a File object only when
        // getHeadPic names an existing file; otherwise no headPic field is sent.
        params.put("sex", String.valueOf(account.getSex()));
        params.put("birthday", account.getBirthday());
        params.put("stature", String.valueOf(account.getStature()));
        params.put("weight", String.valueOf(account.getWeight()));
        params.put("stepValue", String.valueOf(account.getStepValue()));
        if (!TextUtils.isEmpty(account.getHeadPic()) && new File(account.getHeadPic()).exists()) {
            params.put("headPic", new File(account.getHeadPic()));
        }
        ServerApi.getInstance().post(ServerUrls.getAccountInfoUrl(), params, AccountInfoResult.class,
                new DataCallback<AccountInfoResult>() {
                    @Override
                    public void onSuccess(AccountInfoResult result) {
                        // Takes the server's address for the new picture; an empty reply keeps the
                        // address the account already had.
                        if (!TextUtils.isEmpty(result.getHeadPicAddress())) {
                            account.setHeadPicAddress(result.getHeadPicAddress());
                        }
                        // The account argument itself is updated and saved, and the same object is
                        // passed to the callback.
                        UserManager.getInstance().saveAccount(account);
                        Logger.debug(TAG, "profile saved: " + account.getNickname());
                        callback.onSuccess(account);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.warn(TAG, "profile not saved " + code + ": " + message);
                        callback.onError(code, message);
                    }
                });
    }
}
