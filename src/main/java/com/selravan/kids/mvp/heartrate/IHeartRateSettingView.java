package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

/**
 * The heart rate settings screen.
 */
public interface IHeartRateSettingView {
    /**
     * The settings read from the server; result may be null.
     */
    void updateSettings(HeartRateModeQueryResult.Result result);

    void error();

    /**
     * The settings were saved.
     */
    void success();
}
