package com.yf.smart.weloopx.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uri for a file handed to another app (camera output, crop): the FileProvider
 * "&lt;package&gt;.fileprovider" when the manifest declares it, else a file:// Uri.
 */
public class FileUriUtils {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
