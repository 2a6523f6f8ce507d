/*
 * Shows the phone's current time and, when the sync button is tapped, sends a time-sync request
 * for the watch and reports the outcome in a toast. The request runs as an RxJava Single whose
 * callbacks are moved to the main thread. The activity keeps its Subscription so that onDestroy
 * can cancel it. A null value counts as done, a non-null value is shown as it stands, and any
 * error is reported as no connection.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.reai.SyncTimeObservable;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import java.text.DateFormat;
import java.util.Date;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sets the watch's clock (extra "terminal"): the sync button sends "synctime" through
 * SyncTimeObservable, which answers a text when the watch is switched off (the time cannot be
 * set), ends without a value when the watch has taken the time, and fails when the watch cannot be
 * reached.
 */
public class SetWatchTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; its terminalid and userterminalid feed both the title bar and the
     * sync request.
     */
    private TerminallistResult.Terminal terminal;
    /**
     * Only the latest request is kept here; it stays null until the first sync.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_watch_time);
        terminal = getTerminal();
        // The title text depends on whether the app is in pet mode.
        String title = getString(new AppDefault().isPetMode() ? R.string.pet_manage_watch_time : R.string.manage_watch_time);
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid, terminal.userterminalid, title);
        ((TextView) findViewById(R.id.phone_time_tv)).setText(DateFormat.getDateTimeInstance().format(new Date()));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.sync_time_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sync_time_btn) {
            syncTime();
        } else {
            // The back icon is the only other view wired to this listener, so any other click
            // closes the screen.
            finish();
        }
    }

    private void syncTime() {
        // This check runs before showProgress, so with no network only a toast appears and no
        // spinner is left showing.
        if (!NetUtil.checkNet(getApplicationContext())) {
            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            return;
        }
        AppDefault appDefault = new AppDefault();
        showProgress();
        // observeOn moves the callbacks to the main thread, which hideProgress and the toasts
        // need.
        subscription = Single.create(new SyncTimeObservable(terminal.terminalid, appDefault.getUserkey(), appDefault.getUserid()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // Each outcome hides the progress that was shown before the request.
                        hideProgress();
                        // observeOn hands SyncTimeObservable's onError(null) on as a null value
                        if (value == null) {
                            PromptUtil.toast(getApplicationContext(), R.string.sync_time_done);
                        } else {
                            PromptUtil.toast(getApplicationContext(), value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideProgress();
                        // Every failure, whatever its cause, is shown as the no-connection
                        // message.
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops callbacks from arriving after the activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
