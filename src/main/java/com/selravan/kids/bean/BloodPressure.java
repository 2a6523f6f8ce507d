package com.selravan.kids.bean;

/**
 * One blood pressure reading of the history list: systolic (high) and diastolic (low) values,
 * the time of day as sent ("HH:mm:ss") and the label of its type.
 */
public class BloodPressure {
    private int high;
    private int low;
    private String time;
    private String typeStr;

    public BloodPressure(int high, int low, String time, String typeStr) {
        this.high = high;
        this.low = low;
        this.time = time;
        this.typeStr = typeStr;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public String getTime() {
        return time;
    }

    public String getTypeStr() {
        return typeStr;
    }
}
