package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

/**
 * Server calls of the heart rate screens; every answer goes to the handler.
 */
public interface IHeartRateModel {
    void getHeartRateSettings(String userkey, String terminalid, IHeartRateHandler handler);

    void updateHeartRateSettings(String userkey, String terminalid, HeartRateModeQueryResult.Result settings, IHeartRateHandler handler);

    /**
     * date: the day, "yyyy-MM-dd".
     */
    void queryHeartRate(String userkey, String terminalid, String date, IHeartRateHandler handler);
}
