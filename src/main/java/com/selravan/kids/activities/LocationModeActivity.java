/*
 * Lets the user choose one of three location work modes for the current terminal and sends that
 * choice to the server. onCreate loads the cached terminal config, initView draws rows and
 * descriptions from it, and syncConfig then asks the server for the current mode and redraws. A
 * row click changes the icons at once, sets mWatchWorkMode and calls updateLocationMode. On
 * failure the mode rolls back to config.workmode; on success the cache is updated and onDestroy
 * posts an event.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetLocModeParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

import org.greenrobot.eventbus.EventBus;

public class LocationModeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mExactlyRL;
    private RelativeLayout mSavePowerRL;
    private RelativeLayout manuallyRL;
    private TerminallistResult.Terminal terminal;
    private ImageView mExactly_iv, manually_iv, mSavePower_iv;
    private NetworkModel networkModel;
    private AppDefault appDefault;
    private TextView manu_desc_tv, mode_desc_1;
    /**
     * modify is set by the first row click and makes a later syncConfig reply be ignored, so a
     * slow sync cannot overwrite the user's choice; isModified records that at least one save
     * succeeded, for onDestroy.
     */
    private boolean modify, isModified;
    private TerminalDefault terminalDefault;
    private TerminalConfigResult.Data config;
    /**
     * The mode drawn as selected; after a click it runs ahead of config.workmode until the server
     * reply confirms or rolls it back.
     */
    private String mWatchWorkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mode);
        // terminalid from this terminal keys the cached config, the sync request and every mode
        // request.
        terminal = getTerminal();
        terminalDefault = new TerminalDefault(terminal.terminalid);
        // config is shared state: initView reads it, and both the sync reply and a successful save
        // write it back through setConfig.
        config = terminalDefault.getConfig();
        networkModel = new NetworkModel();
        appDefault = new AppDefault();
        initView();
        syncConfig();
    }

    private void syncConfig() {
        TerminalConfigParams terminalConfigParams = new TerminalConfigParams(appDefault.getUserkey(), terminal.terminalid);
        networkModel.loadDataFromServer(new SocketRequest(
                terminalConfigParams, new NetworkListener<TerminalConfigResult>() {
            @Override
            public void onSuccess(TerminalConfigResult result) {
                // Ignored once any row has been clicked, so a late sync reply cannot undo a
                // pending or saved choice.
                if (!modify) {
                    if (result.code == 0) {
                        mWatchWorkMode = result.result.workmode;
                        // The server value overwrites the cache, so the next visit to this screen
                        // starts from it.
                        config.workmode = mWatchWorkMode;
                        terminalDefault.setConfig(config);
                        String str = "";
                        String str1 = "";
                        // Text is chosen from the two flags: gps 1 and pedometer 1 gives line1 +
                        // fence + pedometer; gps 1 alone gives line1 + fence; pedometer 1 alone
                        // gives line1 + pedometer; neither leaves both lines empty. Unlike
                        // initView, no space goes before the pedometer text here.
                        if (config.gps == 1) {
                            str = getString(R.string.location_mode_exactly_line1) +
                                    getString(R.string.loaticon_fence);
                            str1 = getString(R.string.location_mode_manually_line1)
                                    + getString(R.string.loaticon_fence);
                        }
                        if (config.gps == 1 && config.pedometer == 1) {
                            str = str + getString(R.string.loaticon_pedometer);
                            str1 = str1 + getString(R.string.loaticon_pedometer);
                        } else {
                            if (config.gps != 1 && config.pedometer == 1) {
                                str = getString(R.string.location_mode_exactly_line1) +
                                        getString(R.string.loaticon_pedometer);
                                str1 = getString(R.string.location_mode_manually_line1) +
                                        getString(R.string.loaticon_pedometer);
                            }
                        }
                        mode_desc_1.setText(str);
                        manu_desc_tv.setText(str1);
                        updateWorkmodeView();
                    }
                }
            }

            // Sync errors are dropped; the screen keeps what initView drew from the cache.
            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    /**
     * mWatchWorkMode must be non-null here, since equals is called on it. Both "2@1" and "1@1"
     * select the first row, and any value outside the four listed leaves every icon unchanged.
     */
    private void updateWorkmodeView() {
        if (mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")) {
            mExactly_iv.setImageResource(R.drawable.mode_select);
            manually_iv.setImageResource(R.drawable.mode_no_select);
            mSavePower_iv.setImageResource(R.drawable.mode_no_select);
        } else if (mWatchWorkMode.equals("4@0")) {
            manually_iv.setImageResource(R.drawable.mode_select);
            mExactly_iv.setImageResource(R.drawable.mode_no_select);
            mSavePower_iv.setImageResource(R.drawable.mode_no_select);
        } else if (mWatchWorkMode.equals("3@10")) {
            mSavePower_iv.setImageResource(R.drawable.mode_select);
            manually_iv.setImageResource(R.drawable.mode_no_select);
            mExactly_iv.setImageResource(R.drawable.mode_no_select);
        }
    }

    private void initView() {
        // The title bar is filled from cached info for this user-terminal pairing.
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult.Data userTerminal = userTerminalDefault.getInfo();



        setupTitleIcon(userTerminal, terminal.terminalid, terminal.userterminalid,
                getString(R.string.work_mode));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mode_title_01 = (TextView) findViewById(R.id.mode_title_01);
        TextView mode_title_02 = (TextView) findViewById(R.id.mode_title_02);
        if (appDefault.isPetMode()) {
            mode_title_01.setText(R.string.pet_location_smart_2);
            if("SAMPLE-FLAVOR-ONE".equals("Example-Brand-Two")){
                mode_title_02.setText(R.string.pet_location_Manual_3);
            }else {
                mode_title_02.setText(R.string.pet_location_Manual_2);
            }
        } else {
            mode_title_01.setText(R.string.location_smart_2);
            if("SAMPLE-FLAVOR-ONE".equals("Example-Brand-Two")){
                mode_title_02.setText(R.string.location_Manual_3);
            }else {
                mode_title_02.setText(R.string.location_Manual_2);
            }
        }

        mExactlyRL = (RelativeLayout) findViewById(R.id.exactly_rl);
        manuallyRL = (RelativeLayout) findViewById(R.id.manually_rl);
        mSavePowerRL = (RelativeLayout) findViewById(R.id.save_power_rl);

        mExactly_iv = (ImageView) findViewById(R.id.exactly_iv);
        manually_iv = (ImageView) findViewById(R.id.manually_iv);
        mSavePower_iv = (ImageView) findViewById(R.id.save_power_iv);

        mExactlyRL.setOnClickListener(this);
        manuallyRL.setOnClickListener(this);
        mSavePowerRL.setOnClickListener(this);

        mode_desc_1 = (TextView) findViewById(R.id.mode_desc_1);
        manu_desc_tv = (TextView) findViewById(R.id.manu_desc_tv);

        String str1 = "";
        String str2 = "";
        if (config.gps == 1) {
            str1 = getString(R.string.location_mode_exactly_line1)
                    + getString(R.string.loaticon_fence);
            str2 = getString(R.string.location_mode_manually_line1)
                    + getString(R.string.loaticon_fence);
        }
        // Same flag rules as in syncConfig, except that a space is inserted before the pedometer
        // text when both flags are 1.
        if (config.gps == 1 && config.pedometer == 1) {
            str1 = str1 + " "
                    + getString(R.string.loaticon_pedometer);
            str2 = str2 + " "
                    + getString(R.string.loaticon_pedometer);
        } else {
            if (config.gps != 1 && config.pedometer == 1) {
                str1 = getString(R.string.location_mode_exactly_line1)
                        + getString(R.string.loaticon_pedometer);
                str2 = getString(R.string.location_mode_manually_line1)
                        + getString(R.string.loaticon_pedometer);

            }
        }
        mode_desc_1.setText(str1);
        manu_desc_tv.setText(str2);
        // The screen starts from the cached mode, so a selection shows before syncConfig answers.
        mWatchWorkMode = config.workmode;
        updateWorkmodeView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop is passed on to networkModel, which issued the requests made by this screen.
        networkModel.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exactly_rl:
                // A click on the row that is already selected returns before any request. "1@1" is
                // not matched here, so clicking the first row while in "1@1" still sends "2@1".
                if ("2@1".equals(mWatchWorkMode)) {
                    return;
                }
                // Only the icon of the previous mode is cleared; the other icons are already
                // unselected.
                if(mWatchWorkMode.equals("4@0")){
                    manually_iv.setImageResource(R.drawable.mode_no_select);
                }else if(mWatchWorkMode.equals("3@10")){
                    mSavePower_iv.setImageResource(R.drawable.mode_no_select);
                }
                mExactly_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "2@1";
                break;
            case R.id.manually_rl:
                if ("4@0".equals(mWatchWorkMode)) {
                    return;
                }
                if(mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")){
                    mExactly_iv.setImageResource(R.drawable.mode_no_select);
                }else if(mWatchWorkMode.equals("3@10")){
                    mSavePower_iv.setImageResource(R.drawable.mode_no_select);
                }
                manually_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "4@0";
                break;
            case R.id.save_power_rl:
                if ("3@10".equals(mWatchWorkMode)) {
                    return;
                }
                if(mWatchWorkMode.equals("2@1") || mWatchWorkMode.equals("1@1")){
                    mExactly_iv.setImageResource(R.drawable.mode_no_select);
                }else if(mWatchWorkMode.equals("4@0")){
                    manually_iv.setImageResource(R.drawable.mode_no_select);
                }
                mSavePower_iv.setImageResource(R.drawable.mode_select);
                mWatchWorkMode = "3@10";
                break;
        }
        // Set before the request, so a sync reply that is still pending is ignored from here on.
        modify = true;
        // The new mode goes out while the screen already shows it; the listener below either
        // commits it or rolls it back.
        SetLocModeParams setLocModeParams = new SetLocModeParams(appDefault.getUserkey(),
                appDefault.getUserid(), terminal.terminalid, mWatchWorkMode);
        updateLocationMode(setLocModeParams);
    }

    private void updateLocationMode(SetLocModeParams setLocModeParams) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(setLocModeParams,
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        // On a network error the selection returns to the last confirmed mode held
                        // in config.
                        mWatchWorkMode = config.workmode;
                        updateWorkmodeView();
                    }

                    @Override
                    public void onSuccess(BasicResult result) {
                        hideProgress();
                        // Only code 0 writes the new mode into the cache; any other code rolls
                        // back the same way as an error, but shows no toast.
                        if (result.code == 0) {
                            PromptUtil.toast(getApplicationContext(), getString(R.string.location_promote));
                            config.workmode = mWatchWorkMode;
                            terminalDefault.setConfig(config);
                            isModified = true;
                        } else {
                            mWatchWorkMode = config.workmode;
                            updateWorkmodeView();
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Posted on the default EventBus only when at least one save succeeded while the screen
        // was open.
        if (isModified) {
            EventBus.getDefault().post(new StringMessage("19"));
        }
        super.onDestroy();
    }
}
