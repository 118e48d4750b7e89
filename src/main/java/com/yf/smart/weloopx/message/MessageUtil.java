/*
 * Keeps static references to the last toast and the last dialog shown, so a new toast cancels the
 * old one and dismissDialog can close the dialog; messages are also written to the log.
 */
package com.yf.smart.weloopx.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class MessageUtil {

    public static String openDocumentAction = "android.intent.action.OPEN_DOCUMENT";

    public static int kitKatApiLevel = Build.VERSION_CODES.KITKAT;

    private static String hexDigits = "0123456789ABCDEF";

    private static Toast toast;

    private static Dialog dialog;

    public static final void showMessageDialog(final Context context, final String message, final String title) {
        if (message == null) {
            return;
        }
        // A null message shows nothing; commas become line breaks, so "a,b" shows on two lines.
        String msg = message.replace(",", "\n");
        Log.d("Util", msg);
        // Only the newest dialog is held, so dismissDialog closes that one alone.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton("知道了", null).create();
        dialog.show();
    }

    public static final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static final void logAndShowToast(final Activity activity, final String message, String levelString) {
        // "w" and "e" pick warning and error; anything else, null included, logs at debug.
        if ("w".equals(levelString)) {
            Log.w("sdkDemo", message);
        } else if ("e".equals(levelString)) {
            Log.e("sdkDemo", message);
        } else {
            Log.d("sdkDemo", message);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread, so the previous toast is cancelled before the new one
                // shows.
                if (null != toast) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static final void showToast(Activity activity, String message) {
        MessageUtil.logAndShowToast(activity, message, null);
    }
}
