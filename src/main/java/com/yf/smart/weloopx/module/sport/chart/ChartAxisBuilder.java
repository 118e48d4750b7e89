/*
 * Turns an activity duration into time-axis ticks for a chart. buildChartData picks a tick unit
 * from the duration band, and buildAxis fills the shared step, positions and labels fields, which
 * are then placed in a new ChartData, so each call overwrites the last result.
 */
package com.yf.smart.weloopx.module.sport.chart;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.module.sport.entity.ChartData;

public class ChartAxisBuilder {

	private int shortDurationMinutes = 15;
	private int mediumDurationMinutes = 60;

	private int durationMinutes;
	private float[] positions;
	private String[] labels;

	private int step;
	private int labelCount;

	private void buildAxis(int partCount) {
		// Aims for about three ticks per span, rounded to a multiple of partCount; 40 minutes with
		// partCount 5 gives 40/5/3, which rounds to 3, so the step is 15.
		step = (int) Math.round(durationMinutes * 1.0 / partCount / 3) * partCount;

		// Short durations round to zero, e.g. 1 minute with partCount 1; this fallback also keeps
		// the modulo below from dividing by zero.
		if (step == 0) {
			step = partCount * 1;
		}

		int remainder = durationMinutes % step;
		int quotient = durationMinutes / step;

		// An extra end tick is added only when the leftover is at least half a step; 40 minutes at
		// step 15 leaves 10, giving ticks 0, 15, 30 and 40.
		if ((remainder * 2 >= step) && remainder != 0) {
			labelCount = quotient + 2;
		} else {
			labelCount = quotient + 1;
		}

		Logger.log("XyValueAndTextEntity", "step = " + step + ",remainder=" + remainder + ",quotient=" + quotient);

		positions = new float[labelCount];
		labels = new String[labelCount];
		for (int i = 0; i < labelCount; i++) {
			// Positions are in seconds while labels are in minutes.
			positions[i] = i * step * 60;
			labels[i] = String.valueOf(i * step);

			// The extra tick would pass the duration, so it is pulled back to the previous tick
			// plus the remainder.
			if ((i == (labelCount - 1)) && (i * step) > durationMinutes) {
				positions[i] = positions[i - 1] + remainder * 60;
				labels[i] = String.valueOf((int) positions[i - 1] / 60 + remainder);
			}
		}
	}

	public ChartData buildChartData(int durationSeconds) {
		durationMinutes = durationSeconds / 60;

		// Seconds are truncated to whole minutes first; up to 15 minutes uses 1-minute units, up
		// to 60 uses 5, and longer uses 30.
		if (durationMinutes <= shortDurationMinutes) {
			buildAxis(1);
		} else if (durationMinutes > shortDurationMinutes && durationMinutes <= mediumDurationMinutes) {
			buildAxis(5);
		} else if (durationMinutes > mediumDurationMinutes) {
			buildAxis(30);
		}

		ChartData chartData = new ChartData();
		chartData.setPositions(positions);
		chartData.setLabels(labels);

		return chartData;
	}
}
