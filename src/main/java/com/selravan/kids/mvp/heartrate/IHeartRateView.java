package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

/**
 * The heart rate screen: a day's readings and the answer of a measurement.
 */
public interface IHeartRateView {
    /**
     * The readings of the day asked for; the list may be null or empty.
     */
    void updateHeartRate(List<HeartRateQueryResult.Result> list);

    /**
     * The new reading of a measurement, or null when the watch could not measure.
     */
    void updateAutoHeartRate(HeartRateQueryResult.Result result);

    void error();
}
