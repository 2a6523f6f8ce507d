/*
 * Edits one alarm of a terminal. The terminal and the alarm arrive as parcelable intent extras,
 * and the views are filled from the alarm once, on the first resume. A save press writes the name,
 * time and day mask back into the same alarm object and then sends it. Days live in alarm.week as
 * a seven-bit mask, from Sunday 1 up to Saturday 64, where 127 means every day. Each day checkbox
 * adds or removes its bit as it changes, and an all-week box follows whether the mask is full. An
 * alarm without an id goes out as a save request, one with an id as an update.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.SaveAlarmParams;
import com.selravan.kids.network.socket.request.UpdateAlarmParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryAlarmResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.AlarmWheelView;
import com.selravan.kids.view.wheelview.NumericWheelAdapter;

import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    AlarmWheelView wheelView_changeMinute;
    AlarmWheelView wheelView_changeSecond;
    CheckBox checkbox_allweek;
    CheckBox checkbox_monday;
    CheckBox checkbox_tuesday;
    CheckBox checkbox_wednesday;
    CheckBox checkbox_thursday;
    CheckBox checkbox_firday;
    CheckBox checkbox_saturday;
    CheckBox checkbox_sunday;
    EditText alarm_name_et;
    private boolean oldManMode;
    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    /**
     * Set in onCreate and cleared on the first onResume, so initView binds views and listeners
     * once per activity instance rather than on every return to the screen.
     */
    private boolean needInit;
    /**
     * The alarm being edited, changed in place; while the screen is open its week field is the
     * live day mask kept in step with the checkboxes.
     */
    private QueryAlarmResult.Data alarm;
    /**
     * Default name used when the name field is left blank on save.
     */
    private String alarmName;
    AppDefault appDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        // Both extras are required: initView reads terminal.userterminalid and alarm.name, time
        // and week without a null check.
        terminal = getIntent().getParcelableExtra("terminal");
        alarm = getIntent().getParcelableExtra("alarm");
        networkModel = new NetworkModel();
        oldManMode = new AppDefault().isOldManMode();
        needInit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needInit) {
            needInit = false;
            initView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to the network model that carries this screen's requests.
        networkModel.onStop();
    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        // Stored info for this user terminal, passed with the terminal ids to set up the title
        // icon.
        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        appDefault = new AppDefault();
        String title = getString(R.string.alarm_title);
        if (appDefault.isPetMode()) {
            title = getString(R.string.pet_alarm_title);
        }
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, title);
        alarmName = getString(R.string.alarm_name_1);
        alarm_name_et = (EditText) findViewById(R.id.alarm_name_et);
        // A stored name is prefilled with the cursor placed after its last character; otherwise
        // only the hint shows.
        if (!TextUtils.isEmpty(alarm.name)) {
            alarm_name_et.setText(alarm.name);
            alarm_name_et.setSelection(alarm.name.length());
        }
        alarm_name_et.setHint(R.string.input_alarm_name);
        findViewById(R.id.save_btn).setOnClickListener(this);
        // One text size, derived from the window width, is used for both wheels, each showing five
        // items.
        int textSize = DensityUtil.adjustFontSize(PlatformUtil.windowWidth(this));
        // alarm.time is expected as "HH:mm". The two parsed parts go straight in as wheel
        // positions, and save reads the positions back as the values, so the round trip relies on
        // items counting from 0: "07:30" gives hour item 7 and minute item 30.
        String[] split = alarm.time.split(":");
        wheelView_changeMinute = (AlarmWheelView) findViewById(R.id.wheelView_changeMinute);
        wheelView_changeMinute.setAdapter(new NumericWheelAdapter(0, 23));
        wheelView_changeMinute.setCyclic(true);
        wheelView_changeMinute.setCurrentItem(Integer.parseInt(split[0]));
        wheelView_changeMinute.setLabel(getString(R.string.hour));
        wheelView_changeMinute.setTextSizeAndItemCount(textSize, 5);

        wheelView_changeSecond = (AlarmWheelView) findViewById(R.id.wheelView_changeSecond);
        wheelView_changeSecond.setAdapter(new NumericWheelAdapter(0, 59));
        wheelView_changeSecond.setCyclic(true);
        wheelView_changeSecond.setLabel(getString(R.string.minute));
        wheelView_changeSecond.setCurrentItem(Integer.parseInt(split[1]));
        wheelView_changeSecond.setTextSizeAndItemCount(textSize, 5);


        checkbox_allweek = (CheckBox) findViewById(R.id.checkbox_allweek);
        checkbox_monday = (CheckBox) findViewById(R.id.checkbox_monday);
        checkbox_tuesday = (CheckBox) findViewById(R.id.checkbox_tuesday);
        checkbox_wednesday = (CheckBox) findViewById(R.id.checkbox_wednesday);
        checkbox_thursday = (CheckBox) findViewById(R.id.checkbox_thursday);
        checkbox_firday = (CheckBox) findViewById(R.id.checkbox_firday);
        checkbox_saturday = (CheckBox) findViewById(R.id.checkbox_saturday);
        checkbox_sunday = (CheckBox) findViewById(R.id.checkbox_sunday);

        // These boxes are set before any listener is attached, so filling them from the stored
        // mask does not change alarm.week.
        if (alarm.week == 127) {
            checkbox_allweek.setChecked(true);
        }

        // week bits, lowest first: bit 0 is Sunday
        char[] chars = new char[7];
        // toBinaryString puts the highest bit first, so the loop reverses it into chars[i] = bit
        // i. For week 5 ("101"), chars[0] and chars[2] are '1', so Sunday and Tuesday are ticked;
        // the unfilled slots stay '\0' and leave their boxes unticked.
        String string = Integer.toBinaryString(alarm.week);
        for (int i = 0; i < string.length(); i++) {
            chars[i] = string.charAt(string.length() - 1 - i);
        }
        if (chars[0] == '1') {
            checkbox_sunday.setChecked(true);
        }
        if (chars[1] == '1') {
            checkbox_monday.setChecked(true);
        }
        if (chars[2] == '1') {
            checkbox_tuesday.setChecked(true);
        }
        if (chars[3] == '1') {
            checkbox_wednesday.setChecked(true);
        }
        if (chars[4] == '1') {
            checkbox_thursday.setChecked(true);
        }
        if (chars[5] == '1') {
            checkbox_firday.setChecked(true);
        }
        if (chars[6] == '1') {
            checkbox_saturday.setChecked(true);
        }


        // Listeners are attached only now, after the boxes mirror the stored mask; attached
        // earlier, each initial setChecked would add its day bit a second time.
        checkbox_allweek.setOnCheckedChangeListener(this);
        checkbox_monday.setOnCheckedChangeListener(this);
        checkbox_tuesday.setOnCheckedChangeListener(this);
        checkbox_wednesday.setOnCheckedChangeListener(this);
        checkbox_thursday.setOnCheckedChangeListener(this);
        checkbox_firday.setOnCheckedChangeListener(this);
        checkbox_saturday.setOnCheckedChangeListener(this);
        checkbox_sunday.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.save_btn:
                // The trimmed name is kept; an empty one falls back to the default name.
                alarm.name = alarm_name_et.getText().toString().trim();
                if ("".equals(alarm.name)) {
                    alarm.name = alarmName;
                }
                int currentItem = wheelView_changeMinute.getCurrentItem();
                int currentItem2 = wheelView_changeSecond.getCurrentItem();
                String h = "";
                String s = "";

                // Hour and minute are zero-padded to two digits, so items 7 and 5 give "07:05".
                if (currentItem < 10) {
                    h = h + "0" + currentItem;
                } else {
                    h += currentItem;
                }
                if (currentItem2 < 10) {
                    s = s + "0" + currentItem2;
                } else {
                    s += currentItem2;
                }
                alarm.time = h + ":" + s;
                // A mask of 0 means no day was ticked; it is replaced by the value from
                // TimeUtil.getNextDayOfWeek() before sending.
                if (alarm.week == 0) {
                    alarm.week = TimeUtil.getNextDayOfWeek();
                }
                AppDefault userDefault = new AppDefault();
                String userid = userDefault.getUserid();
                String userkey = userDefault.getUserkey();
                // A missing alarmid marks a new alarm; the save request passes the constant 1
                // where the update passes alarm.isopen.
                if (alarm.alarmid == null) {// 新增
                    send(new SaveAlarmParams(userkey, userid, terminal.terminalid, alarm.time, 1, alarm.ringid,
                            alarm.week, alarm.name));
                } else {// 修改
                    send(new UpdateAlarmParams(userkey, userid, terminal.terminalid, alarm.alarmid, alarm.time,
                            alarm.isopen, alarm.ringid, alarm.week, alarm.name));
                }
                break;
        }
    }

    /**
     * Shows progress while the request runs and hides it on either outcome; a connection error
     * shows a toast.
     */
    public void send(BasicParams params) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult basicResult) {
                hideProgress();
                // Only code 0 sets result 99 and closes the screen; any other code leaves it open
                // with no message.
                if (basicResult.code == 0) {
                    setResult(99);
                    finish();
                }
            }
        }));
    }

    /**
     * The all-week listener is detached while its box is set. Otherwise its case in
     * onCheckedChanged would force every day box to the same state, rewriting the mask after a
     * single day change.
     */
    private void setAllWeekState() {
        checkbox_allweek.setOnCheckedChangeListener(null);
        if (alarm.week == 127) {
            checkbox_allweek.setChecked(true);
        } else {
            checkbox_allweek.setChecked(false);
        }
        checkbox_allweek.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_allweek:
                // CompoundButton only notifies when the state really changes, so only the days
                // that differ run their own cases. From 62, ticking all-week adds 64 and 1 to
                // reach 127; unticking it from 127 subtracts every bit to reach 0.
                checkbox_monday.setChecked(isChecked);
                checkbox_tuesday.setChecked(isChecked);
                checkbox_wednesday.setChecked(isChecked);
                checkbox_thursday.setChecked(isChecked);
                checkbox_firday.setChecked(isChecked);
                checkbox_saturday.setChecked(isChecked);
                checkbox_sunday.setChecked(isChecked);
                break;
            case R.id.checkbox_firday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 32;
                } else {
                    alarm.week = alarm.week + 32;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_monday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 2;
                } else {
                    alarm.week = alarm.week + 2;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_saturday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 64;
                } else {
                    alarm.week = alarm.week + 64;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_sunday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 1;
                } else {
                    alarm.week = alarm.week + 1;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_thursday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 16;
                } else {
                    alarm.week = alarm.week + 16;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_tuesday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 4;
                } else {
                    alarm.week = alarm.week + 4;
                }
                setAllWeekState();
                break;
            case R.id.checkbox_wednesday:
                if (isChecked == false) {
                    alarm.week = alarm.week - 8;
                } else {
                    alarm.week = alarm.week + 8;
                }
                setAllWeekState();
                break;
        }
    }

}
