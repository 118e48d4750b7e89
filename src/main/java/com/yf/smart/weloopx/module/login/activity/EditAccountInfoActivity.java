/*
 * Lets the user fill in or edit the account profile: head picture, nickname, sex, birth year,
 * height, weight and daily step goal. onCreate builds the presenter first, then initData loads the
 * account and clears old temp photos, and initViews wires the rows, builds the pickers and fills
 * them through bindData. The text shown in the value rows, unit suffixes included, is the shared
 * state: picker callbacks write it, updateRightButton reads it, and saveAccountInfo parses it back
 * into the entity it hands to the presenter. Head pictures come back through onActivityResult,
 * with request code 1 for the camera, 2 for the gallery and 3 for the crop page.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.helper.SessionHelper;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.log.AppLog;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.util.BitmapHelper;
import com.yf.smart.weloopx.module.base.dialog.DialogHelper;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.HeadPicPopupWindow;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.base.widget.PickerPopupWindow;
import com.yf.smart.weloopx.module.goal.widget.chatview.CircularImageView;
import com.yf.smart.weloopx.module.login.dialog.SyncDialog;
import com.yf.smart.weloopx.module.login.presenter.EditAccountPresenter;
import com.yf.smart.weloopx.module.login.presenter.EditAccountView;

import java.io.File;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the presenter's view, as the click listener for its own rows and title bar, and as the
 * picker callback target, since it is passed as the last argument of every PickerPopupWindow.
 */
public class EditAccountInfoActivity extends BaseActivity implements View.OnClickListener, SyncDialog.Callback, EditAccountView {

    /**
     * The class name, used as the log tag and as the fragment tag of the loading dialog.
     */
    public final String tag = getClass().getName();

    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;

    @ViewInject(R.id.tvRight)
    AlphaTextView rightButton;

    @ViewInject(R.id.btnHeadPic)
    CircularImageView headPicView;

    @ViewInject(R.id.nick_name)
    View nickNameRow;

    @ViewInject(R.id.sex)
    View sexRow;

    @ViewInject(R.id.birth)
    View birthRow;

    @ViewInject(R.id.height)
    View heightRow;

    @ViewInject(R.id.weight)
    View weightRow;

    @ViewInject(R.id.goal)
    View goalRow;

    /**
     * These labels hold the only record of the chosen values until saveAccountInfo parses them, so
     * their text format has to match what it strips and parses.
     */
    private TextView sexValue, birthValue, heightValue, weightValue, goalValue;
    EditText nickNameEdit;

    private HeadPicPopupWindow headPicPopup;

    BitmapHelper bitmapHelper;

    private PickerPopupWindow[] pickers;
    private PickerPopupWindow sexPicker, birthPicker, heightPicker, weightPicker, stepPicker;

    /**
     * Requested before taking a photo and also before saving, so saving needs these permissions to
     * be granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * The camera writes its output to this file, and saveAccountInfo attaches this same file as
     * the head picture.
     */
    private File externalTempFile;
    private View rootView;
    private String externalTempPath = "";
    /**
     * Read from the "isRegister" intent extra and true when the extra is missing. It decides
     * whether rows start as unset, whether the back button shows and where finishing leads.
     */
    private boolean isRegister = true;
    /**
     * Set only when a crop result arrives. Together with presenter.isHeadPicLoaded() it decides
     * whether a head picture file goes into the saved account.
     */
    private boolean cropped = false;
    private File internalTempFile;
    private String internalTempPath = "";
    private boolean cropRequested = false;

    private EditAccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentLayout(R.layout.activity_edit_account_info);
        x.view().inject(this);
        // The presenter must exist before initData, because initData asks it for the account.
        // initData must run before initViews, which reads userAccount and isRegister.
        presenter = new EditAccountPresenter(this, this);
        initData();
        initViews();

    }

    private void initData() {
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        AppManager.getInstance().addActivity(this);// 添加Activity到堆栈
        bitmapHelper = new BitmapHelper();
        // Deleted at startup together with the external temp file.
        internalTempPath = getFilesDir().getPath() + "/temp.jpg";
        internalTempFile = new File(internalTempPath);
        if (internalTempFile.exists()) {
            internalTempFile.delete();
        }
        // Deleted so that a photo left over from an earlier session is not read as a new capture
        // or attached on save.
        externalTempPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
        externalTempFile = new File(externalTempPath);
        if (externalTempFile.exists()) {
            externalTempFile.delete();
        }

        // The same flag selects which account the presenter returns; saveAccountInfo later asks
        // again with false.
        userAccount = presenter.getUserAccount(isRegister);
    }

    private void initViews() {
        createLoadingDialog("");
        headPicView.setOnClickListener(this);  // 创建头像触发按钮
        // The window's decor view is used only as the anchor passed to showAtLocation.
        rootView = getWindow().getDecorView();
        TextView textTitle = (TextView) findViewById(R.id.tvTitle);
        textTitle.setText(R.string.setting_info);
        ((TextView) sexRow.findViewById(R.id.attribute_name)).setText(getString(R.string.sex) + ":");
        sexValue = (TextView) sexRow.findViewById(R.id.attribute_value);
        sexRow.setOnClickListener(this);
        ((TextView) birthRow.findViewById(R.id.attribute_name)).setText(getString(R.string.birth) + ":");
        birthValue = (TextView) birthRow.findViewById(R.id.attribute_value);
        birthRow.setOnClickListener(this);
        ((TextView) heightRow.findViewById(R.id.attribute_name)).setText(getString(R.string.height_without_unit) + ":");
        heightValue = (TextView) heightRow.findViewById(R.id.attribute_value);
        heightRow.setOnClickListener(this);
        ((TextView) weightRow.findViewById(R.id.attribute_name)).setText(getString(R.string.weight_without_unit) + ":");
        weightValue = (TextView) weightRow.findViewById(R.id.attribute_value);
        weightRow.setOnClickListener(this);

        ((TextView) goalRow.findViewById(R.id.attribute_name)).setText(getString(R.string.goals) + ":");
        goalValue = (TextView) goalRow.findViewById(R.id.attribute_value);
        goalRow.setOnClickListener(this);

        nickNameEdit = (EditText) nickNameRow.findViewById(R.id.attribute_value);
        // A tap anywhere on the nickname row moves focus into its edit field and shows the input
        // hint.
        nickNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.requestFocus();
                nickNameEdit.findFocus();
                nickNameEdit.setHint(R.string.input_nickname);
            }
        });

        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.debug(tag, "before text change" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The right button becomes "finish" and clickable only when none of the five rows
                // still shows the unset text. This is re-evaluated when the nickname text or a
                // picker value changes.
                updateRightButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initTitleBar();

        // clickListener is a field initializer, so it is already set when the activity is
        // constructed and is not null here.
        headPicPopup = new HeadPicPopupWindow(this, clickListener);

        // picker types: 0 sex, 1 birth, 2 height, 3 weight, 4 step goal
        sexPicker = new PickerPopupWindow(this, clickListener, userAccount.getSex(), 0, this);
        // The stored birthday must be a decimal integer string; otherwise Integer.parseInt throws
        // and view setup stops here.
        birthPicker = new PickerPopupWindow(this, clickListener, Integer.parseInt(userAccount.getBirthday()), 1, this);
        heightPicker = new PickerPopupWindow(this, clickListener, userAccount.getStature(), 2, this);
        weightPicker = new PickerPopupWindow(this, clickListener, userAccount.getWeight(), 3, this);
        stepPicker = new PickerPopupWindow(this, clickListener, userAccount.getStepValue(), 4, this);
        pickers = new PickerPopupWindow[]{sexPicker, birthPicker, heightPicker, weightPicker, stepPicker};

        // Lets each picker window take the soft keyboard and resize around it.
        for (PickerPopupWindow picker : pickers) {
            picker.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            picker.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Called last because it writes into the value views and the edit field obtained above.
        bindData();

    }

    private void initTitleBar() {
        rightButton.setText(R.string.finish);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        // In register mode the back button is INVISIBLE, not GONE, so it keeps its layout space
        // while giving no way back.
        if (isRegister) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.back);
            backButton.setOnClickListener(this);
        }
    }

    private void bindData() {
        // The head picture is shown only when the account has an address. The presenter is also
        // asked to load it, which affects isHeadPicLoaded on save.
        if (!TextUtils.isEmpty(userAccount.getHeadPicAddress())) {
            headPicView.setBackgroundDrawable(null);
            x.image().bind(headPicView, userAccount.getHeadPicAddress());
            presenter.loadHeadPic(userAccount.getHeadPicAddress());
        }

        if (!TextUtils.isEmpty(userAccount.getNickname())) {
            nickNameEdit.setText(String.valueOf(userAccount.getNickname()));
            nickNameEdit.setSelection(nickNameEdit.getText().length());
        }

        // Sex code 0 is shown as male and any other code as female. In register mode it shows as
        // unset unless the presenter reports that sex is already set.
        if (presenter.isSexSet()) {
            sexValue.setText(userAccount.getSex() == 0 ? getString(R.string.male) : getString(R.string.female));
        } else {
            sexValue.setText(isRegister ? getString(R.string.unset) : userAccount.getSex() == 0 ? getString(R.string.male) : getString(R.string.female));
        }

        // In register mode these rows show unset even though the pickers were seeded with the
        // account's values, so the user must pick each one before the right button enables.
        birthValue.setText(isRegister ? getString(R.string.unset) : String.valueOf(userAccount.getBirthday()));
        heightValue.setText(isRegister ? getString(R.string.unset) : String.valueOf(userAccount.getStature()) + getString(R.string.height_unit));
        weightValue.setText(isRegister ? getString(R.string.unset) : String.valueOf(userAccount.getWeight()) + getString(R.string.weight_unit));
        goalValue.setText(isRegister ? getString(R.string.unset) : String.valueOf(userAccount.getStepValue()) + getString(R.string.step_unit));
    }

    private UserAccountEntity userAccount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeadPic:
                // Every popup is anchored to the decor view at the bottom centre of the screen.
                headPicPopup.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.sex:
                sexPicker.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.birth:
                birthPicker.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.height:
                heightPicker.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.weight:
                weightPicker.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.goal:
                stepPicker.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btnLeft:
                this.finish();
                break;
            case R.id.tvRight:
                // Saving goes through the permission request with code 2 and happens only in its
                // granted callback.
                checkPermissions(permissions, 2); //保存
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are only logged, so cancelling leaves cropped and the temp
        // files as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照获取图片
                case 1:
                    // The camera was told to write to externalTempPath through the "output" extra,
                    // so the image is read from that file and not from the intent's data.
                    externalTempFile = new File(externalTempPath);
                    presenter.handlePickedImage(Uri.fromFile(externalTempFile), getContentResolver());
                    break;
                // 从相册选择获取图片
                case 2:
                    // Only a result that carries a content Uri is passed on to the presenter.
                    if (data != null && data.getData() != null) {
                        if (!"".equals(data)) {
                            Uri uri = data.getData();
                            presenter.handlePickedImage(uri, getContentResolver());
                        }
                    }
                    break;
                // 获取系统截的图片
                case 3:
                    if (data != null) {
                        if (!"".equals(data)) {
                            // A crop result marks the picture as cropped, which makes
                            // saveAccountInfo attach externalTempFile.
                            cropRequested = false;
                            cropped = true;
                            presenter.handleCropResult(data);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            AppLog.e(tag, "onActivityResult, resultCode = " + resultCode);
        }
    }

    private void checkPermissions(final String[] permissions, final int requestCode) {
        // The request code selects the action once permission is granted: 1 takes a photo and 2
        // saves. The shown callback handles only the granted case.
        PermissionActivity.request(this.getApplication(), permissions, this.getString(R.string.require_camera_permission), new String[]{this.getString(R.string.require_camera_permission_tips)}, new PermissionActivity.Callback() {
            public void onPermissionsGranted() {
                if (requestCode == 1) {
                    takePhoto();
                } else if (requestCode == 2) {
                    saveAccountInfo();
                }
            }
        });
    }

    public void takePhoto() {
        // The result comes back to onActivityResult under request code 1.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        //用下面这行代码，intent.getData()为null
        intent.putExtra("output", Uri.fromFile(externalTempFile));
        startActivityForResult(intent, 1);
        if (headPicPopup != null) {
            headPicPopup.dismiss();
        }
    }

    public void pickFromGallery() {
        // Lets the user pick any image from external media. The result arrives under request code
        // 2 with the chosen Uri in getData().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
        if (headPicPopup != null) {
            headPicPopup.dismiss();
        }
    }

    @Override
    public void setHeadPicture(Bitmap bitmap) {
        // The bitmap passes through bitmapHelper.transform before display, and the background is
        // cleared so that it does not show behind the picture.
        if (headPicView != null) {
            headPicView.setBackgroundDrawable(null);
            headPicView.setImageBitmap(bitmapHelper.transform(bitmap));
        }
    }

    @Override
    public void openPage(String action) {
        // Whatever page the action names is started under request code 3, so onActivityResult
        // treats its result as a crop result.
        Intent intent = SessionHelper.buildIntent(this, action);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onPickerValueChanged(int value, int pickerType) {
        // value is the picker index, offset from the lowest selectable value
        switch (pickerType) {
            case 0:
                sexValue.setText(value == 0 ? this.getString(R.string.male) : this.getString(R.string.female));
                break;
            case 1:
                // Worked examples: a birth index of 74 shows 1990, a height index of 110 shows 170
                // plus the unit, a weight index of 50 shows 70 plus the unit, and a step index of
                // 9 shows (9 + 1) * 1000 = 10000 plus the unit.
                birthValue.setText(String.valueOf(value + 1916));
                break;
            case 2:
                heightValue.setText(String.valueOf(value + 60) + getString(R.string.height_unit));
                break;
            case 3:
                weightValue.setText(String.valueOf(value + 20) + getString(R.string.weight_unit));
                break;
            case 4:
                goalValue.setText(String.valueOf((value + 1) * 1000) + getString(R.string.step_unit));
                break;
        }
        updateRightButton();
    }

    private void updateRightButton() {
        // The button is enabled only when none of the five value labels still equals the unset
        // string. The nickname is not part of this test; saveAccountInfo checks it.
        if (!(getString(R.string.unset).equals(sexValue.getText()) ||
                getString(R.string.unset).equals(birthValue.getText()) ||
                getString(R.string.unset).equals(heightValue.getText()) ||
                getString(R.string.unset).equals(weightValue.getText()) ||
                getString(R.string.unset).equals(goalValue.getText()))) {
            rightButton.setText(R.string.finish);
            rightButton.setTextColor(getResources().getColor(R.color.white));

            rightButton.setClickable(true);
        } else {
            rightButton.setText(R.string.next);
            rightButton.setTextColor(getResources().getColor(R.color.guide_text_color_normal));
            // With clickable off, taps on the right button are ignored, so onClick never reaches
            // the save path while any row is unset.
            rightButton.setClickable(false);
        }
    }

    @Override
    public void onDeviceSyncRequested() {
        // A sync request from the callback either shows the sync dialog or goes straight to
        // completing.
        syncDeviceOrContinue();
    }


    @Override
    public void onSaveComplete() {
        // Only hides the loading dialog; what happens next comes through the presenter's other
        // callbacks.
        dismissLoadingDialog();
    }

    @Override
    public void showLoading(String msg) {
        // The loading dialog is rebuilt with the new message before it is shown, using this
        // activity's tag.
        super.createLoadingDialog(msg);
        LoadingDialog.show(loadingDialog, getFragmentManager(), tag);
    }

    @Override
    public void showMessage(String msg) {
        super.showToast(msg);
    }

    final void saveAccountInfo() {
        // The nickname is checked first: the default unnamed text or an empty field stops the save
        // before the other rows are looked at.
        if (getString(R.string.unnamed).equals(nickNameEdit.getText().toString())
                || TextUtils.isEmpty(nickNameEdit.getText())) {
            showDialog("", getString(R.string.nickname_null));
        } else if (getString(R.string.unset).equals(sexValue.getText())
                || getString(R.string.unset).equals(birthValue.getText())
                || getString(R.string.unset).equals(heightValue.getText())
                || getString(R.string.unset).equals(weightValue.getText())
                || getString(R.string.unset).equals(goalValue.getText())) {
            showDialog("", getString(R.string.account_info_not_complete));
        } else {
            // A fresh entity is taken from the presenter and every profile field is overwritten
            // from the displayed text.
            userAccount = presenter.getUserAccount(false);
            userAccount.setNickname(nickNameEdit.getText().toString().trim());
            // Sex is stored as 0 only when the label equals the male string; anything else becomes
            // 1.
            userAccount.setSex(sexValue.getText().equals(getString(R.string.male)) ? 0 : 1);
            userAccount.setBirthday(birthValue.getText().toString());
            // The unit suffix is removed before parsing, so "170" followed by the height unit
            // becomes 170. A label that still contains other text makes parseInt throw.
            userAccount.setStature(Integer.parseInt(heightValue.getText().toString().replace(getString(R.string.height_unit), "")));
            userAccount.setWeight(Integer.parseInt(weightValue.getText().toString().replace(getString(R.string.weight_unit), "")));
            userAccount.setStepValue(Integer.parseInt(goalValue.getText().toString().replace(getString(R.string.step_unit), "")));
            // The head picture file is attached only after a crop or after the presenter reports
            // that the existing picture has loaded.
            if (cropped || presenter.isHeadPicLoaded()) {
                userAccount.setHeadPic(externalTempFile);
            }
            Logger.debug(tag, "length= " + externalTempFile.length());
            presenter.saveUserAccount(userAccount, isRegister);
        }
    }

    private void syncDeviceOrContinue() {
        // When the device is connected the sync dialog is offered. If SyncDialog.show reports that
        // it did not take over, or the device is not connected, registration completes at once.
        if (DeviceManager.getInstance().getDevice().isConnected()) {
            boolean processed = SyncDialog.show(getFragmentManager(),
                    getString(R.string.synchronizing_to_device));
            if (!processed) {
                completeRegistration();
            }
        } else {
            completeRegistration();
        }
    }

    private void completeRegistration() {
        // Finishes every activity registered with AppManager, this one included since initData
        // added it. Only registration then opens MainActivity with the REGISTER_SUCCESS flag.
        AppManager.getInstance().finishAllActivities();
        if (isRegister) {
            Intent intent = new Intent(EditAccountInfoActivity.this, MainActivity.class);
            intent.putExtra("REGISTER_SUCCESS", true);
            startActivity(intent);
        }
    }


    @Override
    public void onFinishRequested(int errorCode) {
        // Registration leaves through completeRegistration, which clears the activity stack;
        // editing simply closes this screen.
        if (isRegister) {
            completeRegistration();
        } else {
            this.finish();
        }
    }


    /**
     * Shared by the head picture popup and all pickers. The camera path needs the permission grant
     * (code 1), while the gallery path starts directly.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_select_images_from_local:
                    checkPermissions(permissions, 1); // 照相
                    break;
                case R.id.dialog_btn_select_photo_from_album:
                    pickFromGallery(); // 从相册中获取
                    break;
                case R.id.dialog_btn_cancel:
                    headPicPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only if the whole string is one or more characters in the range U+4E00 to U+9FA5; an
     * empty string returns false because of the + quantifier.
     */
    public static boolean isChineseName(String name) {
        return name.matches("^[\u4e00-\u9fa5]+$");
    }

    private void showDialog(String title, String message) {
        String positiveName = getString(R.string.ok);

        // When the message equals the network error text for code 1013, the positive button reads
        // back_login instead of ok.
        if (message.equals(NetworkUtils.getErrorMessage(this, 1013))) {
            positiveName = getString(R.string.back_login);
        }
        DialogHelper.show(getFragmentManager(), title, message, positiveName, false);
    }

}
