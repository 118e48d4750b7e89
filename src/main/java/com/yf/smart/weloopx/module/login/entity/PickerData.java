/*
 * Builds four integer lists at construction, each a stepped range wrapped as Values, which pairs
 * the numbers with their decimal texts so a wheel's selected index maps back to a number. Both
 * lists inside Values are unmodifiable and index-aligned.
 */
package com.yf.smart.weloopx.module.login.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The value lists of the profile pickers: birth years, heights, weights and step goals. */
public class PickerData {
    private final Values birthYears;
    private final Values heights;
    private final Values weights;
    private final Values stepGoals;

    public PickerData(int minYear, int maxYear, int minHeight, int maxHeight, int minWeight, int maxWeight,
                      int stepUnit, int stepCount) {
        birthYears = Values.range(minYear, maxYear, 1);
        heights = Values.range(minHeight, maxHeight, 1);
        weights = Values.range(minWeight, maxWeight, 1);
        // Step goals run from one unit to stepCount units: unit 1000 and count 3 give 1000, 2000
        // and 3000.
        stepGoals = Values.range(stepUnit, stepUnit * stepCount, stepUnit);
    }

    public Values getBirthYears() {
        return birthYears;
    }

    public Values getHeights() {
        return heights;
    }

    public Values getWeights() {
        return weights;
    }

    public Values getStepGoals() {
        return stepGoals;
    }

    /** One picker's values, index 0 first, with their texts for a wheel. */
    public static class Values {
        private final List<Integer> values;
        private final List<String> texts;

        Values(List<Integer> values) {
            this.values = Collections.unmodifiableList(values);
            List<String> list = new ArrayList<>();
            for (Integer value : values) {
                list.add(String.valueOf(value));
            }
            this.texts = Collections.unmodifiableList(list);
        }

        static Values range(int from, int to, int step) {
            List<Integer> list = new ArrayList<>();
            // Both ends are included; a from above to gives an empty list.
            for (int v = from; v <= to; v += step) {
                list.add(v);
            }
            return new Values(list);
        }

        public List<String> getValueFormatList() {
            return texts;
        }

        public int indexOf(int value) {
            // The int is boxed and compared by value; a value not in the list gives -1.
            return values.indexOf(value);
        }
    }
}
