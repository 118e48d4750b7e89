/*
 * Shows a bottom-anchored dialog with three tappable option rows and forwards each tap to a
 * ShareListener. Callers get an instance from create(), must call build() to inflate the layout
 * and create the Dialog, and then call show(). show() does nothing before build(). The class is
 * itself the click listener for all three rows, so one onClick() dispatches by view id and then
 * closes the dialog.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.yf.smart.weloopx.R;

public class BottomShareDialog implements View.OnClickListener {

    private Context context;

    private Dialog dialog;
    private Display display;

    private LinearLayout wechatLayout;
    private LinearLayout wechatCircleLayout;
    private LinearLayout saveLayout;

    private ShareListener listener;

    public interface ShareListener {

        void onWechatClick();

        void onWechatCircleClick();

        void onSaveClick();

    }

    /**
     * Only the display is captured here; no views or Dialog exist until build() runs.
     */
    private BottomShareDialog(Context context, ShareListener listener) {
        this.context = context;
        this.listener = listener;
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowService.getDefaultDisplay();
    }

    public static BottomShareDialog create(Context context, ShareListener listener) {
        return new BottomShareDialog(context, listener);
    }

    /**
     * If the dialog is already on screen, it is dismissed first and then shown again.
     */
    public void show() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        }
    }

    /**
     * Returns this so calls can chain as create(...).build().show(). Each call inflates a new view
     * and replaces the dialog field.
     */
    public BottomShareDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_bottom_share_dialog, null);

        // Setting the minimum width to the full display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());

        bindViews(view);

        setClickListeners();

        dialog = new Dialog(context, R.style.share_dialog_style);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();

        // Bottom-left gravity with zero x and y offsets pins the window to the bottom edge of the
        // screen.
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wechat:
                if (listener != null) {
                    listener.onWechatClick();
                }
                break;
            case R.id.layout_wechat_circle:
                if (listener != null) {
                    listener.onWechatCircleClick();
                }
                break;
            case R.id.layout_save:
                if (listener != null) {
                    listener.onSaveClick();
                }
                break;
        }

        // Runs after every click, including ids that match no case, so any tap on a bound view
        // closes the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void bindViews(View view) {
        wechatLayout = view.findViewById(R.id.layout_wechat);
        wechatCircleLayout = view.findViewById(R.id.layout_wechat_circle);
        saveLayout = view.findViewById(R.id.layout_save);
    }

    private void setClickListeners() {
        wechatLayout.setOnClickListener(this);
        wechatCircleLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
    }

}
