package com.selravan.kids.view.wheelview;

import java.util.Locale;

/**
 * The numbers minValue..maxValue for a wheel, shown with two digits (7 as "07").
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        return String.format(Locale.US, "%02d", minValue + index);
    }
}
