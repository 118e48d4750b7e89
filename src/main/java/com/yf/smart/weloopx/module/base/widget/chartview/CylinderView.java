/*
 * Draws a bar chart of integers on top of the chart base view. setValues stores the list and finds
 * its extremes. It then sets the chart's data rectangle so that X spans every bar and Y runs from
 * 0 up to the largest value, and gives an inner renderer one point per bar. The renderer's draw
 * reads that same list and those extremes from the outer view to color the largest bar, the
 * smallest bar and the rest differently, so setValues must run before drawing.
 */
package com.yf.smart.weloopx.module.base.widget.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartItem;
import com.yf.lib.ui.views.chart.ChartLayout;
import com.yf.lib.ui.views.chart.ChartSeries;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;

/**
 * 柱形显示
 * 
 * 
 */
public class CylinderView extends YFChartView {
	private final float barWidth;

	private final float barSpacing;

	private ArrayList values;

	private int maxValue = 0;
	private int minValue = 0;

	private final int maxColor;
	private final int minColor;
	private final int defaultColor;

	private float contentWidth;

	public CylinderView(Context context) {
		this(context, null);
	}

	public CylinderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CylinderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CylinderView);
		// Attributes are read by their position in the styleable array; width falls back to 1 and
		// spacing to 0.2, and both are used as X distances in chart data space.
		barWidth = a.getDimension(4, 1);
		barSpacing = a.getDimension(5, 0.2f);
		maxColor = a.getColor(0, context.getResources().getColor(R.color.cylinder_max_color));
		minColor = a.getColor(1, context.getResources().getColor(R.color.cylinder_min_color));
		defaultColor = a.getColor(2, context.getResources().getColor(R.color.cylinder_default_color));
		a.recycle();
	}

	public CylinderView setValues(ArrayList<Integer> values){
		this.values = values;
		final int size = values.size();
		maxValue = findMax(this.values);
		// An empty list or a maximum of exactly 0 would give a Y range of zero height, so 30000 is
		// used as the top instead.
		if(maxValue == 0){
			maxValue = 30000;
		}
		minValue = findMin(this.values);
		// Example: three bars of width 10 with spacing 2 give 3*10 + 2*2 = 34.
		contentWidth = size * barWidth + (size - 1) * barSpacing;
		setRect(new RectF(0, maxValue, size * barWidth + barSpacing * (size-1), 0));

		CylinderView.CylinderRenderer bar = new CylinderView.CylinderRenderer();
		int i = 0;
		for(int value:(ArrayList<Integer>)values){
			// Each point's x is the bar's left edge and its y is the raw value; with width 10 and
			// spacing 2 the bars start at 0, 12 and 24.
			float left = i * (barWidth + barSpacing);
			bar.addPoint(new PointF(left, value));
			i++;
		}
		addItem(bar);
		return this;
	}
	public void refresh2(){
		refresh();
	}

	private int findMax(ArrayList<Integer> list){
		if(list.size() == 0)return 0;
		int max = list.get(0).intValue();
		for(int value:list){
			if(value>max){
				max = value;
			}
		}
		return max;
	}

	private int findMin(ArrayList<Integer> list){
		if(list.size() == 0)return 0;
		int min = list.get(0).intValue();
		for(int value:list){
			if(value<min){
				min = value;
			}
		}
		return min;
	}

	/**
	 * Returns the last position holding minValue, or 0 if none matches; it compares against the
	 * field rather than recomputing from the list.
	 */
	private int indexOfMin(ArrayList<Integer> list){
		int i = 0;
		int index = 0;
		for(int value:list){
			if(value == minValue){
				index = i;
			}
			i++;
		}
		return index;
	}

	/**
	 * Returns the first position holding maxValue, or 0 if none matches.
	 */
	private int indexOfMax(ArrayList<Integer> list){
		int i = 0;
		for(int value:list){
			if(value == maxValue){
				return i;
			}
			i++;
		}
		return 0;
	}

	public class CylinderRenderer extends ChartSeries implements ChartItem {

		private ChartLayout chartLayout;
		private Paint paint = new Paint();
		/**
		 * Copied from the outer view when the renderer is constructed.
		 */
		private float barWidth;

		public CylinderRenderer() {
			paint.setStyle(Paint.Style.FILL);
			barWidth = CylinderView.this.barWidth;
		}

		@Override
		public void setChartLayout(ChartLayout chartLayout) {
			this.chartLayout = chartLayout;
		}

		@Override
		public void draw(Canvas canvas) {
			paint.setColor(Color.WHITE);
			// Paints the whole view white before the bars, covering anything drawn beneath.
			canvas.drawRect(0,0,CylinderView.this.getWidth(),CylinderView.this.getHeight(), paint);

			paint.setColor(defaultColor);

			int minIndex = indexOfMin(values);
			int maxIndex = indexOfMax(values);
			int index = 0;

			for (PointF point : getPoints()) {
				// The max check comes first, so if both indices point at the same bar it is drawn
				// in the max color.
				if(index == maxIndex){
					paint.setColor(maxColor);
				}else if(index == minIndex){
					paint.setColor(minColor);
				}else{
					paint.setColor(defaultColor);
				}
				RectF rectF = null;
				// The bar's right edge at Y=0 supplies both the rectangle's right side and its
				// baseline.
				PointF right = new PointF(point.x + barWidth, 0);
				PointF screenPoint2 = chartLayout.toScreen(right, null);
				// Half the bar's screen width, used as the corner radius so the bar's end is fully
				// rounded.
				float corners = this.chartLayout.toScreenLength(barWidth) * 0.5f;
				// Zero or negative values still get a stub two radii tall above the point's screen
				// position, so the bar stays visible.
				if (point.y <= 0) {
					PointF screenPoint = chartLayout.toScreen(point, null);
					rectF = new RectF(screenPoint.x, screenPoint.y - corners*2, screenPoint2.x, screenPoint2.y);
					canvas.drawRoundRect(rectF, corners, corners, paint);
				} else{
					PointF bottom = new PointF(0, 0);
					PointF screenPointBottom = chartLayout.toScreen(bottom, null);
					PointF screenPoint = chartLayout.toScreen(point, null);
					// A short positive bar is raised so its top sits at least two radii above the
					// baseline, which keeps the rounded corners from overlapping the bottom.
					if(screenPoint.y > screenPointBottom.y-corners*2){
						screenPoint.y = screenPointBottom.y-corners*2;
					}
					rectF = new RectF(screenPoint.x, screenPoint.y, screenPoint2.x, screenPoint2.y);
					canvas.drawRoundRect(rectF, corners, corners, paint);
				}

				index++;
			}

		}

		@Override
		public boolean onTouch(MotionEvent ev, YFChartView view) {
			// Touch events are not consumed.
			return false;
		}
	}

}
