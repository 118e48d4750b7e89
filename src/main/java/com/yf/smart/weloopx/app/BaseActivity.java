/*
 * Serves as the shared base for the app's screens. Its resume and pause hooks keep a process-wide
 * foreground flag, and it offers loading-dialog, toast, fragment, layout and status-bar helpers
 * for subclasses to call. Toasts carrying the no-network string use a custom layout, while other
 * toasts are posted to the UI thread. After state is saved it reaches the framework fragment
 * manager by reflection, and a font-restore broadcast receiver opens a reusable confirm dialog
 * that leads to the device connect dialog.
 */
package com.yf.smart.weloopx.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.core.GattLib;
import com.yf.gattlib.receiver.BaseReceiver;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.module.base.dialog.MessageDialogFragment;
import com.yf.smart.weloopx.module.base.service.AppForegroundState;
import com.yf.smart.weloopx.module.base.widget.DialogUtil;
import com.yf.smart.weloopx.module.device.module.dialog.ConnectDialog;
import com.yf.smart.weloopx.module.device.module.dialog.DisconnectDialog;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.util.PermissionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity implements PermissionUtil.PermissionCallback {

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    private final String simpleName = this.getClass().getSimpleName();
    /**
     * Null until setLoadingTip runs; showLoading and dismissLoading hand it to DialogUtil as it
     * is.
     */
    public MessageDialogFragment loadingTip;
    protected Context context = this;
    /**
     * Created on first use and reused for every later font-restore prompt.
     */
    AlertDialog confirmDialog;
    // 用于监听当前的手环字体是否恢复成功
    protected FontRestoreReceiver fontReceiver = new FontRestoreReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is shared by all screens; when one screen opens another, the old one pauses
        // before the new one resumes, so it ends false while any of them is in front.
        AppForegroundState.inBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppForegroundState.inBackground = true;
    }

    /**
     * Empty default for the permission callback; subclasses override it to act on results routed
     * through PermissionUtil.
     */
    @Override
    public void onRequestResult(int requestCode, int result) {

    }

    /**
     * 获取当前国别的本地化文本
     */
    protected String getLocalizedText(int resourceId, String def) {
        // When localized text is disabled the result is an empty string, not def.
        if (AppController.getInstance().isLocalizedTextDisabled()) {
            return "";
        } else {
            return NetworkUtils.getLocalizedText(this, resourceId, def);
        }
    }

    public void setLoadingTip(String text) {
        loadingTip = MessageDialogFragment.newInstance(text);
    }

    public void showLoading() {
        DialogUtil.showDialogByTag(loadingTip, getSupportFragmentManager(), "loadFrgmentDialog");
    }

    public void dismissLoading() {
        DialogUtil.dismissDialog(loadingTip);
    }

    public void hideLoading() {
        dismissLoading();
    }

    /** Sets the loading tip (as setLoadingTip); the dialog is shown separately. */
    public void showLoading(String text) {
        setLoadingTip(text);
    }

    public void showMessage(String text) {
        showToastText(text);
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void setStatusBarColor(int colorResId) {
        setStatusBarBackground(colorResId);
    }

    public void showToastText(final String text) {
        // Only text equal to R.string.net_unuse goes to the custom toast; any other text is shown
        // centered on the UI thread, so callers may be on any thread.
        if (getString(R.string.net_unuse).equals(text)) {
            showCustomToast(text);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    public void showToastRes(final int resId) {
        // Same split as showToastText but keyed by resource id, and the plain toast keeps its
        // default position.
        if (getString(R.string.net_unuse).equals(getString(resId))) {
            showCustomToast(getString(resId));
        } else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
                }
            });
    }

    public boolean isNetworkAvailable() {
        // Uses the context held by GattLib rather than this activity; true only when there is an
        // active network and it reports itself available.
        ConnectivityManager cm = (ConnectivityManager) GattLib.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return !(info == null || !info.isAvailable());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has written the state, so the fragment manager inside Activity is told
        // state is not saved once the bundle is complete.
        noteStateNotSaved();
    }

    /**
     * 通过反射调用 Activity 中 mFragments 的 noteStateNotSaved
     */
    private void noteStateNotSaved() {
        // Limited to API levels from Honeycomb up to but not including P. The loop walks up the
        // superclasses until the one named Activity; any failure, including running out of
        // superclasses, is caught and logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Class cls = this.getClass();
                do {
                    cls = cls.getSuperclass();
                } while (!"Activity".equals(cls.getSimpleName()));
                Field fragmentMgrField = cls.getDeclaredField("mFragments");
                fragmentMgrField.setAccessible(true);
                Object fragmentMgr = fragmentMgrField.get(this);
                Method noteStateNotSavedMethod = fragmentMgr.getClass().getDeclaredMethod("noteStateNotSaved");
                noteStateNotSavedMethod.invoke(fragmentMgr);
                Logger.debug("DLOutState", "Successful call for noteStateNotSaved!!!");
            } catch (Exception ex) {
                Logger.exception("DLOutState", ex);
            }
        }
    }

    /**
     * 设置当前的fragment
     */
    public void setFragment(int id, Class<? extends Fragment> classFragment, Bundle bundle) {
        // The fragment class needs a public no-argument constructor; it replaces whatever is in
        // container id, and any failure is logged, not thrown.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = classFragment.newInstance();
            if (null != bundle) {
                fragment.setArguments(bundle);
            }
            ft.replace(id, fragment);
            ft.commit();
        } catch (Exception ex) {
            Logger.error(simpleName, "setFragment, exception : " + ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to PermissionUtil with this activity as callback, which ends in
        // onRequestResult.
        PermissionUtil.handlePermissionResult(requestCode, this);
    }

    /**
     * 设置界面的布局
     */
    protected void setLayout(int layoutRes) {
        setContentView(layoutRes);
    }

    /** Same as setLayout. */
    protected void setContentLayout(int layoutRes) {
        setLayout(layoutRes);
    }

    /** Same as setLoadingTip. */
    public void setLoadingText(String text) {
        setLoadingTip(text);
    }

    protected void setStatusBarBackground(int colorResId) {
        // Layouts without the status bar view are left alone.
        View view = findViewById(R.id.v_status_bar_bg);
        if (null != view) {
            view.setBackgroundResource(colorResId);
        }
    }

    /**
     * 自定义的Toast
     */
    protected void showCustomToast(String text) {
        // Long duration, centered and shifted 100 px down, with the text put into the inflated
        // toast_dialog layout.
        Toast toast = new Toast(getApplicationContext());
        View view = View.inflate(getApplicationContext(), R.layout.toast_dialog, null);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        ((TextView) toast.getView().findViewById(R.id.rv_tv_msg)).setText(text);
        toast.show();
    }

    public void showDeviceConnectDialog() {
        ConnectDialog.show(getSupportFragmentManager());
    }

    public void showDeviceDisconnectDialog() {
        DisconnectDialog.show(getSupportFragmentManager());
    }

    private class FontRestoreReceiver extends BaseReceiver {
        @Override
        public void onReceived(Context context, Intent intent) {
            Logger.warn(simpleName, "FontRestoreReceive");

            showFontRestoreDialog();
        }
    }

    private void showFontRestoreDialog() {
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this).create();
        }
        // show() runs before the window content is set, so the custom layout replaces the dialog's
        // own content on each showing, and the button listener is set again each time.
        confirmDialog.show();
        Window window = confirmDialog.getWindow();
        // Without a window the dialog stays shown with its default content.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.confirm_dialog_single_center);
        window.findViewById(R.id.rv_tv_title).setVisibility(View.INVISIBLE);
        TextView tvSure = (TextView) window.findViewById(R.id.rv_tv_sure);
        ((TextView) window.findViewById(R.id.rv_tv_msg)).setText(getString(R.string.has_newer_tips));
        tvSure.setText(getString(R.string.sure));
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the font dialogs tagged fontError and font before showing the connect
                // dialog and cancelling this prompt.
                DialogUtil.dismissDialogByTag(getSupportFragmentManager(),"fontError");
                DialogUtil.dismissDialogByTag(getSupportFragmentManager(),"font");
                showDeviceConnectDialog();
                confirmDialog.cancel();
            }
        });
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) confirmDialog.dismiss();
    }
}
