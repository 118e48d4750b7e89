/*
 * Inflates the avatar popup and gives both photo buttons the one caller listener, which tells them
 * apart by the clicked view's id; cancel only dismisses.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yf.smart.weloopx.R;

/** Bottom popup offering "take a photo" (btn_takePhone) and "pick a photo" (btn_selectPhoto). */
public class AvatarPopupWindow extends PopupWindow {

    public AvatarPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_avatar, null);
        // Picking either photo button does not dismiss the popup here; the caller's listener has
        // to if it should close.
        view.findViewById(R.id.btn_takePhone).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_selectPhoto).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel_avatar).setOnClickListener(v -> dismiss());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Transparent background, so the layout's own shape shows while the focusable popup still
        // closes on Back or an outside touch.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
