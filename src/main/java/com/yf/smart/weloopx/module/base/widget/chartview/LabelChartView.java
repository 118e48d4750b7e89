/*
 * Draws a bar chart with a labelled Y axis, a labelled X axis, an optional draggable cursor and an
 * optional label for one selected bar, each built as an element added to a ChartView. Callers
 * configure it through chained setters. These fill two ChartDataSet objects (bars in primaryData,
 * lines in secondaryData) and the axis elements. refresh then binds both data sets to their layers
 * before the base view redraws. Each inner element maps data coordinates to screen coordinates in
 * prepare through the ChartArea it is given, and keeps that area for draw and touch handling. The
 * elements share outer state: the X axis reads the Y axis half spacing and the bar layer base, the
 * label element copies the bar stroke width into strokeWidth, and the cursor and label elements
 * both search primaryData's points.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.ChartArea;
import com.yf.lib.ui.views.chart.ChartComponent;
import com.yf.lib.ui.views.chart.ChartElement;
import com.yf.lib.ui.views.chart.ChartView;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelChartView extends ChartView {

    private CursorElement cursor;

    private YAxisElement yAxis;
    private XAxisElement xAxis;
    private ChartLayer lineLayer;
    private ChartLayer barLayer;
    /**
     * Data-space point that caps the first X gridline when top lines are on; XAxisElement maps it
     * in prepare, and null lets that line run to the content top.
     */
    private PointF topPoint;
    /**
     * Image drawn above the selected bar by HistogramElement; null skips both the image and the
     * line that joins it to the bar.
     */
    private Bitmap markerBitmap;

    /**
     * Bar data drawn by barLayer and also the source of points for cursor and label hit-testing,
     * so both searches rely on these points being ordered by x.
     */
    private ChartDataSet primaryData;
    /**
     * Line data bound to lineLayer in refresh, with point markers turned off.
     */
    private ChartDataSet secondaryData;
    private HistogramElement labelElement;

    private boolean histogramFilled;
    private int labelOffset = 10;//标签轴向左偏移量
    private boolean labelsVisible = false;
    /**
     * Bar stroke width copied from barLayer's paint in HistogramElement.prepare and reused by its
     * touch handling to decide whether a touch lands on a bar.
     */
    private float strokeWidth = 0;
    private String xAxisTitle;
    /**
     * Title anchor in data coordinates, mapped in XAxisElement.prepare; null centres the title
     * under the last label instead.
     */
    private PointF xAxisTitlePosition;
    /**
     * Read by the YAxisElement constructor to decide whether its reference line is dashed;
     * setDashedGrid changes it afterwards.
     */
    private boolean dashedGrid;

    public LabelChartView(Context context) {
        this(context, null);
    }

    public LabelChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelChartView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        yAxis = new YAxisElement(context);
        addElement(yAxis);

        xAxis = new XAxisElement(context);
        addElement(xAxis);

        lineLayer = new ChartLayer();
        addElement(lineLayer);
        barLayer = new ChartLayer();
        addElement(barLayer);

        cursor = new CursorElement();
        addElement(cursor);

        labelElement = new HistogramElement();
        addElement(labelElement);

        // primaryData draws bars without a connecting line, while secondaryData draws lines
        // without point markers.
        primaryData = new ChartDataSet();
        primaryData.setLineEnabled(false);
        primaryData.setBarEnabled(true);

        secondaryData = new ChartDataSet();
        secondaryData.setPointsEnabled(false);

        if(histogramFilled)
            primaryData.setFilled(true);

        // Attributes are read from the CustomChart styleable by index: index 0 is an optional
        // integer-array resource of bar colours and index 2 is the bar width, which defaults to 2
        // when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomChart);
        int resId = a.getResourceId(0, 0);
        // If colors were set in the xml resource file, use them
        if (resId != 0) {
            setHistogramColors(resources.getIntArray(resId));
        }
        float dimension = a.getDimension(2, 2);
        setHistogramBarWidth(dimension);

        // A TypedArray has to be recycled once its values are read, and nothing reads from it
        // after this point.
        a.recycle();
    }

    public LabelChartView setTopPoint(android.graphics.PointF topPoint) {
        this.topPoint = topPoint;
        return this;
    }

    public LabelChartView setDataVisible(boolean isVisible){
        primaryData.setVisible(isVisible);
        secondaryData.setVisible(isVisible);
        return this;
    }

    public LabelChartView setMarkerBitmap(Bitmap bitmap){
        this.markerBitmap = bitmap;
        return this;
    }

    public LabelChartView setHistogramColors(int[] colors){
        primaryData.setColors(colors);
        return this;
    }

    public LabelChartView setHistogramBarWidth(float size){
        primaryData.setBarWidth(size);
        return this;
    }

    public void setHistogramColor(int color){
        primaryData.setColor(color);
    }

    /**
     * Replaces the bar points with one point per x. yLineValues must be at least as long as
     * xLineValues or the loop throws. The x array also becomes the cursor's positions, which are
     * read again on its next prepare. A null array leaves everything unchanged.
     */
    public LabelChartView setCurveData(float[] xLineValues, float[] yLineValues){
        if(xLineValues == null || yLineValues == null)
            return this;
        cursor.setXValues(xLineValues);
        primaryData.clear();
        for(int i = 0; i < xLineValues.length; i++){
            PointF point = new PointF(xLineValues[i], yLineValues[i]);
            primaryData.addPoint(point);
        }

        return this;
    }

    /**
     * Replaces the bar data with one series per list entry, pairing x and y arrays by index; the y
     * list and each y array must be at least as long as their x counterparts. Unlike setCurveData,
     * this leaves the cursor positions as they were.
     */
    public LabelChartView setMultiCurveData(List<float[]> xLineValues, List<float[]> yLineValues){
        if(xLineValues == null || xLineValues.isEmpty() || yLineValues == null || yLineValues.isEmpty() )
            return this;
        primaryData.clear();
        for(int i = 0; i < xLineValues.size(); i ++){
            float[] xdatas = xLineValues.get(i);
            float[] ydatas = yLineValues.get(i);
            List<PointF> chartData = new ArrayList<PointF>();
            for(int j = 0; j < xdatas.length; j++){
                PointF point = new PointF(xdatas[j], ydatas[j]);
                chartData.add(point);
            }
            primaryData.addSeries(chartData);
        }
        return this;
    }

    /**
     * Works like setCurveData but also hands ycache to the label element. The labels are only
     * passed on if setBarLabelsVisible(true) ran before this call; otherwise ycache is dropped.
     */
    public LabelChartView setLabeledCurveData(float[] xLineValues, float[] yLineValues, String[] ycache){
        if(xLineValues == null || yLineValues == null)
            return this;
        cursor.setXValues(xLineValues);
        if(labelsVisible && ycache != null) labelElement.setLabels(ycache);
        primaryData.clear();
        for(int i = 0; i < xLineValues.length; i++){
            PointF point = new PointF(xLineValues[i], yLineValues[i]);
            primaryData.addPoint(point);
        }

        return this;
    }

    /**
     * Each value becomes a point (value, 0), so only x is carried. The list replaces primaryData's
     * points and is bound to the bar layer at once rather than waiting for refresh. Null or empty
     * input changes nothing.
     */
    public LabelChartView setHistogramValues(float[] barValues){
       if(barValues == null || barValues.length == 0)
            return this;
        List<PointF> points = new ArrayList<PointF>();
        for(float f : barValues){
            PointF point = new PointF(f, 0);
            points.add(point);
        }

        primaryData.setPoints(points);
        barLayer.setDataSet(primaryData);

        return this;
    }

    public LabelChartView setYAxisStyle(boolean isRefLineVisible, float offsetY){
        yAxis.setReferenceLineVisible(isRefLineVisible);
        yAxis.setOffsetY(offsetY);
        return this;
    }

    /**
     * Sets the visible data window. Equal Y limits are widened by one in each direction so the
     * range never collapses to zero height; for example 5 and 5 become 4 and 6.
     */
    public LabelChartView setDataLimits(float minX, float maxX, float minY, float maxY){
        if(minY == maxY){
            minY -= 1;
            maxY += 1;
        }
        Logger.log("LabelChartView","minXDataLimit=" + minX + " maxXDataLimit=" + maxX + " minYDataLimit=" + minY + " maxYDataLimit=" + maxY);
        // RectF takes left, top, right and bottom, so maxY goes in the top slot and minY in the
        // bottom, matching screen y growing downward.
        RectF rect = new RectF(minX, maxY, maxX, minY);
        setRect(rect);
        return this;
    }

    public LabelChartView setBarData(float[] xLineValues, float[] yLineValues){
        primaryData.setData(xLineValues, yLineValues);
        return this;
    }

    /**
     * Pairs each x value with the text at the same index; the draw loop indexes labels by point,
     * so xLineTexts must be at least as long as xLineValues.
     */
    public LabelChartView setXAxisLabels(@NonNull float[] xLineValues, @NonNull String[] xLineTexts){
        Logger.log("LabelChartView","xLineValues=" + Arrays.toString(xLineValues)
                + "  xLineTexts=" + Arrays.toString(xLineTexts));
        xAxis.setLabels(xLineValues, xLineTexts);
        return this;
    }

    public LabelChartView setYAxisLabels(@NonNull float[] yLineValues, @NonNull String[] yLineTexts){
        yAxis.setLabels(yLineValues, yLineTexts);
        return this;
    }

    /**
     * Like setYAxisLabels but with full points, so each label can be placed at any x as well as
     * any y.
     */
    public LabelChartView setYAxisPointLabels(@NonNull PointF[] points, @NonNull String[] yLineTexts){
        yAxis.setLabels(points, yLineTexts);
        return this;
    }

    public LabelChartView setYAxisGridVisible(Boolean isVisible){
        yAxis.setGridLinesVisible(isVisible);
        return this;
    }

    public LabelChartView setXAxisLinesVisible(boolean isVisible){
        xAxis.setTopLinesVisible(isVisible);
        return this;
    }

    /**
     * Only enables the cursor. It is placed on the next prepare, which needs x values from
     * setCurveData or setLabeledCurveData.
     */
    public LabelChartView showCursor(){
        cursor.setCursorEnabled(true);
        return this;
    }

    public LabelChartView setCursorListener(CursorListener listener){
        if(cursor != null) cursor.setListener(listener);
        return this;
    }

    @Override
    public void refresh(){
        barLayer.setDataSet(primaryData);
        lineLayer.setDataSet(secondaryData);
        super.refresh();
    }
    /**
     * Offsets are stored as points (offset, 0), one per entry, in the same way as
     * setHistogramValues; null or empty input keeps the previous offsets.
     */
    public LabelChartView setHistogramOffsets(float[] offsets){
        if(offsets != null && offsets.length > 0){
            List<PointF> points = new ArrayList<PointF>();
            for(float f : offsets){
                PointF point = new PointF(f, 0);
                points.add(point);
            }
            primaryData.setOffsets(points);
        }

        return this;
    }

    /**
     * Applies the same 20-on, 15-off dash to the X gridlines and the Y gridlines; the Y reference
     * line's paint is not touched here.
     */
    public LabelChartView setDashedGrid(boolean isDashed){
        dashedGrid = isDashed;
        xAxis.setDashed(isDashed);
        yAxis.setDashed(isDashed);
        return this;
    }

    /**
     * Draggable vertical cursor over the bars. prepare places it at the first x value, touches
     * move it, and the listener receives its position as a fraction of the data span.
     */
    private class CursorElement extends ChartElement implements ChartComponent {
        private ChartArea chartArea;

        private float cursorX;

        private float cursorY;

        private float maxX;

        private float minX;

        private int bottomRows;

        private PointF touchPoint;
        private Paint fillPaint;
        private Paint strokePaint;
        private Paint dotPaint;
        private boolean cursorEnabled;
        private CursorListener listener;

        private List<PointF> points;
        /**
         * Orders points by x truncated to int, so two points within the same whole unit compare
         * equal; binarySearch over primaryData's points needs them to be in this order already.
         */
        private final Comparator<PointF> pointComparator = new Comparator<PointF>(){
            @Override
            public int compare(PointF lhs, PointF rhs) {
                return compareByX(lhs, rhs);
            }

            public int compareByX(PointF lhs, PointF rhs) {
                return (int)lhs.x - (int)rhs.x;
            }
        };

        /**
         * Start time for the 40 ms throttle in handleTouch.
         */
        private long lastTouchTime = System.currentTimeMillis();

        /**
         * Last x reported to the listener; a touch at the same whole pixel is ignored.
         */
        private float lastX = 0;

        /**
         * Data-space x positions from setCurveData; prepare dereferences this while the cursor is
         * enabled, so curve data must be set first.
         */
        private float[] xValues;


        public CursorElement(){
            minX = 0;
            maxX = 0;
            bottomRows = 12;//标尺距x轴的数据行数
            cursorEnabled = false;

            this.touchPoint = new PointF();
            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xffff8e2a);


            dotPaint = new Paint();
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setColor(0xffffffff);
        }

        @Override
        public void prepare(ChartArea area) {
            chartArea = area;
            points = primaryData.getPoints();
            if(!cursorEnabled) return;

            fillPaint.setStrokeWidth(1.5F * area.getScale());
            strokePaint.setStrokeWidth(1.5F * area.getScale());

            if(xValues.length > 0 && points.size() > 0){
                cursorX = area.mapPoint(new PointF(xValues[0], 0), null).x;
                cursorY = points.get(0).y;
                minX = points.get(0).x;
                maxX = points.get(points.size() - 1).x;

                if(listener != null) listener.onPositionChanged(0);
            }

        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            if(!cursorEnabled) return false;
            // Actions 0 and 2 are MotionEvent ACTION_DOWN and ACTION_MOVE. ACTION_UP (1) and
            // everything else, including action values that carry a pointer index, are not
            // consumed.
            int actionIndex = event.getAction();

            switch(actionIndex){
                case 0:
                case 2:
                    handleTouch(event);
                    return true;
                case 1:
                default:
                    return false;
            }
        }

        /**
         * Ignores touches outside minX to maxX, at the same whole pixel as the last reported
         * touch, or within 40 ms of it. The timestamp and the last x only advance when a listener
         * is set.
         */
        private void handleTouch(MotionEvent event){
            float x = event.getX();
            float distX = System.currentTimeMillis() - lastTouchTime;
            if(x < minX || x > maxX || (int)x == (int)lastX || distX < 40.0F) return;
            setCursorX(x);

            if(chartArea != null){
                touchPoint.set(x - chartArea.getContentRect().left, 0);
                // On a miss, Collections.binarySearch returns minus the insertion point minus one;
                // the next two steps turn that back into the insertion point, so -4 becomes -3 and
                // then 3.
                int j = Collections.binarySearch(points, touchPoint, pointComparator);
                if (j < 0) {
                    j++;
                    j = -j;
                }
                // An insertion point past the last point means the touch is right of all data. The
                // method returns before invalidate, so cursorX has already changed but no redraw
                // is requested.
                if (j < 0 || j >= points.size()) return;

                setCursorY(points.get(j).y);

                if(listener != null){
                    // Fraction of the way from minX to maxX; for example minX 100, maxX 500 and x
                    // 300 give 0.5.
                    float f = (x - minX) / (maxX - minX);
                    listener.onPositionChanged(f);
                    lastTouchTime = System.currentTimeMillis();
                    lastX = x;
                }
            }

            invalidate();

        }

        @Override
        public void draw(Canvas canvas) {
            // A cursorX of exactly 0 counts as no cursor. The shaded area runs from minX to the
            // cursor. Both the shading and the line stop bottomRows scaled rows plus 36 pixels
            // above the content bottom.
            if(cursorX != 0 && cursorEnabled){
                fillPaint.setColor(0x21000000);
                RectF rectF = chartArea.getContentRect();
                canvas.drawRect(minX, rectF.top, cursorX, rectF.bottom - bottomRows*chartArea.getScale() - 36, fillPaint);

                fillPaint.setColor(0xffff8e2a);
                canvas.drawLine(cursorX, rectF.top, cursorX, rectF.bottom - bottomRows*chartArea.getScale()- 36, fillPaint);
                // An orange ring of radius 10 with a white dot of radius 8 on top marks the value
                // at the cursor.
                canvas.drawCircle(cursorX, cursorY, 10, strokePaint);
                canvas.drawCircle(cursorX, cursorY, 8, dotPaint);
            }
        }

        public void setCursorEnabled(boolean cursorEnabled) {
            this.cursorEnabled = cursorEnabled;
        }

        public void setListener(CursorListener listener) {
            this.listener = listener;
        }


        public void setXValues(float[] xValues) {
            this.xValues = xValues;
        }

        public void setCursorX(float cursorX) {
            this.cursorX = cursorX;
        }

        public void setCursorY(float cursorY) {
            this.cursorY = cursorY;
        }
    }

    /**
     * Y axis element that draws horizontal gridlines, text labels ending left of each mapped label
     * point, short tick marks and an optional reference line at a fixed data y.
     */
    private class YAxisElement extends ChartElement implements ChartComponent {

        private ChartArea chartArea;
        Context context;
        private Paint gridPaint;
        private Paint labelPaint;
        private Paint referencePaint;
        private boolean tickLinesVisible;
        private boolean gridLinesVisible;
        private String[] labels;
        private List<PointF> points;
        private int textSize;
        private float offsetY;
        private boolean referenceLineVisible;

        /**
         * Screen position of (0, offsetY), computed in prepare only while the reference line is
         * visible.
         */
        private PointF referencePoint;


        private Paint.FontMetrics fontMetrics ;

        /**
         * Half the screen distance between the first two labels; XAxisElement reads it as its
         * topOffset.
         */
        private float halfSpacing;

        private Path path = new Path();

        {
            tickLinesVisible = true;
            gridLinesVisible = true;
            textSize = 12;

            offsetY = 0;
            referenceLineVisible = false;
            halfSpacing = 0F;

        }

        /**
         * Changes only the gridline paint; the reference line keeps whatever effect the
         * constructor gave it.
         */
        public void setDashed(boolean isDashed){

            if(isDashed){
                DashPathEffect dash = new DashPathEffect(new float[]{20, 15}, 1);
                gridPaint.setPathEffect(dash);
            } else {
                gridPaint.setPathEffect(null);

            }

        }

        public YAxisElement(Context contextIn) {
            this.context = contextIn;
            this.gridPaint = new Paint();
            this.gridPaint.setAntiAlias(true);
            this.gridPaint.setColor(0xffcbcbcb);
            this.gridPaint.setStyle(Paint.Style.STROKE);


            this.labelPaint = new Paint();
            this.labelPaint.setAntiAlias(true);
            this.labelPaint.setColor(0xff757575);

            this.referencePaint = new Paint();
            this.referencePaint.setAntiAlias(true);
            this.referencePaint.setColor(0xfffe4000);
            this.referencePaint.setStyle(Paint.Style.STROKE);

            // The reference line is dashed only if dashedGrid was already true when this element
            // was built.
            if(dashedGrid){
                DashPathEffect dash = new DashPathEffect(new float[]{20, 15}, 1);
                this.referencePaint.setPathEffect(dash);
            }

        }

        public void setTickLinesVisible(boolean visible){
            this.tickLinesVisible = visible;
        }

        public void setGridLinesVisible(boolean visible){
            this.gridLinesVisible = visible;
        }

        @Override
        public void prepare(ChartArea area) {

            // Maps the label points to screen space and derives halfSpacing from the first two;
            // labels at screen y 100 and 160 give 30, and fewer than two labels keep the previous
            // value.
            points = area.mapPoints(getPoints());
            if(points.size() >= 2){
                halfSpacing = Math.abs(points.get(1).y - points.get(0).y) / 2;
            }
            // When the line is hidden, referencePoint keeps its old value, so turning the line on
            // needs another prepare before draw.
            if(referenceLineVisible)
                referencePoint =  area.mapPoint(new PointF(0, offsetY), null);
            labelPaint.setTextSize(textSize * area.getScale());
            fontMetrics = labelPaint.getFontMetrics();
            gridPaint.setStrokeWidth(1.0F * area.getScale());
            chartArea = area;
        }

        /**
         * Replaces the label points with (0, y) for each value; labels must have an entry for
         * every point because draw indexes the two together.
         */
        public void setLabels(@NonNull float[] yValues, @NonNull String[] labels){
            clearPoints();
            this.labels = labels;
            if(yValues != null){
                for (float yValue : yValues) {
                    PointF point = new PointF(0, yValue);
                    addPoint(point);
                }

            }
        }


        public void setLabels(@NonNull PointF[] points, @NonNull String[] labels){
            clearPoints();
            this.labels = labels;
            if(points != null){
                for (PointF point : points) {
                    addPoint(point);
                }

            }
        }

        @Override
        public void draw(Canvas canvas) {
            RectF bounds = chartArea.getContentRect();
            if(points != null && points.size() > 0) {
                for (int i = 0; i < points.size(); i++) {
                    PointF point = points.get(i);

                    if(gridLinesVisible){
                        path.reset();
                        path.moveTo(point.x, point.y);
                        path.lineTo(bounds.right, point.y);
                        canvas.drawPath(path, gridPaint);
                    }
                    // An empty or null label skips both its text and its tick, leaving only the
                    // gridline.
                    if(!TextUtils.isEmpty(labels[i])){
                        // The text ends 6 pixels left of the tick, which spans labelOffset pixels
                        // to the left of the point. With no padding, point x 50, text width 20 and
                        // offset 10, the text starts at 14 and the tick runs from 40 to 50.
                        // Shifting y by a quarter of the text height roughly centres the text on
                        // the line.
                        canvas.drawText(labels[i],
                                getPaddingLeft() + point.x - labelPaint.measureText(labels[i]) - 6 - labelOffset,
                                point.y + (fontMetrics.descent - fontMetrics.ascent) / 4,
                                labelPaint);

                        // The tick at the first label is optional; the other ticks are drawn
                        // whenever their label is non-empty.
                        if(i != 0 || tickLinesVisible)
                            canvas.drawLine(getPaddingLeft() + point.x - labelOffset,
                                    point.y, getPaddingLeft() + point.x, point.y, labelPaint);
                    }


                }
            }
            if(referenceLineVisible){
                path.reset();
                path.moveTo(referencePoint.x, referencePoint.y);
                path.lineTo(bounds.right, referencePoint.y);
                canvas.drawPath(path, referencePaint);
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            return false;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setReferenceLineVisible(boolean referenceLineVisible) {
            this.referenceLineVisible = referenceLineVisible;
        }

        public float getHalfSpacing(){
            return halfSpacing;
        }
    }

    /**
     * X axis element that draws labels along the bottom, vertical gridlines, an optional line at
     * the first label that rises toward topPoint, and an optional title under the last label.
     */
    private class XAxisElement extends ChartElement implements ChartComponent {
        private ChartArea chartArea;
        private Paint linePaint;
        
        private Paint textPaint;
        private String[] labels;

        private List<PointF> points;
        private PointF titlePoint;
        private PointF mappedTopPoint;
        private int textSize;
        /**
         * When false, only the first label gets a vertical gridline.
         */
        private boolean allLines;
        /**
         * When true, a line is drawn from the bar base at the first label's x.
         */
        private boolean topLines;
        private float topOffset;
        Context context;
        private Path path = new Path();
        {
            textSize = 12;
            allLines = false;
            topLines = false;
            topOffset = 0F;
        }

        public void setTopLinesVisible(boolean visible){
            this.topLines = visible;
        }

        public void setLabels(@NonNull float[] xValues, @NonNull String[] labels){
            clearPoints();

            this.labels = labels;

            if(xValues != null){
                for (float xValue : xValues) {
                    PointF point = new PointF(xValue, 0);
                    addPoint(point);
                }

            }
        }

        public void setDashed(boolean isDashed){
            if(isDashed){
                DashPathEffect dash = new DashPathEffect(new float[]{20, 15}, 1);
                linePaint.setPathEffect(dash);
            }else{
                linePaint.setPathEffect(null);
            }
        }


        public void setAllLinesVisible(boolean allVisible){
            this.allLines = allVisible;
        }

        public XAxisElement(Context context) {
            this.context = context;
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(0xffeeeeee);
            linePaint.setStyle(Paint.Style.STROKE);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xff757575);
        }

        @Override
        public void prepare(ChartArea area) {
            // Maps the label points and the title and top anchors. topOffset takes whatever
            // halfSpacing the Y axis holds at this moment.
            points = area.mapPoints(getPoints());
            Logger.d("LabelChartView","XAxisElement drawPoints="+ points);
            textPaint.setTextSize(textSize * area.getScale());
            linePaint.setStrokeWidth(1.0F * area.getScale());
            titlePoint = null;
            if(xAxisTitlePosition != null)
                titlePoint = area.mapPoint(xAxisTitlePosition, null);
            chartArea = area;
            topOffset = yAxis.getHalfSpacing();
            mappedTopPoint = null;
            if(topPoint != null)
                mappedTopPoint = area.mapPoint(topPoint, null);
        }

        @Override
        public void draw(Canvas canvas) {
            PointF p;
            RectF bounds = chartArea.getContentRect();
            // Nothing is drawn without both points and labels, and labels must have an entry for
            // each point.
            if(points == null || points.size() <= 0 || labels == null) return;


            path.reset();
            p = points.get(0);
            // This line starts at the bar layer's base y and ends half a Y label spacing above
            // topPoint, or at the content top when no topPoint is set.
            if(topLines){
                path.moveTo(p.x, barLayer.getBaseY());
                if(mappedTopPoint != null)
                    path.lineTo(p.x, mappedTopPoint.y - topOffset);
                else
                    path.lineTo(p.x, bounds.top);
                canvas.drawPath(path, linePaint);
            }


            path.reset();

            for (int i = 0; i < points.size(); i++) {
                float left;
                PointF point = points.get(i);

                // With two or more labels, the first is left-aligned at its x. Its gridline is
                // moved right by half the stroke so the whole stroke stays inside, and that x is
                // passed to primaryData as its start.
                if(points.size() > 1 && i == 0){
                    left = point.x + bounds.left + linePaint.getStrokeWidth() / 2;
                    canvas.drawText(labels[i]
                            ,point.x + bounds.left,
                           bounds.bottom - 36, textPaint);

                    primaryData.setStartX(left);

                }else if(i == points.size() - 1){
                    left = point.x + bounds.left - linePaint.getStrokeWidth() / 2;
                    if(primaryData.isLastLabelLeftAligned())
                        canvas.drawText(labels[i],point.x + bounds.left,
                                bounds.bottom - 36, textPaint);
                    else
                        canvas.drawText(labels[i],
                                point.x + bounds.left - textPaint.measureText(labels[i]),
                                bounds.bottom - 36, textPaint);

                    if(!TextUtils.isEmpty(xAxisTitle)){
                        // The title sits one text height plus 6 pixels below the label row;
                        // without a title position it is centred under the middle of a
                        // right-aligned last label.
                        if(titlePoint != null){
                            canvas.drawText(xAxisTitle,
                                    titlePoint.x,
                                    bounds.bottom - 36 + textSize * chartArea.getScale() + 6,
                                    textPaint);
                        }else{
                            canvas.drawText(xAxisTitle,
                                    point.x + bounds.left - textPaint.measureText(labels[i]) / 2 - textPaint.measureText(xAxisTitle) / 2,
                                    bounds.bottom - 36 + textSize * chartArea.getScale() + 6,
                                    textPaint);
                        }
                    }

                }else{
                    // Middle labels are centred on their point.
                    left = point.x + bounds.left;
                    canvas.drawText(labels[i],
                            point.x + bounds.left - textPaint.measureText(labels[i]) / 2,
                            bounds.bottom - 36, textPaint);
                }

                // The gridline runs from one scaled text height plus 36 pixels above the content
                // bottom up to the content top.
                if(i == 0 || allLines){
                    path.moveTo(left, bounds.bottom - textSize * chartArea.getScale() - 36);
                    path.lineTo(left, bounds.top);
                    canvas.drawPath(path, linePaint);
                }

            }
        }

        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            return false;
        }
    }
    public LabelChartView setXAxisTicksVisible(boolean isVisible){
        xAxis.setAllLinesVisible(isVisible);
        return this;
    }

    /**
     * Records the flag and passes it straight to primaryData.
     */
    public LabelChartView setHistogramFilled(boolean isFilled){
        histogramFilled = isFilled;
        primaryData.setFilled(isFilled);
        return this;
    }

    public LabelChartView setHistogramFillColor(int fillcolor){
        primaryData.setFillColor(fillcolor);
        return this;
    }

    public LabelChartView setHistogramStrokeColor(int strokeColor){
        primaryData.setStrokeColor(strokeColor);
        return this;
    }

    public void setFillMidColor(int fillMiddle) {
        primaryData.setFillMidColor(fillMiddle);
    }

    public LabelChartView setXAxisTitle(String title){
        this.xAxisTitle = title;
        return this;
    }

    public LabelChartView setXAxisTitlePosition(PointF position){
        this.xAxisTitlePosition = position;
        return this;
    }

    public interface CursorListener{
        void onPositionChanged(float position);
    }

    /**
     * Shows the label of one selected bar: a highlight line over the bar, an optional marker image
     * at the top and the label text. Touches move the selection to the nearest bar.
     */
    class HistogramElement extends ChartElement implements ChartComponent{
        private Paint labelPaint;
        private ChartArea chartArea;
        private String[] labels;
        private Paint barPaint;
        private Paint linePaint;
        private boolean touchEnabled;
        private PointF touchPoint;
        /**
         * Index into both points and labels; it starts at 0 and touch handling clamps it to the
         * label range.
         */
        private int selectedIndex;
        private float baseY;
        private long lastTouchTime;
        private List<PointF> points;

        private final Comparator<PointF> pointComparator = new Comparator<PointF>(){
            @Override
            public int compare(PointF lhs, PointF rhs) {
                return compareByX(lhs, rhs);
            }

            public int compareByX(PointF lhs, PointF rhs) {
                return (int)lhs.x - (int)rhs.x;
            }
        };

        {
            touchEnabled = false;
            touchPoint = new PointF();
            selectedIndex = 0;
            baseY = 0;
            lastTouchTime = System.currentTimeMillis();

        }

        public HistogramElement(){
            labelPaint = new Paint();
            labelPaint.setColor(0xffffffff);
            labelPaint.setTextSize(30);
            labelPaint.setAntiAlias(true);

            barPaint = new Paint();
            barPaint.setColor(0xff0cb5ff);
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);


            linePaint = new Paint();
            linePaint.setColor(0xff1d9cf8);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setStrokeWidth(4f);

        }

        public void setLabels(String[] labels){
            this.labels = labels;
        }

        public void setTouchEnabled(boolean value){
            this.touchEnabled = value;
        }

        @Override
        public void prepare(ChartArea area) {
            chartArea = area;
            points = primaryData.getPoints();
            // Copies the bar layer's stroke width and base y, so the highlight line matches the
            // bars and touch hit-testing uses the same width.
            strokeWidth = barLayer.getPaint().getStrokeWidth();
            baseY = barLayer.getBaseY();
            barPaint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing unless labels are set and labelsVisible is on; points must contain
            // selectedIndex.
            if(labels == null || !labelsVisible)return;
            labelPaint.setTextSize(12 * chartArea.getScale());

            PointF point = points.get(selectedIndex);
            String label = labels[selectedIndex];
            float width = labelPaint.measureText(label);
            Rect rect = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), rect);

            // Width of a fixed sample text, so the marker keeps the same width whatever the
            // selected label says.
            float widthHalf = labelPaint.measureText("11'00\"");

            // Redraws the selected bar from its top to the base, using the bar layer's stroke
            // width in the highlight colour.
            canvas.drawLine(point.x, point.y, point.x, baseY, barPaint);

            if(markerBitmap != null){
                canvas.drawLine(point.x, point.y, point.x, rect.height(), linePaint);
                // The marker spans the sample width plus 7 scaled pixels on each side, centred on
                // the bar, and runs from the top of the view down to three text heights.
                RectF rectF = new RectF(point.x - widthHalf / 2 - 7 * chartArea.getScale(), 0,
                        point.x + widthHalf / 2 + 7* chartArea.getScale(), rect.height() * 3);
                canvas.drawBitmap(markerBitmap, null, rectF, null);

            }


            // The label is centred on the bar, half a text height below the content top.
            canvas.drawText(label, point.x - width / 2 ,
                            chartArea.getContentRect().top + rect.height() / 2 , labelPaint);

        }



        @Override
        public boolean onTouch(MotionEvent event, ChartView view) {
            // The parent is asked not to intercept before any check, so this happens even when
            // touch is off or labels are missing.
            getParent().requestDisallowInterceptTouchEvent(true);
            if(labels == null)return false;
            if(!touchEnabled)
                return false;
            int actionIndex = event.getAction();
            switch(actionIndex){
                case 0:
                case 2:
                    handleTouch(event);
                    return true;
                case 1:
                default:
                    return false;
            }
        }

        /**
         * Allows at most one selection change per 40 ms; the time only advances when a selection
         * is applied.
         */
        private void handleTouch(MotionEvent event){

            long lastTime = System.currentTimeMillis() - lastTouchTime;
            if(lastTime < 40) return;
            int j;
            float x = event.getX();
            if(chartArea != null){
                touchPoint.set(x - chartArea.getContentRect().left, 0);
                j = Collections.binarySearch(points, touchPoint, pointComparator);
                // Turns binarySearch's miss result back into the insertion point, which is then
                // clamped to the label range.
                if (j < 0) {
                    j++;
                    j = -j;
                }
                if(j < 0)j = 0;
                if(j >= labels.length) j = labels.length - 1;
                float x1 = points.get(j).x;
                float left = x1 - strokeWidth / 2;
                float right = x1 + strokeWidth / 2;
                // The index moves to the neighbouring bar when the touch misses this bar's stroke
                // span. With bars at 100 and 140 and stroke 20, a touch at 125 gives insertion
                // point 1. Bar 140 spans 130 to 150 and 125 lies left of it, so index 0 is chosen.
                // A touch at 135 stays on index 1.
                if(left <= touchPoint.x && touchPoint.x <= right){

                }else if(touchPoint.x > right){
                    j ++;
                }else if(touchPoint.x < left){
                    j --;
                }
                // Clamped again because the step above can move past either end.
                if(j < 0) j = 0;
                if(j >= labels.length) j = labels.length - 1;

                selectedIndex = j;
                lastTouchTime = System.currentTimeMillis();
                invalidate();

                Log.i("touch", " current touch point yData = " + labels[j]);
            }

        }

    }

    public LabelChartView setHistogramTouchEnabled(boolean isEnabled) {
        primaryData.setTouchEnabled(isEnabled);
        return this;
    }

    public LabelChartView setYAxisTicksVisible(boolean isVisible){
        yAxis.setTickLinesVisible(isVisible);
        return this;
    }

    public LabelChartView setHistogramSmooth(boolean smooth) {
        primaryData.setSmooth(smooth);
        return this;
    }

    /**
     * Turns the selected-bar label and its touch handling on or off together; labels reach the
     * element only through setLabeledCurveData called after this.
     */
    public LabelChartView setBarLabelsVisible(boolean visible){
        labelsVisible = visible;
        labelElement.setTouchEnabled(visible);
        return this;
    }
}
