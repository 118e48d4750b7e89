/*
 * Runtime permission requests that can start from any Context. request either answers at once, or
 * stores the callback in the static pending map under a fresh id and starts this screen with the
 * id, permissions, title and tips as extras. onCreate shows the text and asks the system, using
 * the id as the request code. onRequestPermissionsResult takes the callback back out by that code,
 * calls it and finishes. The map and the id counter are shared by all requests and are guarded by
 * locking on the map.
 */
package com.yf.lib.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.yf.smart.weloopx.util.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions from any context: grants already held are answered at once,
 * otherwise this screen shows the title and tips and asks the system, then hands the result
 * to the callback.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_ID = "permission_request_id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TIPS = "tips";
    /**
     * Callbacks waiting for a system answer, keyed by request id; each entry is removed when its
     * result arrives.
     */
    private static final Map<Integer, PermissionCallback> pending = new HashMap<>();
    private static int nextId = 1;

    public interface PermissionCallback {
        void onResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * When everything is already held, the callback runs synchronously on the caller's thread with
     * an all-zero array, which reads as PERMISSION_GRANTED for each entry.
     */
    public static void request(Context context, String[] permissions, String title, String[] tips, PermissionCallback callback) {
        if (PermissionUtil.hasAllPermissions(context, permissions)) {
            int[] results = new int[permissions.length];
            callback.onResult(permissions, results);
            return;
        }
        int id;
        synchronized (pending) {
            id = nextId++;
            pending.put(id, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        // This flag is needed because context may be an application or service context with no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TIPS, tips);
        context.startActivity(intent);
    }

    /**
     * A null array counts as not granted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String[] tips = getIntent().getStringArrayExtra(EXTRA_TIPS);
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        if (tips != null) {
            for (String tip : tips) {
                sb.append('\n').append(tip);
            }
        }
        text.setText(sb.toString());
        setContentView(text);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Asking only on the first creation keeps a recreated screen, such as after rotation, from
        // asking twice; the pending request still reports to onRequestPermissionsResult.
        if (savedInstanceState == null && permissions != null) {
            ActivityCompat.requestPermissions(this, permissions, getIntent().getIntExtra(EXTRA_ID, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            callback = pending.remove(requestCode);
        }
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
        finish();
    }
}
