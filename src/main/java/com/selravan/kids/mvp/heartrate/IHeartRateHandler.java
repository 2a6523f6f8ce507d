/*
 * One success callback for each IHeartRateModel call, plus one error callback they share.
 */
package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

/**
 * Answers of IHeartRateModel.
 */
public interface IHeartRateHandler {
    void getHeartRateSttingsSuccess(HeartRateModeQueryResult.Result result);

    void setHeartRateSttingsSuccess();

    void queryHeartRateSuccess(List<HeartRateQueryResult.Result> data);

    /**
     * Called when any of the three calls fails.
     */
    void error(int code, String error);
}
