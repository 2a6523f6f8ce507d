package com.selravan.kids.mvp.pedometer;

/**
 * Receives today's step count of a watch. May be called from any thread.
 */
public interface IPedometerView {
    void updateStepCount(int count, String terminalid);
}
