/*
 * Runtime permission flow keyed by group codes. requestPermissions rebuilds the group's request
 * from a fixed table and keeps only denied permissions. It then calls back at once, shows a
 * rationale dialog, or asks the system with a request code that packs the group and the caller's
 * function code. The host must forward onRequestPermissionsResult to handlePermissionResult, which
 * decodes that code, re-checks the same group, and either calls back or offers the app settings
 * screen. The callback object must itself be an AppCompatActivity or a support Fragment, since it
 * also hosts the dialogs and requests.
 */
package com.yf.smart.weloopx.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

import com.yf.gattlib.app.GattApp;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.ConfirmBuilder;
import com.yf.smart.weloopx.module.base.dialog.ConfirmFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * One permission group: only still-denied permissions, the dialog text, a per-group tag that
     * keeps dialogs from stacking, and forceFinish, which makes the rationale dialog
     * non-cancelable and finishes the activity when the settings dialog is declined.
     */
    public static class PermissionRequest {
        int requestCode;
        String title;
        String message;
        boolean forceFinish = false;
        String[] permissions;
        String tag;
    }

    /**
     * groupCode is the group passed to requestPermissions; funcCode is the caller's own value,
     * returned unchanged so one host can tell its requests apart.
     */
    public interface PermissionCallback {
        void onRequestResult(int groupCode, int funcCode);
    }

    /** Beside CALL_PHONE: from API 28 ending a call (TelecomManager.endCall) needs ANSWER_PHONE_CALLS. */
    private static String[] withAnswerCalls(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return permissions;
        }
        // Copies into an array one longer, so the caller's array is left as is.
        String[] all = Arrays.copyOf(permissions, permissions.length + 1);
        all[permissions.length] = Manifest.permission.ANSWER_PHONE_CALLS;
        return all;
    }

    /**
     * Maps group codes 1 to 6 to their permissions, already filtered to those not granted; any
     * other code yields null. Each call re-reads grant state, so calling it after the system
     * dialog reflects the user's answer.
     */
    public static PermissionRequest buildPermissionRequest(Activity activity, int requestCode) {
        PermissionRequest request = new PermissionRequest();
        request.requestCode = requestCode;
        request.title = activity.getString(R.string.permission_apply);
        // The tag is per group, so two requests for the same group share one dialog slot.
        request.tag = "confirm" + requestCode;

        switch (requestCode) {
            case 1:
                request.permissions = filterDeniedPermissions(activity,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO});
                request.message = activity.getString(R.string.permission_applay_camera_ctl);
                break;

            case 2:
                request.permissions = filterDeniedPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                request.message = activity.getString(R.string.permission_applay_force);
                request.forceFinish = true;
                break;

            case 3:
                request.permissions = filterDeniedPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                request.message = activity.getString(R.string.permission_apply_external_storage);
                break;
            case 4:
                request.permissions = filterDeniedPermissions(activity,
                        withAnswerCalls(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_CALL_LOG}));
                request.message = activity.getString(R.string.permission_apply_message_notify);
                break;


            case 5: {

                String[] permissions;
                // Only the first request for this group includes the call permissions, and the
                // flag is cleared here. Later builds, including the rebuild in
                // handlePermissionResult, ask for contacts and phone state only, so a result for
                // this group is judged on those two.
                if (GattApp.getInstance().getPreferences().getBoolean("KEY_FIRST_REQUEST_CALL_PHONE_PERMISSION", true)) {
                    Logger.info("PermissionUtil", " Request call phone permission ");
                    GattApp.getInstance().getPreferences().put("KEY_FIRST_REQUEST_CALL_PHONE_PERMISSION", false);
                    permissions = withAnswerCalls(new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_CALL_LOG});
                } else {
                    Logger.info("PermissionUtil", " Not request call phone permission");
                    permissions = new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE};
                }
                request.permissions = filterDeniedPermissions(activity, permissions);
                request.message = activity.getString(R.string.require_read_call_permission);

            }
            break;

            case 6:
                request.permissions = filterDeniedPermissions(activity,
                        new String[]{Manifest.permission.CALL_PHONE});
                request.message = activity.getString(R.string.require_call_phone_permission);
                request.forceFinish = true;
                break;

            default:
                return null;
        }

        return request;
    }

    /**
     * 申请权限
     * funcCode 必须小于1000
     */
    public synchronized static void requestPermissions(int groupCode, int funcCode,
                                                       @NonNull PermissionCallback callback) {
        // The function code fills the low three decimal digits of the request code, and 1000 or
        // more would spill into the group. E.g. group 4 with funcCode 1000 encodes as 5000 and
        // decodes as group 5, function 0.
        if (funcCode >= 1000)
            throw new RuntimeException("funcCode must be <1000!");


        // Below API 23 permissions are granted at install, so the callback runs at once without
        // checking.
        if (Build.VERSION.SDK_INT < 23) {
            callback.onRequestResult(groupCode, funcCode);
            return;
        }
        Logger.info("PermissionUtil", "::::" + "requestPermissions");
        requestPermissionsFromComponent(groupCode, funcCode, callback);
    }

    /**
     * Convenience form with funcCode 0.
     */
    public static void requestPermissions(int groupCode, @NonNull PermissionCallback callback) {
        requestPermissions(groupCode, 0, callback);
    }


    @TargetApi(23)
    private static void requestPermissionsFromComponent(int groupCode, int funcCode,
                                                        @NonNull PermissionCallback callback) {
        Fragment fragment = null;
        AppCompatActivity activity;
        // The callback is also the host: a Fragment's request results come back to that Fragment,
        // an Activity's to the Activity.
        if (callback instanceof AppCompatActivity) {
            activity = (AppCompatActivity) callback;
        } else if (callback instanceof Fragment) {
            fragment = (Fragment) callback;
            activity = (AppCompatActivity) fragment.getActivity();
        } else {
            throw new RuntimeException("listener must be a Activity or Fragment!");
        }

        // A Fragment not attached to an activity has none; the request is dropped without a
        // callback.
        if (activity == null) {
            Logger.error("PermissionUtil", "activity is null");
            return;
        }

        final PermissionRequest request = buildPermissionRequest(activity, groupCode);
        // A dialog with this group's tag is already showing, so this request is dropped rather
        // than stacking a second one.
        if (activity.getSupportFragmentManager().findFragmentByTag(request.tag) != null) {
            return;
        }

        // E.g. group 2 with funcCode 7 gives 2007.
        final int encodedCode = encodeRequestCode(request.requestCode, funcCode);

        // Nothing denied: report success right away, with no system dialog.
        if (request.permissions.length == 0) {
            callback.onRequestResult(groupCode, funcCode);
        } else if (request.permissions.length == 1 && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                request.permissions[0])) {
            // Reached only when exactly one permission is denied and the system says to explain
            // it; the dialog's single button then issues the system request. With several denied
            // permissions, the last branch asks directly without a rationale.
            final Fragment hostFragment = fragment;
            final AppCompatActivity hostActivity = activity;
            ConfirmBuilder builder = ConfirmBuilder.create();
            builder.setTag(request.tag);
            builder.setTitle(request.title);
            builder.setMessage(request.message);
            builder.setShowLeftButton(false);
            builder.setRightButtonText(activity.getString(R.string.ok));
            if (request.forceFinish)
                builder.setCancelable(false);
            builder.setListener(new ConfirmFragment.ConfirmListener() {
                @Override
                public void onConfirm(String tag, boolean confirmed) {
                    if (hostFragment != null) {
                        // A detached Fragment throws IllegalStateException here; the request is
                        // then dropped without a callback.
                        try {
                            hostFragment.requestPermissions(request.permissions, encodedCode);

                        } catch (IllegalStateException e) {
                        }
                    } else {
                        ActivityCompat.requestPermissions(hostActivity, request.permissions, encodedCode);
                    }


                }
            });
            builder.show(activity.getSupportFragmentManager());
        } else {
            if (fragment != null) {
                try {
                    fragment.requestPermissions(request.permissions, encodedCode);
                } catch (IllegalStateException e) {
                    return;
                }
            } else {
                // Activity.requestPermissions needs API 23, which requestPermissions has already
                // ensured.
                activity.requestPermissions(request.permissions, encodedCode);
            }
        }
    }

    /**
     * Meant to run from the host's onRequestPermissionsResult. The grant results are not read; the
     * group is rebuilt instead, which filters against current grant state. E.g. code 4007 gives
     * group 4, function 7: if every group-4 permission is now granted, the callback gets (4, 7);
     * otherwise the settings dialog opens.
     */
    public static void handlePermissionResult(int requestCode, @NonNull PermissionCallback callback) {
        int groupCode = getRequestGroup(requestCode);
        int indexCode = getRequestIndex(requestCode);

        AppCompatActivity activity;
        // The Activity must be an AppCompatActivity for this cast.
        if (callback instanceof Activity) {
            activity = (AppCompatActivity) callback;
        } else if (callback instanceof Fragment) {
            activity = (AppCompatActivity) ((Fragment) callback).getActivity();
        } else {
            throw new RuntimeException("listener must be a Activity or Fragment!");
        }

        final PermissionRequest request = buildPermissionRequest(activity, groupCode);

        // A code whose group is unknown yields no request and is ignored.
        if (request == null)
            return;

        if (request.permissions.length == 0) {
            callback.onRequestResult(groupCode, indexCode);
        } else {
            showGotoSettingsDialog(activity, request);
        }
    }

    /**
     * Confirming opens the app's settings page; declining finishes the activity only for
     * forceFinish groups. The callback is never called from here, so the caller must request again
     * after the user returns from settings.
     */
    public static void showGotoSettingsDialog(final AppCompatActivity activity, final PermissionRequest request) {
        ConfirmBuilder builder = ConfirmBuilder.create();
        builder.setTag(request.tag);
        builder.setTitle(request.title);
        builder.setMessage(request.message);
        builder.setLeftButtonText(activity.getString(R.string.cancel));
        builder.setRightButtonText(activity.getString(R.string.common_goto_set));
        builder.setListener(new ConfirmFragment.ConfirmListener() {
            @Override
            public void onConfirm(String tag, boolean confirmed) {
                if (confirmed) {
                    openAppSettings(activity);
                } else if (request.forceFinish) {
                    activity.finish();
                }
            }

        });
        builder.show(activity.getSupportFragmentManager());
    }

    /**
     * 跳转到相应的应用设置里修改权限
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's name points the details screen at this app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Keeps the wanted order. If everything is granted it returns an empty array, which
     * requestPermissions and handlePermissionResult treat as success.
     */
    public static String[] filterDeniedPermissions(Context context, String[] wantedPermissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String perm : wantedPermissions) {

            if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(perm);
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Stops at the first denied permission; an empty array returns true.
     */
    public static boolean hasAllPermissions(Context context, String[] wantedPermissions) {
        if (Build.VERSION.SDK_INT < 23)
            return true;

        for (String perm : wantedPermissions) {

            if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasPermission(Context context, String wantedPermission) {
        if (Build.VERSION.SDK_INT < 23)
            return true;

        return PermissionChecker.checkSelfPermission(context, wantedPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Inverse of encodeRequestCode for the group: 2007 / 1000 = 2.
     */
    private static int getRequestGroup(int requestCode) {
        return requestCode / 1000;
    }

    /**
     * Inverse for the function code: 2007 % 1000 = 7.
     */
    private static int getRequestIndex(int requestCode) {
        return requestCode % 1000;
    }

    private static int encodeRequestCode(int groupCode, int indexCode) {
        return 1000 * groupCode + indexCode;
    }
}
