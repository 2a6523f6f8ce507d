package com.selravan.kids.view.chatline;

import android.content.Context;
import android.util.AttributeSet;

import com.selravan.kids.view.MyLineChart;

/**
 * The heart rate screen's chart: the day's line chart of MyLineChart.
 */
public class MyLineChartView extends MyLineChart {

    public MyLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
