/*
 * Shows and edits a watch's call and ring volume levels on two SeekBars. onCreate fills the bars
 * at once from the config cached per terminal id in TerminalDefault, then asks the server for the
 * current config. A successful answer (code 0) overwrites the two levels in that cached config and
 * redraws the bars. Saving sends both bar positions in one request and, only on code 0, writes
 * them into the same config object. Every request goes through networkModel, which is told to stop
 * in onStop.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetVolumeParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

/**
 * The watch's volume screen (extra "terminal"): the call and ring volume levels of the watch's
 * config, read from the server; the save button sends both levels in one "setvolume" request.
 */
public class WatchVolumeActivity extends BaseActivity implements View.OnClickListener {
    private TerminallistResult.Terminal terminal;
    private TerminalDefault terminalDefault;
    private TerminalConfigResult.Data config;
    private AppDefault appDefault;
    private NetworkModel networkModel;
    private SeekBar callVolSb, ringVolSb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_volume);
        // getTerminal gives null when the intent has no "terminal" extra, and the next lines
        // dereference it, so the screen has to be started with that extra, for example through
        // startActivityWithTerminal.
        terminal = getTerminal();
        terminalDefault = new TerminalDefault(terminal.terminalid);
        // This one object is read by showLevels and changed and written back by both success
        // callbacks.
        config = terminalDefault.getConfig();
        appDefault = new AppDefault();
        networkModel = new NetworkModel();
        String title = getString(appDefault.isPetMode() ? R.string.pet_manage_volume : R.string.manage_volume);
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid, terminal.userterminalid, title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.volume_save_btn).setOnClickListener(this);
        callVolSb = (SeekBar) findViewById(R.id.call_vol_sb);
        ringVolSb = (SeekBar) findViewById(R.id.ring_vol_sb);
        // Runs before syncConfig, so the bars show the cached levels while the server request is
        // still pending.
        showLevels();
        syncConfig();
    }

    private void showLevels() {
        callVolSb.setProgress(config.call_vol);
        ringVolSb.setProgress(config.ring_vol);
    }

    /**
     * Shows the levels of the server's config and keeps them in the cached config.
     */
    private void syncConfig() {
        TerminalConfigParams params = new TerminalConfigParams(appDefault.getUserkey(), terminal.terminalid);
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<TerminalConfigResult>() {
            @Override
            public void onSuccess(TerminalConfigResult result) {
                // Any other code, and any network error, leave the cached levels and the bars as
                // they are, with no prompt.
                if (result.code == 0) {
                    config.call_vol = result.result.call_vol;
                    config.ring_vol = result.result.ring_vol;
                    // Only the two volume fields are replaced; every other field of the cached
                    // config keeps its stored value.
                    terminalDefault.setConfig(config);
                    showLevels();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Every other click, here only the title bar's left icon, closes the screen.
        if (v.getId() == R.id.volume_save_btn) {
            save();
        } else {
            finish();
        }
    }

    private void save() {
        // The levels are read when save is pressed and captured as finals, so the callback stores
        // exactly what was sent even if the bars move while the request is pending.
        final int callVol = callVolSb.getProgress();
        final int ringVol = ringVolSb.getProgress();
        SetVolumeParams params = new SetVolumeParams(appDefault.getUserkey(), appDefault.getUserid(),
                terminal.terminalid, callVol, ringVol);
        // Hidden again in both callbacks, whatever the outcome.
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult result) {
                hideProgress();
                // Code 0 stores the sent levels, CODE_POWER_OFF reports the watch as switched off,
                // and any other code is a failed change; only code 0 touches the cache.
                if (result.code == 0) {
                    config.call_vol = callVol;
                    config.ring_vol = ringVol;
                    terminalDefault.setConfig(config);
                    PromptUtil.toast(getApplicationContext(), R.string.volume_saved);
                } else if (result.code == SetMonitorRunnable.CODE_POWER_OFF) {
                    PromptUtil.toast(getApplicationContext(), R.string.watch_power_off);
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to networkModel, the object every request of this screen was sent
        // through.
        networkModel.onStop();
    }
}
