package com.yf.smart.weloopx.core.model.net.http;

import org.xutils.http.RequestParams;

import java.io.File;

/**
 * The HTTP cache: a directory under the app's cache dir and its size limit, set on every request.
 */
public final class HttpCache {

    private static final String DIR_NAME = "http_cache";
    private static File dir;
    private static long maxBytes;

    private HttpCache() {
    }

    public static synchronized void init(String cacheDir, long bytes) {
        dir = new File(cacheDir, DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(cacheDir);
        }
        maxBytes = bytes;
    }

    /** The cache directory, or null before init. */
    public static synchronized File getDir() {
        return dir;
    }

    public static synchronized void apply(RequestParams params) {
        if (dir != null) {
            params.setCacheDirName(DIR_NAME);
            params.setCacheSize(maxBytes);
        }
    }
}
