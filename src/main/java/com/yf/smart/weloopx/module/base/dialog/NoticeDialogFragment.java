/*
 * Shows a plain notice message under the fixed fragment tag "no_action", optionally with a
 * cancelable flag. The message travels in the arguments under "msg" and is handed to the base
 * class when the fragment attaches.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.weloopx.module.base.widget.UiUtils;

public class NoticeDialogFragment extends BaseDialogFragment {


    /**
     * The fragment is returned so callers can dismiss it later. No cancelable key is written here.
     */
    public static DialogFragment showNotice(FragmentManager fm, String msg) {
        Bundle args = new Bundle();
        // The key is "msg", unlike "message" in MessageDialogFragment. onAttach must read this
        // same key.
        args.putString("msg", msg);
        DialogFragment df = new NoticeDialogFragment();
        df.setArguments(args);
        UiUtils.showDialogByTag(df, fm, "no_action");
        return df;
    }

    public static DialogFragment showCancelable(FragmentManager fm, String msg, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("cancelable", cancelable);
        DialogFragment df = new NoticeDialogFragment();
        df.setArguments(args);
        UiUtils.showDialogByTag(df, fm, "no_action");
        return df;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The message is set in onAttach, so it is applied before the fragment's onCreate and
        // before its dialog is built.
        setMessage(getArguments().getString("msg"));
    }
}
