/*
 * Keeps the one shared copy of the bound watch's feature list and whether it has arrived.
 * setFeatures stores a new list and reset clears it, and each then tells every registered
 * listener; getFeature looks a key up in the stored list.
 */
package com.yf.smart.weloopx.device.setting.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the bound watch's feature list is known; tells listeners when it changes.
 */
public class DeviceSettingManager {

    private static final DeviceSettingManager instance = new DeviceSettingManager();

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * disturbing the loop that is notifying.
     */
    private final List<DeviceSettingListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean featureReady;
    private volatile List<DeviceSettingItem> features = Collections.emptyList();

    public static DeviceSettingManager getInstance() {
        return instance;
    }

    public void addListener(DeviceSettingListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceSettingListener listener) {
        listeners.remove(listener);
    }

    public boolean isFeatureReady() {
        return featureReady;
    }

    public void setFeatures(List<DeviceSettingItem> newFeatures) {
        // The caller's list is copied and wrapped read-only, so later changes to it reach neither
        // getFeature nor the listeners; a null list throws.
        List<DeviceSettingItem> copy = Collections.unmodifiableList(new ArrayList<>(newFeatures));
        featureReady = true;
        features = copy;
        for (DeviceSettingListener listener : listeners) {
            listener.onFeaturesChanged(copy, null);
        }
    }

    /** The feature with this key, or null when the watch has not reported it. */
    public DeviceSettingItem getFeature(String key) {
        // A linear scan where the first item with an equal key wins, so with duplicate keys the
        // later ones are never returned.
        for (DeviceSettingItem item : features) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    public void reset() {
        featureReady = false;
        features = Collections.emptyList();
        for (DeviceSettingListener listener : listeners) {
            listener.onFeaturesReset();
        }
    }
}
