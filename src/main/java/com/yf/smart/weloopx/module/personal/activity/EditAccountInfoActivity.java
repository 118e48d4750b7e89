/*
 * Lets the user edit a profile of nickname, avatar, sex, birth year, height, weight and daily step
 * goal, and hands the edited account to AccountInfoPresenter to save. The presenter supplies the
 * stored UserAccountEntity, the picker data and the numeric bases, and calls back through
 * AccountInfoView to show the avatar, open the crop screen, update a field label, report errors
 * and finish. The avatar goes through permission check, camera or gallery, cropping and then save.
 * Field values live in the on-screen labels until save, when they are parsed back into the entity.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.intents.CropIntentBuilder;
import com.yf.smart.weloopx.core.storage.AccountStore;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.AttributePopupWindow;
import com.yf.smart.weloopx.module.base.widget.AvatarPopupWindow;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.goal.widget.chatview.CircularImageView;
import com.yf.smart.weloopx.module.login.dialog.SyncProgressDialog;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoPresenter;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoView;
import com.yf.smart.weloopx.module.login.widget.CustomEditText;
import com.yf.smart.weloopx.module.personal.entity.AccountInfoField;
import com.yf.smart.weloopx.util.FileUriUtils;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EditAccountInfoActivity extends BaseActivity implements View.OnClickListener, SyncProgressDialog.SyncCallback, AccountInfoView {
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvRight)
    AlphaTextView saveButton;
    @ViewInject(R.id.llHeadPic)
    View headPicLayout;
    @ViewInject(R.id.btnHeadPic)
    CircularImageView headPicView;
    @ViewInject(R.id.nick_name)
    View nickNameLayout;
    @ViewInject(R.id.sex)
    View sexLayout;
    @ViewInject(R.id.birth)
    View birthLayout;
    @ViewInject(R.id.height)
    View heightLayout;
    @ViewInject(R.id.weight)
    View weightLayout;
    @ViewInject(R.id.goal)
    View goalLayout;
    /**
     * Created in initData but not read anywhere in this class.
     */
    AccountStore localStore;
    private TextView sexValue;
    private TextView birthValue;
    private TextView heightValue;
    private TextView weightValue;
    private TextView goalValue;
    private CustomEditText nickNameEdit;
    private ImageView nickNameIcon;
    private AvatarPopupWindow avatarPopup;
    private AttributePopupWindow sexPicker;
    private AttributePopupWindow birthPicker;
    private AttributePopupWindow heightPicker;
    private AttributePopupWindow weightPicker;
    private AttributePopupWindow goalPicker;
    /**
     * Holds the five attribute pickers in one array so that initViews can set the same
     * input-method and soft-input modes on each of them in a single loop.
     */
    private AttributePopupWindow[] pickers;
    /**
     * Every popup is shown at the bottom centre of the window's decor view, so the position does
     * not depend on which row was tapped.
     */
    private View pickerAnchor;

    public final String TAG = "EditAccountInfoActivity";
    // Presenter
    private AccountInfoPresenter presenter;
    // Model
    private UserAccountEntity accountInfo;

    /**
     * Passed as a group to PermissionActivity.request, so the camera and gallery paths both go on
     * only when all three permissions are granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,};

    private TextWatcher nickNameWatcher;

    /**
     * Target file for the camera's EXTRA_OUTPUT. It is rebuilt from tempPhotoPath after the camera
     * or gallery returns, and the presenter can replace it through setPhotoFile.
     */
    private File photoFile;
    /**
     * Set once in initData to temp.jpg inside the app's external cache directory. The empty
     * default only holds until onCreate runs.
     */
    private String tempPhotoPath = "";
    /**
     * Turns true only when the crop screen returns a non-empty "path" extra. saveAccountInfo
     * attaches a new avatar only when this flag is set.
     */
    private boolean photoCropped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayout(R.layout.activity_edit_account_info);

        x.view().inject(this);
        initData();
        initViews();
    }

    /**
     * The presenter has to be created and initialised before the photo file and the account are
     * loaded, because both come from it. accountInfo must also be non-null before initViews, which
     * reads it to seed the pickers.
     */
    private void initData() {
        presenter = new AccountInfoPresenter(this, this);
        presenter.init();
        AppManager.getInstance().register(this);
        localStore = new AccountStore();
        // getExternalCacheDir can return null when external storage is unavailable, which would
        // make getPath throw at this point.
        tempPhotoPath = getExternalCacheDir().getPath() + File.separator + "temp.jpg";

        photoFile = presenter.createPhotoFile(tempPhotoPath);
        accountInfo = presenter.loadAccountInfo(false);
    }

    /**
     * Binds each attribute row's shared name and value views, wires the click handlers, builds the
     * pickers from the loaded account and then fills in the labels.
     */
    private void initViews() {
        setLoadingTip("");

        headPicLayout.setOnClickListener(this);

        // The decor view serves as the anchor for every popup, which keeps them tied to the whole
        // window.
        pickerAnchor = getWindow().getDecorView();

        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.setting_info);

        TextView textView = (TextView) sexLayout.findViewById(R.id.attribute_name);
        textView.setText(getString(R.string.sex));
        sexValue = (TextView) sexLayout.findViewById(R.id.attribute_value);
        sexLayout.setOnClickListener(this);

        textView = (TextView) birthLayout.findViewById(R.id.attribute_name);
        textView.setText(getString(R.string.birth));
        birthValue = (TextView) birthLayout.findViewById(R.id.attribute_value);
        birthLayout.setOnClickListener(this);

        textView = (TextView) heightLayout.findViewById(R.id.attribute_name);
        textView.setText(getString(R.string.height_without_unit));
        heightValue = (TextView) heightLayout.findViewById(R.id.attribute_value);
        heightLayout.setOnClickListener(this);

        textView = (TextView) weightLayout.findViewById(R.id.attribute_name);
        textView.setText(getString(R.string.weight_without_unit));
        weightValue = (TextView) weightLayout.findViewById(R.id.attribute_value);
        weightLayout.setOnClickListener(this);

        textView = (TextView) goalLayout.findViewById(R.id.attribute_name);
        textView.setText(getString(R.string.daily_goal));
        goalValue = (TextView) goalLayout.findViewById(R.id.attribute_value);
        goalLayout.setOnClickListener(this);

        this.nickNameEdit = (CustomEditText) this.nickNameLayout.findViewById(R.id.attribute_value);
        this.nickNameEdit.attach(this);
        nickNameIcon = (ImageView) findViewById(R.id.ivNickName);
        // The pencil icon beside the nickname is hidden while an IME composition is in progress
        // and shown again once it ends.
        nickNameEdit.setOnFinishComposingListener(new CustomEditText.OnFinishComposingListener() {
            @Override
            public void onFinishComposing() {
                nickNameIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartComposing() {
                nickNameIcon.setVisibility(View.INVISIBLE);
            }
        });
        // Tapping anywhere on the nickname row focuses the edit field and toggles the soft
        // keyboard.
        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) nickNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        initNickNameWatcher();
        nickNameEdit.addTextChangedListener(nickNameWatcher);
        // An InputFilter that returns null keeps the incoming text as it is. This filter therefore
        // accepts everything and replaces any filters set before it.
        nickNameEdit.setFilters(new InputFilter[]{new NullInputFilter()});

        initTopBar();

        avatarPopup = new AvatarPopupWindow(this, pickerClickListener);
        // Every picker starts at the stored value and reports each change through onFieldChanged,
        // because this activity is passed in as its listener.
        sexPicker = new AttributePopupWindow(this, pickerClickListener, accountInfo.getSex(), AccountInfoField.SEX, this, presenter.getPickerData());
        // The stored birthday is a string, and parseInt throws if it is not a plain integer.
        birthPicker = new AttributePopupWindow(this, pickerClickListener, Integer.parseInt(accountInfo.getBirthday()), AccountInfoField.BIRTH, this, presenter.getPickerData());
        heightPicker = new AttributePopupWindow(this, pickerClickListener, accountInfo.getStature(), AccountInfoField.HEIGHT, this, presenter.getPickerData());
        weightPicker = new AttributePopupWindow(this, pickerClickListener, accountInfo.getWeight(), AccountInfoField.WEIGHT, this, presenter.getPickerData());
        goalPicker = new AttributePopupWindow(this, pickerClickListener, accountInfo.getStepValue(), AccountInfoField.GOAL, this, presenter.getPickerData());
        pickers = new AttributePopupWindow[]{sexPicker, birthPicker, heightPicker, weightPicker, goalPicker};
        for (AttributePopupWindow picker : pickers) {
            picker.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            picker.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // 显示用户信息
        showUserInfo();
    }

    /**
     * Caps the nickname at 14 width units after each edit. A character for which
     * presenter.isDoubleByteString is true counts as 2 units, and any other character counts as 1.
     */
    private void initNickNameWatcher() {
        nickNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String strEdit = s.toString();
                // The listener is removed before any setText call so that trimming the text does
                // not call this method again. It is added back at the end.
                nickNameEdit.removeTextChangedListener(this);

                int curEditLength = 0;
                int iDouByteNum = 0;
                int doubleByteCharCount = 0;
                // Example: seven characters that each count 2 units bring the total to 14 on the
                // seventh character, so the text is cut to those seven. With 13 single-unit
                // characters followed by a 2-unit one, the total becomes 15, so the last character
                // is dropped and 13 are kept.
                int maxSum = 14;

                /*
                 * 单字符是拉丁字符则单字符数加1,假如是双字符则单字符数加2
                 */
                for (int i = 0; i < s.length(); i++) {
                    String tmpString = String.valueOf(strEdit.charAt(i));
                    boolean isDouByte = presenter.isDoubleByteChar(strEdit.charAt(i));
                    curEditLength++;

                    // 是双字节
                    if (presenter.isDoubleByteString(tmpString)) {
                        iDouByteNum += 2;
                    } else {
                        if (isDouByte) {
                            doubleByteCharCount++;
                        }
                        iDouByteNum++;
                    }

                    // This branch fires on a character for which isDoubleByteChar is true once the
                    // count passes 13, and only when an odd number of such characters were counted
                    // as single units. The current character is then cut off.
                    if (isDouByte && iDouByteNum > (maxSum - 1) && doubleByteCharCount % 2 == 1) {

                        String tempStr = strEdit.substring(0, curEditLength - 1);
                        nickNameEdit.setText(tempStr);
                        nickNameEdit.setSelection(tempStr.length());
                        break;
                    } else if (iDouByteNum >= maxSum) {
                        // If the count lands exactly on 14, the current character is kept. If it
                        // overshoots to 15, that character is dropped.
                        String tempStr = strEdit.substring(0, iDouByteNum > maxSum ? curEditLength - 1 : curEditLength);
                        nickNameEdit.setText(tempStr);
                        nickNameEdit.setSelection(tempStr.length());
                        break;
                    }
                }

                // The listener is re-attached both on the normal path and after a break, so later
                // edits are checked as well.
                nickNameEdit.addTextChangedListener(nickNameWatcher);
            }
        };
    }

    private void initTopBar() {
        saveButton.setText(R.string.account_info_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setOnClickListener(this);
    }

    /**
     * Fills the form from accountInfo. The avatar loads asynchronously, while the text labels are
     * filled at once.
     */
    private void showUserInfo() {
        if (!TextUtils.isEmpty(accountInfo.getHeadPicAddress())) {
            headPicView.setBackgroundDrawable(null);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setUseMemCache(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)

                    .setLoadingDrawableId(R.drawable.default_head)
                    .setFailureDrawableId(R.drawable.default_head)
                    .build();
            // On success the drawable is cast to BitmapDrawable and passed to the presenter as the
            // cached head picture. The default head image appears while loading and after a
            // failure.
            x.image().bind(headPicView, accountInfo.getHeadPicAddress(), imageOptions, new Callback.CommonCallback<Drawable>() {

                @Override
                public void onSuccess(final Drawable result) {
                    Logger.trace(TAG, "initUserInfo, bind onSuccess, result = " + result);
                    BitmapDrawable toCache = (BitmapDrawable) result;
                    presenter.setHeadPic(toCache);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Logger.trace(TAG, "initUserInfo, onError, ex = " + ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Logger.trace(TAG, "initUserInfo, onCancelled, cex = " + cex);
                }

                @Override
                public void onFinished() {
                    Logger.info(TAG, "initUserInfo, onFinished");
                }
            });
        }

        if (!TextUtils.isEmpty(accountInfo.getNickname())) {
            nickNameEdit.setText(accountInfo.getNickname());
            nickNameEdit.setSelection(nickNameEdit.getText().length());
        }

        // Both branches pick the label the same way: 0 shows male and any other value shows
        // female.
        if (presenter.isMale()) {
            if (accountInfo.getSex() == 0) {
                sexValue.setText(getString(R.string.male));
            } else {
                sexValue.setText(getString(R.string.female));
            }
        } else {
            if (accountInfo.getSex() == 0) {
                sexValue.setText(getString(R.string.male));
            } else {
                sexValue.setText(getString(R.string.female));
            }
        }

        // Every label is written as the number followed by its unit string. saveAccountInfo
        // depends on this format when it strips the unit to parse the number.
        birthValue.setText(accountInfo.getBirthday() + "");
        heightValue.setText(accountInfo.getStature() + getString(R.string.height_unit));
        weightValue.setText(accountInfo.getWeight() + getString(R.string.weight_unit));
        goalValue.setText(accountInfo.getStepValue() + getString(R.string.step_unit));
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own popup. The avatar popup's buttons go to pickerClickListener
        // instead of this method.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvRight:
                saveAccountInfo();
                break;
            case R.id.llHeadPic:
                avatarPopup.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.sex:
                sexPicker.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.birth:
                birthPicker.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.height:
                heightPicker.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.weight:
                weightPicker.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.goal:
                goalPicker.showAtLocation(pickerAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any cancelled or failed result is logged and ignored, so an earlier avatar choice or
        // crop remains in effect.
        if (resultCode != RESULT_OK) {
            Logger.error(TAG, "onActivityResult, resultCode = " + resultCode);
            return;
        }

        // The request codes are 1 for the camera (takePhoto), 2 for the gallery (pickFromGallery)
        // and 3 for the crop screen (openCrop).
        switch (requestCode) {
            case 0:
                break;
            // The camera wrote its image to tempPhotoPath through EXTRA_OUTPUT, so that file is
            // passed to the presenter for cropping.
            case 1:
                photoFile = new File(tempPhotoPath);
                presenter.cropUri(Uri.fromFile(photoFile), getContentResolver());
                break;
            // A gallery pick supplies a content URI, which goes directly to the presenter for
            // cropping. A result without data is skipped.
            case 2:
                if (data == null || data.getData() == null) {
                    break;
                }
                photoFile = new File(tempPhotoPath);
                presenter.cropUri(data.getData(), getContentResolver());
                break;
            // ImageCropActivity sends back the saved path in the "path" extra. If it is empty,
            // photoCropped stays false and the old avatar is kept.
            case 3:
                if (data == null || TextUtils.isEmpty(data.getStringExtra("path"))) {
                    break;
                }
                photoCropped = true;
                presenter.onCropResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * The source value chooses the follow-up action: 0 for the camera and 1 for the gallery. Any
     * exception thrown while launching is turned into a toast.
     */
    private void requestPhotoPermissions(String[] permissions, final int source) {
        // Reminds user to open camera permission if needed
        PermissionActivity.request(getApplication(), permissions, getString(R.string.require_camera_permission),
                new String[]{getString(R.string.require_camera_permission_tips)}, new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(@NonNull String[] permissions, @NonNull final int[] results) {
                        // The permission result is moved onto the UI thread before any activity is
                        // started or any toast is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionActivity.isAllGranted(results)) {
                                    try {
                                        if (source == 0) {
                                            takePhoto();
                                        } else if (source == 1) {
                                            pickFromGallery();
                                        }
                                    } catch (Exception e) {
                                        showToastRes(R.string.require_permission_tips_comment);
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToastRes(R.string.no_camera_permission);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 拍照获取图片
     */
    public void takePhoto() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileUriUtils supplies the URI the camera writes to. photoFile must already be set, which
        // initData does.
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUri(this, photoFile));
        startActivityForResult(mIntent, 1);
        if (avatarPopup != null)
            avatarPopup.dismiss();
    }

    /**
     * 从相册选择图片
     */
    public void pickFromGallery() {
        // Request code 2 leads to the gallery branch of onActivityResult.
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(mIntent, 2);
        if (avatarPopup != null)
            avatarPopup.dismiss();
    }

    private class NullInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return null;
        }
    }

    /**
     * Handles the avatar popup's two buttons. Both ask for the same permission set before the
     * chosen source is opened.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_takePhone:
                    requestPhotoPermissions(permissions, 0);
                    break;
                case R.id.btn_selectPhoto:
                    requestPhotoPermissions(permissions, 1);
                    break;
            }
        }
    };

    @Override
    public void showHeadPic(Bitmap headPic) {
        if (headPicView == null) {
            return;
        }
        // The background is cleared so that the placeholder set in the layout does not show behind
        // the new image.
        headPicView.setBackground(null);
        headPicView.setImageBitmap(headPic);
    }

    @Override
    public void openCrop(String url) {
        // Request code 3 is the one onActivityResult handles as the crop result.
        startActivityForResult(CropIntentBuilder.createIntent(this, url), 3);
    }

    @Override
    public void onFieldChanged(int value, AccountInfoField field) {
        switch (field) {
            case SEX:
                sexValue.setText(getString(value == 0 ? R.string.male:R.string.female));
                break;
            case BIRTH:
                // The year is the presenter's birth base plus the offset. For example, a base of
                // 1900 with a value of 90 shows 1990.
                birthValue.setText((presenter.getBirthBase() + value) + "");
                break;
            case HEIGHT:
                heightValue.setText((value + presenter.getHeightBase()) + getString(R.string.height_unit));
                break;
            case WEIGHT:
                weightValue.setText((value + presenter.getWeightBase()) + getString(R.string.weight_unit));
                break;
            case GOAL:
                // Goals go up in steps of 1000 starting at 1000: index 0 shows 1000 and index 9
                // shows 10000.
                goalValue.setText(((value + 1) * 1000) + getString(R.string.step_unit));
                break;
        }
    }

    @Override
    public void onLoadingFinished() {
        dismissLoading();
    }

    @Override
    public void onExitRequested() {
        checkSyncBeforeExit();
    }

    @Override
    public void onError(String tip) {
        setLoadingTip(tip);
        // The error text is stored as the loading tip before the dialog tagged with TAG is shown.
        UiUtils.showDialogByTag(loadingTip, getSupportFragmentManager(), TAG);
    }

    @Override
    public void onToast(String tip) {
        showToastText(tip);
    }

    @Override
    public void setPhotoFile(File file) {
        photoFile = file;
    }

    private void saveAccountInfo() {
        // A nickname that is empty or equal to the "unnamed" placeholder is rejected before
        // anything is parsed.
        if (getString(R.string.unnamed).equals(nickNameEdit.getText().toString()) || TextUtils.isEmpty(nickNameEdit.getText())) {
            showErrorDialog("", getString(R.string.nickname_null));
            return;
        }

        // A nickname made only of whitespace gets its own message. This check runs after the empty
        // check, so the messages do not overlap.
        if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim())) {
            showErrorDialog("", getString(R.string.nickname_all_empty));
            return;
        }

        // Any field that still shows the "unset" label stops the save.
        if (getString(R.string.unset).equals(sexValue.getText()) || getString(R.string.unset).equals(birthValue.getText()) ||
                getString(R.string.unset).equals(heightValue.getText()) ||
                getString(R.string.unset).equals(weightValue.getText()) || getString(R.string.unset).equals(goalValue.getText())) {
            showErrorDialog("", getString(R.string.account_info_not_complete));
            return;
        }

        // The account is reloaded fresh from the presenter, so fields not shown on this screen
        // keep their stored values. The edited fields are then written over them.
        accountInfo = presenter.loadAccountInfo(false);
        accountInfo.setNickname(nickNameEdit.getText().toString().trim());

        // The sex is saved as 0 only when the label equals the male string, and as 1 otherwise.
        accountInfo.setSex(sexValue.getText().equals(getString(R.string.male)) ? 0 : 1);
        accountInfo.setBirthday(birthValue.getText().toString());
        // The unit is removed from the label text and the rest is parsed. For example, "170"
        // followed by the height unit becomes 170.
        accountInfo.setStature(Integer.parseInt(heightValue.getText().toString().replace(getString(R.string.height_unit), "")));
        accountInfo.setWeight(Integer.parseInt(weightValue.getText().toString().replace(getString(R.string.weight_unit), "")));
        accountInfo.setStepValue(Integer.parseInt(goalValue.getText().toString().replace(getString(R.string.step_unit), "")));

        // The head picture is attached only after a completed crop when photoFile holds data.
        // Otherwise the stored picture is kept.
        if (photoCropped && (photoFile != null && photoFile.exists() && photoFile.length() > 0)) {
            Logger.debug(TAG, "photoFile length = " + photoFile.length());
            accountInfo.setHeadPic(photoFile.getAbsolutePath());
            presenter.saveAccountInfo(accountInfo);
        } else {
            presenter.saveAccountInfo(accountInfo);
        }
    }

    @Override
    protected void onDestroy() {
        if (nickNameEdit != null) {
            nickNameEdit.detach();
        }

        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    /**
     * Runs when the presenter asks to exit. When a device is connected the sync dialog may take
     * over, and otherwise a sync starts straight away.
     */
    private void checkSyncBeforeExit() {
        if (BleDeviceManager.getInstance().getDevice().isConnected()) {
            // If showIfNeeded decides no dialog is needed, the sync starts here so that it is
            // still triggered.
            boolean shown = SyncProgressDialog.showIfNeeded(getSupportFragmentManager(), getString(R.string.synchronizing_to_device));
            if (!shown) {
                syncData();
            }
        } else {
            syncData();
        }
    }

    @Override
    public void onStatus(String message, int statusCode) {
    }

    @Override
    public void onFileStatus(String s, File file) {

    }

    private void syncData() {
        AppManager.getInstance().startSync();
    }

    @Override
    public void onSaveSuccess(int ret) {
        finish();
    }

    private void showErrorDialog(String title, String message) {
        String btnText = getString(R.string.ok);
        // When the message matches the text for error code 1013, the button reads "back to login"
        // instead of OK.
        if (message.equals(NetworkUtils.getErrorCodeText(this, 1013, ""))) {
            btnText = getString(R.string.back_login);
        }
        ConfirmFragment.showConfirmWithRightText(getSupportFragmentManager(), title, message, btnText, false);
    }
}
