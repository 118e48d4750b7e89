package com.yf.smart.weloopx.core.model;

import com.yf.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics cache of the signed-in user: load() binds it to that user, refresh() drops what
 * it holds so the next read asks the server again.
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    private static final ConfigLoader instance = new ConfigLoader();

    private final Map<String, Object> cache = new ConcurrentHashMap<>();
    private volatile String userId = "";

    public static ConfigLoader getInstance() {
        return instance;
    }

    public synchronized void load() {
        String current = UserManager.getInstance().getUserId();
        if (current == null) {
            current = "";
        }
        if (!current.equals(userId)) {
            cache.clear();
            userId = current;
        }
        Logger.debug(TAG, "load for user " + userId + ", " + cache.size() + " entries");
    }

    public void refresh() {
        cache.clear();
        Logger.debug(TAG, "refresh");
    }
}
