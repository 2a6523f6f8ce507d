package com.selravan.kids.bean;

/**
 * One reading of the heart rate or blood oxygen history list: the value, the time of day as sent
 * ("HH:mm:ss") and the label of its type.
 */
public class HeartRate {
    private int value;
    private String time;
    private String typeStr;

    public HeartRate(int value, String time, String typeStr) {
        this.value = value;
        this.time = time;
        this.typeStr = typeStr;
    }

    public int getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }

    public String getTypeStr() {
        return typeStr;
    }
}
