/*
 * Builds the settings screen for one paired terminal and sends device commands (reset, power off,
 * search, one-key clean) to the server over socket requests. setupViews loads the terminal, its
 * cached config and user info, registers for EventBus messages, and then lets init choose pet-mode
 * or old/child-mode layouts, where each function row is shown only when its config flag is 1.
 * Click handlers either open a sub-activity with the terminal or confirm through a dialog before
 * calling networkModel. Events posted elsewhere refresh the name, icon and owner flag, or close
 * the screen. Handler messages drive the monitor dialog and dialing.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brinobex.product.util.ProductUiUtil;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.ResetTerminalParams;
import com.selravan.kids.network.socket.request.ResetWatchParams;
import com.selravan.kids.network.socket.request.SearchParams;
import com.selravan.kids.network.socket.request.ShutDownParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.ui.healthy.HealthyActivity_;
import com.selravan.kids.util.AppUtil;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyCommitDialog;
import com.selravan.kids.view.dialog.ShutDownDialog;

import common.utils.PromptUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_terminal_setting)
public class TerminalSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.set_title_bar_right_iv)
    ImageView title_bar_right_iv;

    @ViewById(R.id.icon_iv)
    ImageView icon_iv;

    @ViewById(R.id.name_tv)
    TextView name_tv;

    @ViewById(R.id.number_tv)
    TextView number_tv;

    @ViewById(R.id.volume_tv)
    TextView volume_tv;

    @ViewById(R.id.find_watch_tv)
    TextView find_watch_tv;

    @ViewById(R.id.set_time_tv)
    TextView set_time_tv;

    @ViewById(R.id.alarm_name_tv)
    TextView alarm_name_tv;


    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @ViewById(R.id.title_bar_terminal_name_tv)
    TextView title_terminal_name_tv;

    @ViewById(R.id.title_bar_terminal_icon_iv)
    ImageView title_terminal_icon_iv;


    @ViewById(R.id.fencing_rl)
    View fencing_rl;

    @ViewById(R.id.location_mode_rl)
    View location_mode_rl;

    @ViewById(R.id.detach_rl)
    RelativeLayout detach_rl;

    @ViewById(R.id.set_watch_time_rl)
    RelativeLayout set_watch_time_rl;

    @ViewById(R.id.volume_rl)
    RelativeLayout volume_rl;

    @ViewById(R.id.fencing_btn)
    Button fencing_btn;

    @ViewById(R.id.silence_btn)
    Button silence_btn;

    @ViewById(R.id.power_reset_rl)
    RelativeLayout power_reset_rl;

    @ViewById(R.id.search_rl)
    RelativeLayout search_rl;

    @ViewById(R.id.alarm_rl)
    RelativeLayout alarm_rl;

    @ViewById(R.id.dot_line_2)
    View dot_line_2;

    @ViewById(R.id.dot_line_3)
    View dot_line_3;

    @ViewById(R.id.function_divide_line_1)
    View function_divide_line_1;

    @ViewById(R.id.bottom_line)
    View bottom_line;

    @ViewById(R.id.location_mode_btn)
    Button location_mode_btn;

    @ViewById(R.id.funtion_btns_ll)
    View funtion_btns_ll;

    @ViewById(R.id.healthy_act)
    View healthyItem;

    /**
     * Feature flags for this terminal, read from local storage; each row and button visibility
     * below depends on a flag being exactly 1.
     */
    private TerminalConfigResult.Data config;
    /**
     * User-side details of the terminal (name, mobile, gender, pet type), reloaded when a "3"
     * event arrives.
     */
    private QueryUserTerminalInfoResult.Data info;
    /**
     * The terminal this screen manages; its isowner field gates the owner-only commands and can be
     * cleared by a "9" event.
     */
    private TerminallistResult.Terminal terminal;
    private AppDefault appDefault;
    private static final String SMS_BODY = "挂断电话";
    private PopupWindow mPopupWindow;
    private View contentView;
    NetworkModel networkModel;
    private static final int LOCATION = 7;
    /**
     * Messages queued on this handler, such as the delayed 100 below, are handled in
     * handleMessage.
     */
    MyHandler mHandler = new MyHandler(this);

    UserTerminalDefault userTerminalDefault;
    private MonitorDialog monitorDialog;

    /**
     * Runs once after view injection. Config and info must be loaded before init, because init
     * reads both to set texts and visibility.
     */
    @AfterViews
    void setupViews() {
        this.terminal = getTerminal();
        appDefault = new AppDefault();
        // Config is keyed by terminalid, while the user info on the next lines is keyed by
        // userterminalid.
        config = new TerminalDefault(terminal.terminalid).getConfig();
        userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        info = userTerminalDefault.getInfo();
        networkModel = new NetworkModel();
        EventBus eventBus = EventBus.getDefault();
        // The isRegistered guard prevents a second register call, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        init();

        // The health entry is wired only for terminals AppUtil reports as healthy; otherwise it is
        // removed from the layout.
        if(AppUtil.isHealthy(terminal)){
            ProductUiUtil.visible(healthyItem);
            healthyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HealthyActivity_.intent(TerminalSettingActivity.this).terminal(terminal).start();
                }
            });
        }else {
            ProductUiUtil.gone(healthyItem);
        }
    }

    /**
     * Dispatches on the message text. "3" reloads info and refreshes the name, number and icon.
     * "4" refreshes only the icon and title. "1" closes the screen. "9" marks the user as no
     * longer owner. Any other text is ignored.
     */
    @Subscribe
    public void onEventMainThread(StringMessage sm) {
        switch (sm.msg) {
            case "3":
                // Reloaded from storage rather than from the event, so the stored copy must
                // already hold the new values when "3" is posted.
                info = userTerminalDefault.getInfo();
                title_terminal_name_tv.setText(info.name);
                name_tv.setText(info.name);
                if (appDefault.isPetMode()) {
                    // Pet mode labels the number differently, which matches the texts chosen in
                    // the two init methods.
                    number_tv.setText(getString(R.string.terminal_info_phone_number_title) + " " + info.mobile);
                } else {
                    number_tv.setText(getString(R.string.manage_watch_num) + " " + info.mobile);
                }
                updateTitle();
                break;
            case "4":
                updateTitle();
                break;
            case "1":
                finish();
                break;
            case "9":
                // After this, resetWatch, shutdown and resetTerminal show their admin-only toast
                // instead of a confirmation dialog.
                terminal.isowner = 0;
                break;
            default:
                break;
        }
    }

    @UiThread
    void updateTitle() {
        // The icon depends on gender and pet type, so it is rebuilt from the current info after an
        // edit.
        Bitmap icon = ImageUtils.getImageBitmap(this, terminal.terminalid, terminal.userterminalid,
                info.gender, info.pettype);
        icon_iv.setImageBitmap(icon);
        if (appDefault.isPetMode()) {
            title_bar_title_tv.setText(getString(R.string.main_pet_btn_tools));
        } else {
            title_bar_title_tv.setText(getString(R.string.manage_title));
        }
    }

    /**
     * Dismissing an open popup here keeps its window from outliving the activity. Unregistering
     * matches the registration in setupViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * The title is set through findViewById here, and through the injected field in updateTitle;
     * both resolve to the same view id.
     */
    private void init() {
        Bitmap icon = ImageUtils.getImageBitmap(this, terminal.terminalid, terminal.userterminalid,
                info.gender, info.pettype);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(appDefault.isPetMode() ? R.string.main_pet_btn_tools : R.string.manage_title));
        icon_iv.setImageBitmap(icon);
        name_tv.setText(info.name);
        if (appDefault.isPetMode()) {
            initPetModeFunction();
        } else {
            initOldAndChildFunction();
        }
    }

    /**
     * The inflated popup content is cached in contentView and reused, while a fresh PopupWindow
     * wraps it on every tap. The rows get this activity as their listener, so taps inside the
     * popup go through onClick.
     */
    @Click(R.id.set_title_bar_right_iv)
    void showSetPopWindow() {
        if (contentView == null) {
            this.contentView = this.getLayoutInflater().inflate(R.layout.t_setting_pop1, null);
        }
        contentView.findViewById(R.id.pop_endcall_rl).setVisibility(View.GONE);
        contentView.findViewById(R.id.pop_reset_rl).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.pop_monitor_rl).setOnClickListener(this);
        contentView.findViewById(R.id.pop_endcall_rl).setOnClickListener(this);
        contentView.findViewById(R.id.pop_reset_rl).setOnClickListener(this);

        // Passing focusable true with a non-null background lets a touch outside the popup or the
        // back key dismiss it.
        mPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAsDropDown(title_bar_right_iv);
    }


    @Click(R.id.pop_endcall_rl)
    void dismissWindowAndEndCall() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }
        this.endCall();
    }

    @Click(R.id.pop_reset_rl)
    void dismissWindowAndReset() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }
        this.resetTerminal();
    }

    /**
     * Handles popup rows and the title-bar button. Each popup row first dismisses the popup and
     * then runs its action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_endcall_rl:
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
                this.endCall();
                break;
            case R.id.pop_monitor_rl:
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.pop_reset_rl:
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
                this.resetTerminal();
                break;
            case R.id.title_bar_right_iv:
                if (contentView == null) {
                    this.contentView = this.getLayoutInflater().inflate(R.layout.t_setting_pop1, null);
                }
                // The monitor row appears only when the terminal supports monitoring
                // (config.monitor == 1) and the current user is the owner.
                if (config.monitor == 1 && terminal.isowner == 1) {
                    contentView.findViewById(R.id.pop_monitor_rl).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(R.id.pop_monitor_rl).setVisibility(View.GONE);
                }
                contentView.findViewById(R.id.pop_endcall_rl).setVisibility(View.GONE);
                contentView.findViewById(R.id.pop_reset_rl).setVisibility(View.VISIBLE);

                contentView.findViewById(R.id.pop_monitor_rl).setOnClickListener(this);
                contentView.findViewById(R.id.pop_endcall_rl).setOnClickListener(this);
                contentView.findViewById(R.id.pop_reset_rl).setOnClickListener(this);
                mPopupWindow = new PopupWindow(contentView,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable());
                mPopupWindow.showAsDropDown(v);
                break;
        }
    }


    /**
     * Forwards the stop to the network model that carries every command sent from this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.networkModel.onStop();
    }

    @Click(R.id.title_bar_back_iv)
    void finishActivity() {
        finish();
    }

    /**
     * Each navigation handler below starts its screen with the current terminal through the
     * BaseActivity helper.
     */
    @Click(R.id.name_info)
    void setTerminalInfo() {
        this.startActivityWithTerminal(TerminalInfoActivity_.class, terminal);
    }


    @Click(R.id.find_rl)
    void family() {
        this.startActivityWithTerminal(FamilyActivity.class, terminal);

    }

    @Click({R.id.fencing_rl, R.id.fencing_btn})
    void fencing() {
        this.startActivityWithTerminal(FencingActivity.class, terminal);

    }


    @Click(R.id.detach_rl)
    void detachAlarm() {
        this.startActivityWithTerminal(DetachNoticeActivity.class, terminal);

    }

    @Click(R.id.silence_btn)
    void silence() {
        this.startActivityWithTerminal(SilenceActivity.class, terminal);

    }

    /**
     * Owner-only. When confirmed, the request is sent with a null listener, so this screen neither
     * reads the reply nor reports a failure.
     */
    @Click(R.id.power_reset_rl)
    void resetWatch() {
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_reset);
            return;
        }
        MyCommitDialog dialog = new MyCommitDialog(this, getString(R.string.manager_power_reset),
                getString(R.string.reset_watch_help), getString(R.string.reset_watch), new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                ResetWatchParams params = new ResetWatchParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                networkModel.loadDataFromServer(new SocketRequest(params, null));
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Owner-only. When config.schpower is 2, ShutDownDialog offers a scheduled power setting or an
     * immediate shutdown. Any other value falls through to a plain yes/no confirmation for an
     * immediate shutdown.
     */
    @Click(R.id.call_map_btn)
    void shutdown() {
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_shutdown);
            return;
        }
        if (config.schpower == 2) {
            ShutDownDialog dialog = new ShutDownDialog(this, new ShutDownDialog.Listener() {
                @Override
                public void schedulePower(String param) {
                    // The scheduling string from the dialog is passed unchanged as the extra
                    // ShutDownParams argument; the three-argument form means shut down now.
                    ShutDownParams params = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, param);
                    networkModel.loadDataFromServer(new SocketRequest(params, null));
                }

                @Override
                public void justShutDown() {
                    ShutDownParams params = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                    networkModel.loadDataFromServer(new SocketRequest(params, null));
                }
            }, appDefault.isPetMode());
            dialog.show();
            return;
        }
        // Pet mode only changes the confirmation text; the command sent is the same.
        MyCommitDialog dialog = new MyCommitDialog(this, getString(R.string.power_off),
                getString(appDefault.isPetMode() ? R.string.pet_send_power_off_command : R.string.send_power_off_command), new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                ShutDownParams params = new ShutDownParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                networkModel.loadDataFromServer(new SocketRequest(params, null));
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * No owner check here, unlike the power and reset commands. Any user who confirms sends the
     * search request, and the reply is not handled.
     */
    @Click(R.id.search_rl)
    void search() {
        MyCommitDialog dialog;
        dialog = new MyCommitDialog(this, getString(appDefault.isPetMode() ? R.string.pet_search_terminal : R.string.search_terminal),
                getString(appDefault.isPetMode() ? R.string.pet_search_watch_help : R.string.search_watch_help),
                getString(appDefault.isPetMode() ? R.string.pet_search_watch : R.string.search_watch), new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                SearchParams params = new SearchParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
                networkModel.loadDataFromServer(new SocketRequest(params, null));
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Drives the monitor dialog. what 1 closes it and dials the number in msg.obj. what 2 and 3
     * show a failure reason and queue 100 after 2000 ms. what 100 closes the dialog. Each case
     * checks monitorDialog for null, so a late message after the dialog closed does nothing.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (null != monitorDialog) {
                    monitorDialog.dismiss();
                    monitorDialog = null;
                }
                // msg.obj must be a String holding the number; any other type throws a
                // ClassCastException here.
                dial((String) msg.obj);
                break;
            case 2:
                if (null != monitorDialog) {
                    monitorDialog.setErrorMsg(R.string.monitor_failure);
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
                break;
            case 3:
                if (null != monitorDialog) {
                    monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
                    mHandler.sendEmptyMessageDelayed(100, 2000);
                }
                break;
            case 100:
                if (null != monitorDialog) {
                    monitorDialog.dismiss();
                    monitorDialog = null;
                }
                break;
        }
    }

    /**
     * Opens the dialer prefilled with the number, without placing the call. A leading "00"
     * international prefix becomes "+": "0085212345678" turns into "tel:+85212345678", while
     * "13800000000" stays "tel:13800000000".
     */
    private void dial(String number) {
        Uri uri;
        if (number.startsWith("00")) {
            number = number.substring(2, number.length());
            uri = Uri.parse("tel:+" + number);
        } else {
            uri = Uri.parse("tel:" + number);
        }
        Intent localIntent = new Intent(Intent.ACTION_DIAL, uri);
        try {
            // If no app handles ACTION_DIAL, the exception is printed and the tap has no visible
            // effect.
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * After confirmation, opens an SMS composer addressed to the terminal's mobile number,
     * prefilled with SMS_BODY. The user still has to send it, and failures to open the composer
     * are swallowed.
     */
    void endCall() {
        MyCommitDialog dialog = new MyCommitDialog(this, getString(R.string.end_call),
                getString(R.string.end_call_jjww), "停止", new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                try {
                    Uri smsToUri = Uri.parse("smsto:" + info.mobile);
                    Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                    intent.putExtra("sms_body", SMS_BODY);
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Owner-only two-step confirmation. The first dialog explains the clean, and the second asks
     * again; only the second commit sends ResetTerminalParams.
     */
    void resetTerminal() {
        if (terminal.isowner != 1) {
            PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_clearup);
        } else {
            MyCommitDialog dialog;
            dialog = new MyCommitDialog(this, getString(R.string.one_key_clean),
                    getString(appDefault.isPetMode() ? R.string.pet_clean_dialog_desc : R.string.clean_dialog_desc), getString(R.string.clean), new CommitDialogCallBack() {
                @Override
                public void onCommit() {
                    MyCommitDialog resetDialog = new MyCommitDialog(TerminalSettingActivity.this, getString(R.string.one_key_clean),
                            getString(R.string.clean_resure), new CommitDialogCallBack() {
                        @Override
                        public void onCommit() {
                            networkModel.loadDataFromServer(new SocketRequest(new ResetTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid), new NetworkListener<BasicResult>() {
                                @Override
                                public void onError(VolleyError error) {
                                    // Network failures show a no-connection toast and leave the
                                    // screen open.
                                    PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                                }

                                @Override
                                public void onSuccess(BasicResult result) {
                                    // Only code 0 counts as success; any other code is silently
                                    // ignored and the screen stays.
                                    if (result.code == 0) {
                                        // Broadcasting "1" tells other subscribers that the
                                        // terminal was cleaned; this activity's own handler also
                                        // reacts to "1" by calling finish.
                                        EventBus.getDefault().post(new StringMessage("1"));
                                        finish();
                                    }
                                }
                            }));

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    resetDialog.show();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }


    @Click({R.id.location_mode_rl, R.id.location_mode_btn})
    void locationMode() {
        this.startActivityWithTerminal(LocationModeActivity.class, terminal);
    }

    @Click(R.id.alarm_rl)
    void watchAlarm() {
        this.startActivityWithTerminal(AlarmActivity.class, terminal);

    }

    @Click(R.id.volume_rl)
    void watchVolume() {
        this.startActivityWithTerminal(WatchVolumeActivity.class, terminal);

    }

    @Click(R.id.set_watch_time_rl)
    void setWatchTime() {
        this.startActivityWithTerminal(SetWatchTimeActivity.class, terminal);
    }

    /**
     * Pet layout: the separate fencing and location rows are used, and the function button strip
     * and power reset row are hidden.
     */
    void initPetModeFunction() {
        number_tv.setText(getString(R.string.terminal_info_phone_number_title) + " " + info.mobile);
        find_watch_tv.setText(R.string.pet_manage_track);
        volume_tv.setText(R.string.pet_manage_volume);
        set_time_tv.setText(R.string.pet_manage_watch_time);
        alarm_name_tv.setText(R.string.pet_manage_alarm);
        funtion_btns_ll.setVisibility(View.GONE);
        fencing_btn.setVisibility(View.VISIBLE);
        power_reset_rl.setVisibility(View.GONE);

        volume_rl.setVisibility(config.volume == 1 ? View.VISIBLE : View.GONE);
        alarm_rl.setVisibility(config.alarm == 1 ? View.VISIBLE : View.GONE);
        search_rl.setVisibility(config.search_terminal == 1 ? View.VISIBLE : View.GONE);
        set_watch_time_rl.setVisibility(config.time_set == 1 ? View.VISIBLE : View.GONE);
        detach_rl.setVisibility(config.antioff == 1 ? View.VISIBLE : View.GONE);
        fencing_rl.setVisibility(config.gps == 1 ? View.VISIBLE : View.GONE);
        // An empty workmode or the exact value "0@0" means no selectable location mode, so the row
        // is hidden.
        if (!TextUtils.isEmpty(config.workmode) && !"0@0".equals(config.workmode)) {
            location_mode_rl.setVisibility(View.VISIBLE);
        } else {
            location_mode_rl.setVisibility(View.GONE);
        }
        // When both the volume and time rows are hidden, the divider between them is made
        // INVISIBLE, which keeps its space, rather than GONE.
        if (config.volume == 1 || config.time_set == 1) {

        } else {
            dot_line_2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Old/child layout: fencing, location mode and silence are shown as buttons in the function
     * strip, and the pet-only fencing and location rows are hidden.
     */
    void initOldAndChildFunction() {
        number_tv.setText(getString(R.string.manage_watch_num) + " " + info.mobile);
        find_watch_tv.setText(R.string.manage_track);
        volume_tv.setText(R.string.manage_volume);
        set_time_tv.setText(R.string.manage_watch_time);
        alarm_name_tv.setText(R.string.manage_alarm);
        funtion_btns_ll.setVisibility(View.VISIBLE);
        fencing_rl.setVisibility(View.GONE);
        location_mode_rl.setVisibility(View.GONE);

        volume_rl.setVisibility(config.volume == 1 ? View.VISIBLE : View.GONE);
        alarm_rl.setVisibility(config.alarm == 1 ? View.VISIBLE : View.GONE);
        search_rl.setVisibility(config.search_terminal == 1 ? View.VISIBLE : View.GONE);
        set_watch_time_rl.setVisibility(config.time_set == 1 ? View.VISIBLE : View.GONE);
        detach_rl.setVisibility(config.antioff == 1 ? View.VISIBLE : View.GONE);
        // Fencing button visibility follows config.gps; the block below sets it again by the same
        // rule, so both give the same result.
        fencing_btn.setVisibility(config.gps == 1 ? View.VISIBLE : View.GONE);
        silence_btn.setVisibility(config.silent == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(config.workmode) && !"0@0".equals(config.workmode)) {
            location_mode_btn.setVisibility(View.VISIBLE);
        } else {
            location_mode_btn.setVisibility(View.GONE);
        }
        if (config.gps == 1) {
            fencing_btn.setVisibility(View.VISIBLE);
        } else {
            fencing_btn.setVisibility(View.GONE);
        }
        // Only shown when reboot is 1; otherwise the row keeps whatever visibility the layout
        // gives it, since nothing here hides it.
        if (config.reboot == 1) {
            power_reset_rl.setVisibility(View.VISIBLE);
        }
        // Old-man mode changes only the silence button label; the button still opens
        // SilenceActivity.
        if (new AppDefault().isOldManMode()) {
            silence_btn.setText(R.string.old_manage_silence);
        } else {
            silence_btn.setText(R.string.manage_silence);
        }
        // Same divider rule as in pet mode: the line is hidden only when neither volume nor time
        // setting is offered.
        if (config.volume == 1 || config.time_set == 1) {

        } else {
            dot_line_2.setVisibility(View.INVISIBLE);
        }
    }
}
