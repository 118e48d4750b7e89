/*
 * Shows a record's route on a map with a 0–100 slider. Moving the slider asks LocusPresenter for
 * the point at that fraction of the route. The presenter answers through the LocusView methods,
 * which move the map's current-point mark and fill four text rows. render must run before the
 * slider callbacks or moveTo, since it creates the presenter, map helper, slider and rows. The map
 * view follows the fragment's resume, pause and destroy, and a LocusSnapshotMapEvent makes it
 * capture a bitmap that getLocusSnapshot returns and the share callback is told about.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.helper.RouteMapHelper;
import com.yf.smart.weloopx.module.sport.entity.LocusPoint;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.presenter.LocusPresenter;
import com.yf.smart.weloopx.module.sport.presenter.LocusView;
import com.yf.smart.weloopx.module.sport.presenter.ShareCallback;

import java.util.Locale;

/**
 * The route on the map with a slider that moves along it and shows speed, distance and heart
 * rate at that point.
 */
public class LocusFragment extends SportPageFragment implements LocusView {

    private LocusPresenter presenter;
    /**
     * Told through onSnapshotReady once a map snapshot has been stored; may be null, and is then
     * skipped.
     */
    private ShareCallback snapshotListener;
    /**
     * Null until the first map snapshot has completed.
     */
    private Bitmap locusSnapshot;
    private MapView mapView;
    private RouteMapHelper mapHelper;
    private SeekBar slider;
    private TextView pointView;
    private TextView speedView;
    private TextView distanceView;
    private TextView heartRateView;

    public static LocusFragment newInstance() {
        return new LocusFragment();
    }

    public void setSnapshotListener(ShareCallback listener) {
        snapshotListener = listener;
    }

    public Bitmap getLocusSnapshot() {
        return locusSnapshot;
    }

    /**
     * Runs on every refresh, so each record update creates a new presenter, map view, helper,
     * slider and rows; the base class has already removed the previous views.
     */
    @Override
    protected void render(final SportRecord record) {
        presenter = new LocusPresenter(this, getContext());
        mapView = new MapView(getContext());
        // 240 dp converted to pixels for the map's height.
        int height = (int) (240 * getResources().getDisplayMetrics().density);
        content.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        mapHelper = new RouteMapHelper(getContext(), record.getActivity().getMode());
        mapHelper.attachMapView(mapView);
        mapHelper.drawRoute(record.getGpsItems());
        slider = new SeekBar(getContext());
        // Progress is a percent of the route; it is divided by 100 below to give the 0..1 fraction
        // the presenter takes.
        slider.setMax(100);
        content.addView(slider);
        pointView = addRow("");
        speedView = addRow("");
        distanceView = addRow("");
        heartRateView = addRow("");
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Records without GPS points never reach the presenter, so dragging then changes
                // nothing.
                if (!record.getGpsItems().isEmpty()) {
                    presenter.showLocusAt(record, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        presenter.markStarted();
        // Starts the readout at the route's beginning, fraction 0, once the presenter is marked
        // started.
        if (!record.getGpsItems().isEmpty()) {
            presenter.showLocusAt(record, 0f);
        }
    }

    /**
     * Rounds a fraction to the slider's percent, e.g. 0.456 becomes 46. When the value changes,
     * setProgress fires onProgressChanged, which drives the presenter as a drag would. render must
     * have run first, because slider is null before then.
     */
    public void moveTo(float fraction) {
        slider.setProgress(Math.round(fraction * 100));
    }

    @Subscribe
    public void onSnapshotEvent(LocusSnapshotMapEvent event) {
        // Ignores events that are not snapshot requests, and those that arrive before the map
        // exists or after onDestroyView nulled it.
        if (!event.isSnapshot() || mapView == null) {
            return;
        }
        // The bitmap arrives later in this callback; it is stored before the listener is told, so
        // getLocusSnapshot already returns it inside onSnapshotReady.
        mapView.getMap().snapshot(bitmap -> {
            locusSnapshot = bitmap;
            if (snapshotListener != null) {
                snapshotListener.onSnapshotReady();
            }
        });
    }

    @Override
    public void showGuide(int step) {
        // The step is not read; each call appends one more guide row at the bottom of the column.
        addRow(getString(R.string.sport_locus_guide));
    }

    @Override
    public void showLocusPoint(LocusPoint point) {
        // The mark is moved by the point's GPS timestamp rather than by its coordinates.
        mapHelper.updateCurrentPointMark(point.getGpsItem().getTimestampInSecond());
        // Locale.US keeps a dot as the decimal separator; latitude and longitude get six decimals.
        pointView.setText(String.format(Locale.US, "%.6f, %.6f", point.getGpsItem().getLatitudeInDegree(),
                point.getGpsItem().getLongitudeInDegree()));
        showSpeed(String.format(Locale.US, "%.1f", point.getSpeed()));
    }

    @Override
    public void showSpeed(String speed) {
        speedView.setText(getString(R.string.sport_speed) + " " + speed);
    }

    @Override
    public void showDistance(String distance) {
        distanceView.setText(getString(R.string.sport_distance) + " " + distance);
    }

    @Override
    public void showHeartRate(String heartRate) {
        heartRateView.setText(getString(R.string.heart_rate) + " " + heartRate);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The map is destroyed and nulled before the base call, so later onResume, onPause or snapshot
     * events skip it.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }
}
