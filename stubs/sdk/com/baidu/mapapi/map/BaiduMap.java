// Stand-in for the Baidu map SDK: BaiduMap, the map controller (draws nothing).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/** Stand-in for Baidu's BaiduMap: draws nothing; a snapshot is a blank bitmap of the view's size. */
public class BaiduMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int width = Math.max(1, mapView.getWidth());
            int height = Math.max(1, mapView.getHeight());
            callback.onSnapshotReady(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        });
    }
}
