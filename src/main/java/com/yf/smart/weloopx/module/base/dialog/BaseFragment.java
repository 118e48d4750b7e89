package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.yf.smart.weloopx.module.base.widget.UiUtils;

/**
 * A dialog whose content is the view the subclass builds; the "cancelable" argument decides
 * whether back or a tap outside closes it.
 */
public abstract class BaseFragment extends DialogFragment {

    protected abstract View onCreateView();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        setCancelable(args == null || args.getBoolean("cancelable", true));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(onCreateView());
        return dialog;
    }

    /** Who hears the result: the target fragment, else the parent fragment, else the activity. */
    protected Object getCallback() {
        Fragment target = getTargetFragment();
        if (target != null) {
            return target;
        }
        Fragment parent = getParentFragment();
        if (parent != null) {
            return parent;
        }
        return getActivity();
    }

    public void dismissDialog() {
        UiUtils.dismissDialog(this);
    }
}
