/*
 * Shows the step count of one watch. setupViews reads the terminal, sets the title bar, shows the
 * stored count and creates the presenter. onStart and onStop start and stop its polling.
 * updateStepCount writes counts for this watch only; the presenter's lifetime runs from setupViews
 * to onDestroy.
 */
package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.pedometer.IPedometerView;
import com.selravan.kids.mvp.pedometer.PedometerPresenter;
import com.selravan.kids.network.socket.response.TerminallistResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Collections;
import java.util.List;

/**
 * Today's steps of the watch passed as "terminal": the stored count at once, then the server's
 * while the screen is visible.
 */
@EActivity(R.layout.activity_pedometer)
public class RPedometerActivity extends BaseActivity implements IPedometerView {
    @ViewById(R.id.pedometer_steps_tv)
    TextView pedometer_steps_tv;

    TerminallistResult.Terminal terminal;
    List<TerminallistResult.Terminal> terminals;
    PedometerPresenter pedometerPresenter;

    @AfterViews
    void setupViews() {
        // getTerminal reads the watch passed in as the "terminal" extra.
        terminal = getTerminal();
        // The presenter works on a list of watches, so the single watch is wrapped in a
        // one-element list.
        terminals = Collections.singletonList(terminal);
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid,
                terminal.userterminalid, getString(R.string.pedometer_title));
        String stepsToday = new TerminalDefault(terminal.terminalid).getStepsToday();
        // With no stored count, "0" is shown until the server answers.
        pedometer_steps_tv.setText(stepsToday != null ? stepsToday : "0");
        pedometerPresenter = new PedometerPresenter(this);
        pedometerPresenter.attachView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart comes after setupViews, which runs in onCreate, so the presenter already exists.
        // The isRunning check keeps a second start from doubling the polling.
        if (!pedometerPresenter.isRunning()) pedometerPresenter.startPedo(terminals);
    }

    @Override
    protected void onStop() {
        // The presenter stops before the activity finishes stopping, so no updates come in while
        // the screen is hidden.
        pedometerPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        pedometerPresenter.detachView();
        super.onDestroy();
    }

    @UiThread
    @Override
    public void updateStepCount(int count, String terminalid) {
        // Counts for any other terminal id are ignored; a null terminalid also fails this check.
        if (terminal.terminalid.equals(terminalid)) {
            pedometer_steps_tv.setText(String.valueOf(count));
        }
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }
}
