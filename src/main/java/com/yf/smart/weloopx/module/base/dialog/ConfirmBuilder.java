/*
 * Collects optional confirm-dialog settings through setters and turns them into a ConfirmFragment.
 * The argument Bundle it builds uses the same keys the fragment reads in onCreateView. show builds
 * and displays the dialog in one step, using the builder's tag as the fragment tag.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.yf.lib.ui.fragments.DialogFragmentUtils;

public class ConfirmBuilder {
    String tag,title,message,leftButtonText,rightButtonText;
    ConfirmFragment.ConfirmListener listener;
    /**
     * These are boxed so that null means "not set". For a null value, build writes no key and the
     * fragment's defaults apply, which are true for both button flags.
     */
    Boolean showLeftButton,showRightButton,cancelable;

    public  void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public  void setTitle(String title) {
        this.title = title;
    }

    public  void setMessage(String message) {
        this.message = message;
    }

    public  void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public  void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public  void setListener(ConfirmFragment.ConfirmListener listener) {
        this.listener = listener;
    }

    public  void setShowLeftButton(Boolean showLeftButton) {
        this.showLeftButton = showLeftButton;
    }

    public  void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    public ConfirmFragment build(){
        Bundle args=new Bundle();
        if (cancelable != null) args.putBoolean("cancelable", cancelable);
        // The caller's tag goes under the key "ConfirmFragment", and the fragment passes it back
        // to the listener on every onConfirm call.
        args.putString("ConfirmFragment", tag);
        args.putString("title", title);
        args.putString("message", message);
        // Custom text wins over the visibility flag. When text is set the flag is not written, so
        // the fragment falls back to its default of showing the button.
        if (leftButtonText != null) {
            args.putString("LEFT_BUTTON_TEXT", leftButtonText);
        } else if (showLeftButton != null) {
            args.putBoolean("IS_SHOW_LEFT_BUTTON", showLeftButton);
        }
        if (rightButtonText != null) {
            args.putString("RIGHT_BUTTON_TEXT", rightButtonText);
        } else if (showRightButton != null) {
            args.putBoolean("IS_SHOW_RIGHT_BUTTON", showRightButton);
        }
        // No layout key "1" is written, so the fragment inflates its default layout.
        ConfirmFragment fragment=new ConfirmFragment();
        fragment.setArguments(args);
        // The listener is held on the fragment object only, not in the argument Bundle.
        fragment.setListener(listener);
        return fragment;
    }

    public static ConfirmBuilder create(){
        return new ConfirmBuilder();
    }

    public void show(FragmentManager fm){
        DialogFragmentUtils.show(build(), fm, getTag());
    }
}
