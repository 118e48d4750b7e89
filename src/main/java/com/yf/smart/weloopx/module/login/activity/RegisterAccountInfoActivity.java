/*
 * Runs a six-page sign-up wizard in which a new user sets nickname and avatar, sex, birth year,
 * height, weight and daily step goal, and then saves them. Each page is a view inflated once and
 * shown in a ViewPager. Every edit is written both to the local userAccount copy and to the
 * AccountInfoPresenter, while the page-change listener moves the dot indicator, title and step
 * buttons and keeps pageIndex in step. Avatar capture goes popup, then permission request, then
 * camera (request 1) or gallery (request 2), then the cropper (request 3), whose result becomes
 * headFile. A global layout listener infers whether the soft keyboard is open, and taps made while
 * it is open are replayed after it is hidden.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.numberpicker.EditInfoWheelView;
import com.yf.numberpicker.OnWheelChangedListener;
import com.yf.numberpicker.WheelTextAdapter;
import com.yf.numberpicker.WheelView;
import com.yf.ruler.LinearCircle;
import com.yf.ruler.RulerView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.store.AccountStore;
import com.yf.smart.weloopx.intent.IntentFactory;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;
import com.yf.smart.weloopx.module.base.widget.AvatarPopupWindow;
import com.yf.smart.weloopx.module.base.widget.UiUtils;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoPresenter;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoView;
import com.yf.smart.weloopx.module.personal.entity.AccountInfoField;
import com.yf.smart.weloopx.util.FileUriUtils;
import com.yf.ui.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterAccountInfoActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, ConfirmFragment.ConfirmListener, AccountInfoView {

	/**
	 * Filled by x.view().inject in onCreate, so these stay null until then.
	 */
	@ViewInject(R.id.tv_account_info_title)			TextView 					titleText;
	@ViewInject(R.id.view_pager)					ViewPager					viewPager;
	@ViewInject(R.id.rl_last_step)					RelativeLayout				lastStepLayout;
	@ViewInject(R.id.rl_next_step)					RelativeLayout				nextStepLayout;

	/**
	 * One indicator per page, in page order; currentDot points at the one currently drawn as
	 * selected.
	 */
	@ViewInject(R.id.iv_dot_1)						ImageView					dot1;
	@ViewInject(R.id.iv_dot_2)						ImageView					dot2;
	@ViewInject(R.id.iv_dot_3)						ImageView					dot3;
	@ViewInject(R.id.iv_dot_4)						ImageView					dot4;
	@ViewInject(R.id.iv_dot_5)						ImageView					dot5;
	@ViewInject(R.id.iv_dot_6)						ImageView					dot6;

	@ViewInject(R.id.tv_edit_account_finish)		TextView					finishText;

	private LayoutInflater			inflater;
	private View					rootView;
	private InputMethodManager		inputMethodManager;
	private LinearLayout			dotLayout;

	private View					nameView;
	private AvatarPopupWindow		photoPopup;
	private ImageView				headImage;
	private EditText				nameEdit;
	private RelativeLayout			nameNextLayout;
	/**
	 * Kept in a field so afterTextChanged can detach and re-attach this same instance around its
	 * own setText calls.
	 */
	private TextWatcher 			nameWatcher;

	private View					sexView;
	private ImageView				manImage,womanImage;
	private TextView				manText,womanText;

	private View					birthView;
	private EditInfoWheelView		birthWheel;
	private WheelTextAdapter		birthAdapter;
	/**
	 * Position in the birth-year list, equal to the year minus presenter.getMinBirthYear().
	 */
	private int						 birthIndex;

	private View					heightView;
	private RulerView				heightRuler;
	private TextView				heightText;

	private View					weightView;
	private TextView				weightText;
	private LinearCircle			weightCircle;

	private View					goalView;
	private EditInfoWheelView		goalWheel;
	private WheelTextAdapter		goalAdapter;
	/**
	 * Wheel position for the step goal; the stored goal is (goalIndex + 1) * 1000.
	 */
	private int						goalIndex;

	private AccountPagerAdapter		pagerAdapter;
	private ImageView				currentDot;

	private final String TAG = "RegisterAccountInfoActivity";
	/**
	 * Capture target set by takePhoto and read back when request 1 returns.
	 */
	private File					cameraFile;
	private AccountInfoPresenter	presenter;

	/**
	 * Set only when the cropper returns a path; saveAccount attaches headFile if this or
	 * presenter.hasHeadPic() is true.
	 */
	private boolean 				photoChanged = false;
	private File 					headFile;

	/**
	 * Both the camera and the gallery path request this whole set, and either proceeds only if all
	 * are granted.
	 */
	private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

	/**
	 * 0 means nothing pending, 1 opens the photo popup, 2 advances a page; set by onClick and
	 * consumed by hideKeyboardAndResume.
	 */
	private static int				pendingAction = 0;

	private int 		screenHeight = 0,thirdHeight = 0;
	/**
	 * Changed only by onKeyboardShown and onKeyboardHidden, whose early returns make the
	 * visibility toggles run once per transition.
	 */
	private boolean 	keyboardOpen = false;

	private List<View>			pages 							=	null;

	/**
	 * Mirrors the ViewPager's current item; goNextStep and goPreviousStep change it first, and
	 * onPageSelected sets it again.
	 */
	private int pageIndex = 0;

	/**
	 * Working copy from presenter.getUserAccount(true); saveAccount copies its fields into a fresh
	 * entity at the end.
	 */
	private UserAccountEntity 	userAccount;
	private AccountStore 		accountStore;

	/**
	 * One file in the external cache dir, used both as the camera output and for the initial head
	 * file.
	 */
	private String 				tempPhotoPath = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Injection must come before initViews, which uses the injected views, and initData must
		// come before it because the views read presenter and userAccount.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_edit_account_info);
		x.view().inject(this);
		inflater = LayoutInflater.from(this);
		initData();
		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
		rootView.addOnLayoutChangeListener(this);
	}

	/**
	 * presenter is created first because createHeadFile and getUserAccount are called on it right
	 * after.
	 */
	private void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		presenter = new AccountInfoPresenter(this,this);
		accountStore = new AccountStore();
		tempPhotoPath = getExternalCacheDir().getPath() + File.separator + "temp.jpg";
		headFile = presenter.createHeadFile(tempPhotoPath);
		userAccount = presenter.getUserAccount(true);
	}

	private void initViews(){
		rootView = findViewById(R.id.root_first_edit_account_info);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //屏幕高度
		thirdHeight = screenHeight/3;
		// Needs rootView, which is assigned just above.
		addKeyboardListener();

		dotLayout = (LinearLayout) findViewById(R.id.ll_dot_layout);
		
		// Inflated with no parent; AccountPagerAdapter attaches them to the pager container when
		// it asks for each page.
		nameView = inflater.inflate(R.layout.activity_first_edit_name,null);
		birthView = inflater.inflate(R.layout.activity_first_edit_birth,null);
		sexView = inflater.inflate(R.layout.activity_first_edit_sex,null);
		heightView = inflater.inflate(R.layout.activity_first_edit_height,null);
		weightView = inflater.inflate(R.layout.activity_first_edit_weight,null);
		goalView = inflater.inflate(R.layout.activity_first_edit_daily_goal,null);

		titleText.setOnClickListener(this);

		headImage = (ImageView) nameView.findViewById(R.id.iv_head);
		nameEdit = (EditText) nameView.findViewById(R.id.et_name);

		// The watcher is bound before the nickname is set, so the stored name passes through the
		// length limit and is written back to userAccount and presenter.
		initNameWatcher();
		bindNameWatcher();

		nameEdit.setText(userAccount.getNickname());

		nameNextLayout = (RelativeLayout) nameView.findViewById(R.id.rl_next_step_in_edit_name);
		nameNextLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		createPhotoPopup();

		manImage = (ImageView) sexView.findViewById(R.id.iv_edit_sex_man);
		womanImage = (ImageView) sexView.findViewById(R.id.iv_edit_sex_woman);
		manText = (TextView) sexView.findViewById(R.id.tv_edit_sex_man);
		womanText = (TextView) sexView.findViewById(R.id.tv_edit_sex_woman);
		// Sex 0 selects man and any other value selects woman.
		if(userAccount.getSex() == 0){
			selectManSex();
		}else {
			selectWomanSex();
		}
		manImage.setOnClickListener(this);
		womanImage.setOnClickListener(this);

		birthWheel = (EditInfoWheelView) birthView.findViewById(R.id.wheels_birth);

		setupBirthWheel();

		heightText = (TextView) heightView.findViewById(R.id.tv_height);
		heightRuler = (RulerView) heightView.findViewById(R.id.ruler_view_height);
		setupHeightRuler();

		weightText = (TextView) weightView.findViewById(R.id.tv_weight);
		weightText.setText(String.valueOf(userAccount.getWeight()));

		weightCircle = (LinearCircle) weightView.findViewById(R.id.linear_circle_weight);
		setupWeightCircle();

		goalWheel = (EditInfoWheelView) goalView.findViewById(R.id.wheels_goal);
		setupGoalWheel();

		lastStepLayout.setOnClickListener(this);
		nextStepLayout.setOnClickListener(this);
		finishText.setOnClickListener(this);
		
		// This order fixes the positions handled in onPageSelected: 0 name, 1 sex, 2 birth, 3
		// height, 4 weight, 5 goal.
		pages = new ArrayList<>();
		pages.add(nameView);
		pages.add(sexView);
		pages.add(birthView);
		pages.add(heightView);
		pages.add(weightView);
		pages.add(goalView);
		pagerAdapter = new AccountPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new PageChangeListener());

		// Matches page 0's state by hand: first dot selected and no back button.
		currentDot = dot1;
		lastStepLayout.setVisibility(View.GONE);

		titleText.setText(getString(R.string.set_your_name));

		presenter.loadUserInfo();
	}

	private void initNameWatcher() {
		nameWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			//用于处理昵称输入框长度限制,一个汉字等于2个字母
			@Override
			public void afterTextChanged(Editable s) {
				// Counts width units: characters the presenter reports as Chinese add 2, all
				// others add 1, and Japanese ones are also counted in jpCount. The name is cut
				// once it reaches 14 units. For example, 16 Latin letters reach 14 at the
				// fourteenth letter, so 14 are kept; 7 Chinese characters reach 14 exactly and all
				// 7 are kept, with anything after them dropped.
				String editable = s.toString();
				// Detached so the setText calls below don't re-enter this method; it is
				// re-attached at the end.
				nameEdit.removeTextChangedListener(nameWatcher);
				int len = 0;
				int num = 0;
				int jpCount = 0;
				boolean isJP = false;
				for (int i = 0; i < s.length(); i++) {
					String temp = String.valueOf(editable.charAt(i));
					isJP = presenter.isJapaneseChar(editable.charAt(i));
					len++;
					if (presenter.isChineseChar(temp)){
						num += 2;
					}else{
						if(isJP) {
							jpCount++;
						}
						num += 1;
					}

					// A Japanese character that pushes the count past 13 while jpCount is odd is
					// dropped itself: 13 letters followed by one such character give num 14 and
					// jpCount 1, so only the 13 letters remain.
					if (isJP && num > 13 && jpCount % 2 == 1){
						editable = editable.substring(0, len-1);
						nameEdit.setText(editable);
						nameEdit.setSelection(editable.length());
						break;
					}

					if (num >= 14){
						editable = editable.substring(0,len);
						nameEdit.setText(editable);
						nameEdit.setSelection(editable.length());
						break;
					}
				}

				// Whatever survives, cut or not, is stored in both the local copy and the
				// presenter on every edit.
				userAccount.setNickname(editable);
				presenter.setNickname(editable);
				nameEdit.addTextChangedListener(nameWatcher);
			}
		};
	}

	private void addKeyboardListener(){
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Height the window root has beyond this layout; a gap over 200dp is treated as
				// the keyboard being shown. This runs on every layout pass, and the early returns
				// in the two handlers absorb the repeats.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if(heightDiff > DensityUtils.dpToPx(RegisterAccountInfoActivity.this,200)) {
					Logger.verbose(TAG,"onGlobalLayout, handleSoftKeyboardShow");
					onKeyboardShown();
				}else{
					Logger.verbose(TAG,"onGlobalLayout, handleSoftKeyboardHidden");
					onKeyboardHidden();
				}
			}
		});
	}

	private void bindNameWatcher(){
		nameEdit.addTextChangedListener(nameWatcher);
	}

	private void setupWeightCircle(){
		// Spans the presenter's min and max weight and starts at the current weight; each move
		// updates the label, userAccount and presenter together.
		weightCircle.setRange(presenter.getMinWeight(), presenter.getMaxWeight(), userAccount.getWeight(), new LinearCircle.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(int progress) {
				weightText.setText(String.valueOf(progress));
				userAccount.setWeight(progress);
				presenter.setWeight(progress);
			}
		});

	}

	private void setupHeightRuler() {
		// Same three-way update as the weight circle, for stature.
		heightRuler.setRange(presenter.getMinStature(), presenter.getMaxStature(), userAccount.getStature(), 5f, 5, new RulerView.ValueListener() {
			@Override
			public void onValueChanged(int progress) {
				heightText.setText(String.valueOf(progress));
				userAccount.setStature(progress);
				presenter.setStature(progress);
			}
		});
	}

	private void createPhotoPopup() {
		photoPopup = new AvatarPopupWindow( this, itemOnClick);
	}

	//为弹出窗口实现监听类
	private View.OnClickListener itemOnClick = new View.OnClickListener() {
		// Camera maps to action 0 and gallery to action 1, which requestPhotoPermission dispatches
		// once permission is granted.
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_takePhone:
					requestPhotoPermission(permissions, 0);
					break;
				case R.id.btn_selectPhoto:
					requestPhotoPermission(permissions, 1);
					break;
				default:
					break;
			}
		}
	};

	private void setupGoalWheel() {
		goalWheel.setVisibleItems(3);
		goalAdapter = new WheelTextAdapter(this, presenter.getPickerData().getStepGoals().getValueFormatList());
		goalWheel.setViewAdapter(goalAdapter);
		// Integer division maps the stored goal to a wheel slot, for example 8000 to 7; a value
		// such as 8500 also lands on 7.
		goalIndex = userAccount.getStepValue() / 1000 - 1;
		goalWheel.setCurrentItem(goalIndex);
		goalAdapter.setSelectedIndex(goalIndex);
		goalWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Logger.error(TAG, "goalWheelView onChanged : oldValue = " + oldValue + " ----- newValue = " + newValue);
				goalIndex = newValue;
				// Reverse mapping of the slot: 7 becomes 8000.
				newValue = (newValue + 1) * 1000;
				userAccount.setStepValue(newValue);
				presenter.setStepValue(newValue);
				goalAdapter.setSelectedIndex(goalIndex);
				goalWheel.setViewAdapter(goalAdapter);
			}
		});
	}

	private void setupBirthWheel(){
		birthWheel.setVisibleItems(3);
		birthAdapter = new WheelTextAdapter(this,presenter.getPickerData().getBirthYears().getValueFormatList());
		birthWheel.setViewAdapter(birthAdapter);
		// The birthday must hold a plain year string, or parseInt throws. For example, "1990" with
		// a minimum year of 1920 gives index 70.
		birthIndex = Integer.parseInt(userAccount.getBirthday()) - presenter.getMinBirthYear();
		birthWheel.setCurrentItem(birthIndex);
		birthAdapter.setSelectedIndex(birthIndex);

		birthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				birthIndex = newValue;
				// Reverse mapping: index 70 with a minimum of 1920 gives "1990".
				String birthday = String.valueOf(birthIndex + presenter.getMinBirthYear());

				userAccount.setBirthday(birthday);
				presenter.setBirthday(String.valueOf(birthday));

				birthAdapter.setSelectedIndex(birthIndex);
				birthWheel.setViewAdapter(birthAdapter);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are only logged, so no image state changes.
		if (resultCode != RESULT_OK){
			Logger.error(TAG, "onActivityResult, resultCode = " + resultCode);
			return;
		}
		switch (requestCode){
			case 0:
				break;
			case 1:
				// The camera wrote to cameraFile through EXTRA_OUTPUT, so the file is read instead
				// of the returned intent.
				presenter.handleImage(Uri.fromFile(cameraFile), getContentResolver());
				break;
			case 2:
				if (null != data && null != data.getData() && !"".equals(data)){
					presenter.handleImage(data.getData(), getContentResolver());
				}
				break;
			case 3:
				if (null != data && !TextUtils.isEmpty(data.getStringExtra("path"))){
					photoChanged = true;
					// The cropped file replaces headFile, and photoChanged lets saveAccount attach
					// it.
					headFile = presenter.getCroppedFile(data);
				}
				break;
		}
	}

	private void requestPhotoPermission(String permissions[],final int action) {
		// Any partial denial shows no_camera_permission; an exception while starting the camera or
		// gallery is caught and shown as a toast.
		PermissionActivity.request(getApplication(), permissions,getString(R.string.require_camera_permission),
				new String[]{getString(R.string.require_camera_permission_tips)}, new PermissionActivity.PermissionCallback() {
					@Override
					public void onResult(@NonNull final String[] permissions, @NonNull final int[] grantResults) {
						// The result is handled through runOnUiThread because it starts activities
						// and shows toasts.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (PermissionActivity.isAllGranted(grantResults)){
									try{
										if (action == 0){
											takePhoto();
										}else if(action == 1) {
											choosePhoto();
										}
									}catch (Exception e){
										showToastRes(R.string.require_permission_tips_comment);
										e.printStackTrace();
									}
								}else{
									showToastRes(R.string.no_camera_permission);
								}
							}
						});
					}
				});
	}

	/**
	 * Go to take a photo activity
	 */
	public void takePhoto() {
		// Always reuses tempPhotoPath, so each capture overwrites the previous one. The result
		// returns as request 1, and the popup is dismissed after launching.
		cameraFile = new File(tempPhotoPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(this,cameraFile));
		startActivityForResult(intent, 1);
		if (null != photoPopup){
			photoPopup.dismiss();
		}
	}


	/**
	 * Go to select a photo activity
	 */
	public void choosePhoto() {
		// The result returns as request 2 with the chosen image URI in the intent data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 2);
		if (null != photoPopup){
			photoPopup.dismiss();
		}
	}

	private void goToMain(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("key_from_register_account_info_activity", true);
		startActivity(intent);
		// Finishing removes the wizard, so Back from the main screen does not return here.
		finish();
	}

	@Override
	public void showHeadBitmap(Bitmap bmp) {
		headImage.setBackgroundDrawable(null);
		headImage.setImageBitmap(bmp);
	}

	@Override
	public void openCropper(String path) {
		// Launched with request code 3, whose result carries the cropped image path in a "path"
		// extra.
		startActivityForResult(IntentFactory.createCropIntent(this,path),3);
	}

	@Override
	public void showHeadImage(String path, File file) {
		// Sets headFile but not photoChanged, so saveAccount attaches this file only when
		// presenter.hasHeadPic() is true.
		x.image().bind(headImage,path);
		headFile = file;
	}

	@Override
	public void onUserInfoChanged(String name, int sex) {
		// setText runs the nickname watcher, which may shorten the name; the text left in the
		// field is what is stored again below.
		nameEdit.setText(name);
		userAccount.setNickname(nameEdit.getText().toString());
		userAccount.setSex(sex);
		presenter.setNickname(nameEdit.getText().toString());
		presenter.setSex(sex);
		if(sex == 0){
			selectManSex();
		}else {
			selectWomanSex();
		}
	}

	@Override
	public void onRegisterSuccess() {
		goToMain();
	}

	@Override
	public void onLoadingFinished() {
		hideLoading();
	}

	@Override
	public void onSaveError(String msg) {
		setLoadingTip(msg);
		UiUtils.showDialogByTag(loadingTip, getSupportFragmentManager(), TAG);
	}

	@Override
	public void showMessage(String errorMsg) {
		showToastText(errorMsg);
	}

	@Override
	public void onConfirm(String tag, boolean confirmed) {

	}

	@Override
	public void onFileReady(File file) {

	}

	@Override
	public void onItemSelected(int position, AccountInfoField item) {

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

	}


	private void onKeyboardShown(){
		if(keyboardOpen){ return; }
		keyboardOpen = true;
		// While typing, the inline next button on the name page replaces the bottom bar and the
		// dots.
		nameNextLayout.setVisibility(View.VISIBLE);
		nextStepLayout.setVisibility(View.GONE);
		dotLayout.setVisibility(View.GONE);
	}

	private void onKeyboardHidden(){
		if(!keyboardOpen){ return; }
		keyboardOpen = false;
		nameNextLayout.setVisibility(View.GONE);
		nextStepLayout.setVisibility(View.VISIBLE);
		dotLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_edit_sex_man:
				// Sex 0 is man and 1 is woman; it is stored in both places before the highlight
				// changes.
				userAccount.setSex(0);
				presenter.setSex(0);
				selectManSex();
				break;
			case R.id.iv_edit_sex_woman:
				userAccount.setSex(1);
				presenter.setSex(1);
				selectWomanSex();
				break;
			case R.id.rl_next_step_in_edit_name:
			case R.id.rl_next_step:
				// With the keyboard open, the tap is deferred as action 2 and replayed by
				// hideKeyboardAndResume. Otherwise a blank nickname blocks moving on from any
				// page.
				if (keyboardOpen){
					pendingAction = 2; //键盘展开时点击下一步
					hideKeyboardAndResume(v);
					return;
				}
				boolean isNull = TextUtils.isEmpty(nameEdit.getText().toString().trim());
				if(isNull){
					showErrorDialog("", getString(R.string.nickname_null));
				}else {
					goNextStep();
				}
				break;
			case R.id.rl_last_step:
				goPreviousStep();
				break;
			case R.id.iv_head:
				// Deferred the same way as action 1, so the popup opens only after the hide
				// request.
				if (keyboardOpen){
					pendingAction = 1;
					hideKeyboardAndResume(v);
					return;
				}
				photoPopup.showAtLocation(rootView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.tv_edit_account_finish:
				saveAccount();
				break;
		}
	}

	private void selectWomanSex(){
		manImage.setBackgroundResource(R.drawable.man_normal);
		manText.setTextColor(getResources().getColor(R.color.edit_sex_normal));
		womanImage.setBackgroundResource(R.drawable.woman_select);
		womanText.setTextColor(getResources().getColor(R.color.user_green_bg));
	}

	private void selectManSex(){
		manImage.setBackgroundResource(R.drawable.man_select);
		manText.setTextColor(getResources().getColor(R.color.user_green_bg));
		womanImage.setBackgroundResource(R.drawable.woman_normal);
		womanText.setTextColor(getResources().getColor(R.color.edit_sex_normal));
	}

	@Override
	public void onBackPressed() {
		// Page 0 closes the wizard; later pages step back one page instead.
		if(pageIndex == 0){
			this.finish();
		}else{
			goPreviousStep();
		}
	}

	private void goPreviousStep(){
		// Bounds come from the callers: the back button is hidden on page 0 and the next button on
		// page 5.
		pageIndex--;
		viewPager.setCurrentItem(pageIndex);
	}

	private void goNextStep(){
		pageIndex++;
		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Keeps the six views created in initViews and re-attaches the same instance on each
	 * instantiate, so typed text and wheel positions survive a page being destroyed and added
	 * again. getCount returns 0 for a null or empty list.
	 */
	private class AccountPagerAdapter extends PagerAdapter {

		private List<View> pages;

		public AccountPagerAdapter(List<View> pages){
			this.pages = pages;
		}

		@Override
		public int getCount() {
			if (null != pages && pages.size() > 0){
				return pages.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The item object is the view itself, so identity is the match.
			return view == object;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Fires repeatedly during a swipe; each call hides the keyboard if open and runs any
			// pending action.
			Logger.debug(TAG, "onPageScrolled");
			hideKeyboardAndResume(rootView);
		}

		@Override
		public void onPageSelected(int position) {
			// Each branch resets the previous dot, highlights its own and sets the title. Only
			// pages 0, 1, 4 and 5 set button visibility, so pages 2 and 3 keep what the previous
			// page set.
			if (position == 0){
				pageIndex = 0;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot1.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot1;
				titleText.setText(getString(R.string.set_your_name));
				lastStepLayout.setVisibility(View.GONE);
				nextStepLayout.setVisibility(View.VISIBLE);
			}else if(position == 1){
				pageIndex = 1;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot2.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot2;
				titleText.setText(getString(R.string.set_your_sex));
				lastStepLayout.setVisibility(View.VISIBLE);
				nextStepLayout.setVisibility(View.VISIBLE);

				// Reaching the sex page with an empty name bounces back to page 0; whitespace-only
				// names get a separate message.
				if (TextUtils.isEmpty(nameEdit.getText())){
					goPreviousStep();
					showErrorDialog("", getString(R.string.nickname_null));
					return;
				}
				if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
					goPreviousStep();
					showErrorDialog("", getString(R.string.nickname_all_empty));
					return;
				}
			}else if(position == 2){
				pageIndex = 2;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot3.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot3;
				titleText.setText(getString(R.string.set_your_birth));
			}else if(position == 3){
				pageIndex = 3;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot4.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot4;
				titleText.setText(getString(R.string.set_your_height));
			}else if(position == 4){
				pageIndex = 4;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot5.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot5;
				titleText.setText(getString(R.string.set_your_weight));
				lastStepLayout.setVisibility(View.VISIBLE);
				nextStepLayout.setVisibility(View.VISIBLE);
				// Hides finish again when stepping back from the last page.
				finishText.setVisibility(View.GONE);
			}else if(position == 5){
				pageIndex = 5;
				currentDot.setBackgroundResource(R.drawable.shape_round_normal);
				dot6.setBackgroundResource(R.drawable.shape_round_select);
				currentDot = dot6;
				titleText.setText(getString(R.string.set_your_daily_goal));
				lastStepLayout.setVisibility(View.VISIBLE);
				nextStepLayout.setVisibility(View.GONE);
				finishText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// Hides the soft keyboard, then runs the action that was pending while it was open
	private void hideKeyboardAndResume(final View view) {
		Logger.debug(TAG, "hiddenSoftKeyboard, isOpen = " + keyboardOpen);
		if (keyboardOpen){
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// The pending action runs right after the hide request, without waiting for the layout
		// pass, and keyboardOpen stays true until onGlobalLayout calls onKeyboardHidden.
		switch (pendingAction){
			case 1:
				photoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case 2:
				boolean isNull = TextUtils.isEmpty(nameEdit.getText().toString().trim());
				if(isNull){
					showErrorDialog("", getString(R.string.nickname_null));
					// An empty nickname clears pendingAction and returns, so the check is not
					// repeated on a later call. pendingAction is static, so its value is shared by every
					// instance of this activity.
					pendingAction = 0;
					return;
				}else {
					goNextStep();
				}
				break;
		}
		// Cleared after any action, including when none was pending.
		pendingAction = 0;
	}

	private void showErrorDialog(String title, String msg) {
		String ok = getString(R.string.ok);
		ConfirmFragment.showConfirmWithRightText(getSupportFragmentManager(), title, msg, ok, false);
	}


	/**
	 * 保存用户信息
	 * */
	private void saveAccount() {
		// A fresh entity from the presenter receives each edited field from the working copy.
		UserAccountEntity entity = presenter.getUserAccount(false);
		entity.setNickname(userAccount.getNickname()); //昵称
		entity.setSex(userAccount.getSex());
		entity.setBirthday(userAccount.getBirthday());
		entity.setStature(userAccount.getStature());
		entity.setWeight(userAccount.getWeight());
		entity.setStepValue(userAccount.getStepValue());

		// The head picture path is attached only if a crop succeeded or the presenter reports an
		// existing head picture, and the file exists on disk.
		if(photoChanged || presenter.hasHeadPic()) {
			if (null != headFile && headFile.exists()) {
				entity.setHeadPic(headFile.getAbsolutePath());
				Logger.error(TAG, "length = " + headFile.length());
			}
		}
		presenter.saveUserAccount(entity);
	}

}
