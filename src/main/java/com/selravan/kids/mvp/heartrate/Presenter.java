/*
 * Connects the heart-rate settings screen and the heart-rate list screen to HeartRateModel and
 * HeartRateClient for one terminal id. Views attach and detach themselves, and every callback
 * checks for null, so results that arrive after a detach are dropped. Requests use the user key
 * (and for the live query the user id) read from AppDefault at call time. HeartRateModel reports
 * back through the IHeartRateHandler methods implemented here.
 */
package com.selravan.kids.mvp.heartrate;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

import rx.Subscriber;

public class Presenter implements IHeartRateHandler {
    private String terminalid;
    private IHeartRateModel rateModel;
    private IHeartRateSettingView settingView;
    private IHeartRateView heartRateView;
    /**
     * Read at each request, so a user key stored after construction is still picked up.
     */
    private AppDefault appDefault;

    public Presenter(String terminalid) {
        this.terminalid = terminalid;
        rateModel = new HeartRateModel();
        appDefault = new AppDefault();
    }

    public void attachSettingView(IHeartRateSettingView settingView) {
        this.settingView = settingView;
    }

    public void disAttachSettingView() {
        settingView = null;
    }

    public void attachView(IHeartRateView heartRateView) {
        this.heartRateView = heartRateView;
    }

    public void disAttachView() {
        this.heartRateView = null;
    }

    public void updateHeartRateSettings(HeartRateModeQueryResult.Result settings) {
        // Passes this presenter as the handler, so the outcome returns through
        // setHeartRateSttingsSuccess or error.
        rateModel.updateHeartRateSettings(appDefault.getUserkey(), terminalid, settings, this);
    }

    public void queryHeartRateSettings() {
        rateModel.getHeartRateSettings(appDefault.getUserkey(), terminalid, this);
    }

    public void queryHeartRate(String date) {
        rateModel.queryHeartRate(appDefault.getUserkey(), terminalid, date, this);
    }

    /**
     * Each call opens a new connection. The subscription is not kept, so it cannot be cancelled
     * from here. Errors (no network, timeout, broken connection) go to the view's error().
     */
    public void remoteQueryHeartRate() {
        // Builds a fresh client for each call because the payloads are fixed at construction from
        // the current credentials.
        new HeartRateClient(appDefault.getUserkey(), appDefault.getUserid(), terminalid)
                .queryHeartRate()
                .subscribe(new Subscriber<HeartRateQueryResult.Result>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (heartRateView != null) {
                            heartRateView.error();
                        }
                    }

                    @Override
                    public void onNext(HeartRateQueryResult.Result result) {
                        if (heartRateView != null) {
                            // result is null when the device reported a failed measurement.
                            heartRateView.updateAutoHeartRate(result);
                        }
                    }
                });
    }

    @Override
    public void getHeartRateSttingsSuccess(HeartRateModeQueryResult.Result result) {
        if (settingView != null) {
            settingView.updateSettings(result);
        }
    }

    @Override
    public void setHeartRateSttingsSuccess() {
        if (settingView != null) {
            settingView.success();
        }
    }

    @Override
    public void queryHeartRateSuccess(List<HeartRateQueryResult.Result> data) {
        if (heartRateView != null) {
            heartRateView.updateHeartRate(data);
        }
    }

    @Override
    public void error(int code, String error) {
        // Both attached views get the error, whichever request failed, because the handler
        // callback carries no request type.
        if (settingView != null) {
            settingView.error();
        }
        if (heartRateView != null) {
            heartRateView.error();
        }
    }
}
