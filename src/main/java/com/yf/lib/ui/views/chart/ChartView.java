/*
 * Holds one ChartLayout and a list of layers. relayout, run from onSizeChanged and refreshLayers,
 * sets the layout's content to the padded view area and prepares every layer with it. onDraw draws
 * the layers in list order, and onTouchEvent offers each touch to the layers in that order until
 * one consumes it.
 */
package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its layers over one ChartLayout; layers draw and get touches in the order
 * added, and are prepared again after each size change or refresh.
 */
public class ChartView extends View {

    private final ChartLayout layout = new ChartLayout();
    private final List<ChartLayer> layers = new ArrayList<>();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density reaches the layers through getScale as pixels per dp.
        layout.setDensity(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Only the layout changes here; layers see the new rect at their next prepare, so call
     * refreshLayers afterwards.
     */
    public void setRect(RectF rect) {
        layout.setRect(rect);
    }

    public void clearLayers() {
        layers.clear();
    }

    public void addLayer(ChartLayer layer) {
        layers.add(layer);
    }

    public void addRenderer(final ChartRenderer renderer) {
        addLayer(new ChartLayer() {
            @Override
            public void prepare(ChartTransform transform) {
                renderer.setTransform(transform);
            }

            @Override
            public void draw(Canvas canvas) {
                renderer.draw(canvas);
            }

            @Override
            public boolean onTouch(MotionEvent event, ChartView view) {
                return renderer.onTouch(event, view);
            }
        });
    }

    public void refreshLayers() {
        relayout();
        invalidate();
    }

    /**
     * redraw and refresh do exactly what refreshLayers does.
     */
    public void redraw() {
        refreshLayers();
    }

    public void refresh() {
        refreshLayers();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    private void relayout() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is zero, so layers are not prepared until onSizeChanged
        // brings a real size.
        if (w <= 0 || h <= 0) {
            return;
        }
        layout.setContentRect(new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom()));
        // Iterating a copy lets a layer's prepare add or remove layers without a
        // ConcurrentModificationException.
        for (ChartLayer layer : new ArrayList<>(layers)) {
            layer.prepare(layout);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ChartLayer layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (ChartLayer layer : layers) {
            if (layer.onTouch(event, this)) {
                // A consumed touch causes a redraw, and later layers never see it.
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
