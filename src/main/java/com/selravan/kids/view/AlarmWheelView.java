package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.selravan.kids.view.wheelview.NumericWheelAdapter;

/**
 * A wheel of numbers for the alarm time (the hours 0-23 or the minutes 0-59). The current item
 * is the index into the adapter's numbers, each shown with the label after it ("07 h").
 */
public class AlarmWheelView extends NumberPicker {
    private NumericWheelAdapter adapter;
    private String label = "";

    public AlarmWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        setMinValue(0);
        setMaxValue(adapter.getItemsCount() - 1);
        updateLabels();
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setLabel(String label) {
        this.label = label;
        updateLabels();
    }

    /** The text size (sp) of the numbers (API 29 and later); count, the visible rows, is the picker's own (3). */
    public void setTextSizeAndItemCount(int textSize, int count) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        }
    }

    private void updateLabels() {
        if (adapter == null) {
            return;
        }
        String[] values = new String[adapter.getItemsCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = adapter.getItem(i) + " " + label;
        }
        setDisplayedValues(values);
    }
}
