package com.selravan.kids.bean;

/**
 * One point of a day's line chart: x is the hour of the day (0 to 24), y the reading.
 */
public class LineChartValue {
    private float x;
    private int y;

    public LineChartValue(float x, int y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
