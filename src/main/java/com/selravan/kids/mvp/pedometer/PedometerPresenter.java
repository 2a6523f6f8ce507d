/*
 * Polls today's step count of a set of watches on a background timer and passes each count to the
 * attached view. startPedo first cancels any earlier timer through onStop, so the field holds one
 * live subscription at a time, and detachView clears the view and stops the timer. Each tick runs
 * querySteps for every watch in turn on an io thread, and each of those is a blocking socket
 * request.
 */
package com.selravan.kids.mvp.pedometer;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.QueryStepsParams;
import com.selravan.kids.network.socket.response.QueryStepsResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * While running, asks the server every 60 s (first at once) for today's steps of each watch whose
 * config has the pedometer on. Each answer is kept in TerminalDefault.setStepsToday and handed to
 * the view, from the io thread.
 */
public class PedometerPresenter implements Presenter<IPedometerView> {
    private static final long PERIOD_SECONDS = 60;

    private final Context context;
    private IPedometerView view;
    private Subscription subscription;

    public PedometerPresenter(Context context) {
        // Only the application context is kept, so this presenter holds no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void attachView(IPedometerView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
        onStop();
    }

    /**
     * Restarts the polling for the given watches. A null or empty list only stops it.
     */
    public void startPedo(List<TerminallistResult.Terminal> terminals) {
        onStop();
        if (terminals == null || terminals.isEmpty()) return;
        // Polls a copy, so later changes to the caller's list do not change which watches are
        // asked.
        final List<TerminallistResult.Terminal> watches = new ArrayList<>(terminals);
        // The initial delay is 0, then one tick every PERIOD_SECONDS: ticks come at 0 s, 60 s, 120
        // s and so on, each on the io scheduler.
        subscription = Observable.interval(0, PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        for (TerminallistResult.Terminal terminal : watches) {
                            querySteps(terminal.terminalid);
                        }
                    }
                });
    }

    public boolean isRunning() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    public void onStop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    private void querySteps(String terminalid) {
        TerminalDefault terminalDefault = new TerminalDefault(terminalid);
        TerminalConfigResult.Data config = terminalDefault.getConfig();
        // A watch with no cached config, with a pedometer value other than 1, or with no network
        // is skipped for this tick, and nothing is stored or reported.
        if (config == null || config.pedometer != 1 || !NetUtil.checkNet(context)) return;
        // Locale.US keeps the digits ASCII. The same eight-digit day is sent as both the start and
        // the end of the range, and is then matched against each returned date.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        QueryStepsParams params = new QueryStepsParams(new AppDefault().getUserkey(), terminalid, today, today);
        QueryStepsResult result;
        try {
            SocketNetwork network = SocketClient.initSocketNetwork(context);
            NetworkResponse response = network.performRequest(new SocketRequest<QueryStepsResult>(params, null));
            result = Parser.parse(response, QueryStepsResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (result == null || result.code != 0) return;
        int steps = 0;
        if (result.result != null) {
            for (QueryStepsResult.Data day : result.result) {
                // If several entries carry today's date, the last one wins. If none does, 0 is
                // stored and reported.
                if (today.equals(day.date)) steps = day.steps;
            }
        }
        terminalDefault.setStepsToday(String.valueOf(steps));
        // The field is read once into a local because detachView may clear it from another thread
        // between the check and the call. isRunning drops answers that arrive after onStop.
        IPedometerView v = view;
        if (v != null && isRunning()) v.updateStepCount(steps, terminalid);
    }
}
