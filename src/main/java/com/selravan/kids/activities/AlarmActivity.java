/*
 * Lists one watch's alarms from the server and lets the user edit, add and switch them. loadAlarms
 * queries the server and fills AlarmAdapter, which binds each row and sends taps on its box to
 * setOpen. Rows and the add button go through editAlarm to the editor, and onActivityResult
 * reloads the list. Both network calls show the progress indicator and hide it on success and on
 * error alike, and failures are reported by toast. One networkModel serves every request and is
 * told when the activity stops.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.QueryAlarmParams;
import com.selravan.kids.network.socket.request.UpdateAlarmParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryAlarmResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The watch's alarms (extra "terminal"): time, name, days and an on/off box each. A row opens
 * AlarmSettingActivity with the alarm; the add button opens it with a new one (alarmid null,
 * the current time, no days). The editor answers 99 when it saved, and the list is loaded again.
 * The box switches an alarm on or off on the watch at once.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code that tells onActivityResult the answer comes from editAlarm.
     */
    private static final int REQUEST_EDIT_ALARM = 1;
    /** AlarmSettingActivity's result when it saved. */
    private static final int RESULT_SAVED = 99;

    /**
     * The watch whose alarms are shown; its terminalid goes into every query and update.
     */
    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    private AlarmAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        terminal = getTerminal();
        networkModel = new NetworkModel();
        // Pet mode changes only the title text.
        String title = getString(new AppDefault().isPetMode() ? R.string.pet_alarm_title : R.string.alarm_title);
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid, terminal.userterminalid, title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.alarm_add_btn).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.alarm_empty_tv);
        ListView listView = (ListView) findViewById(R.id.alarm_listview);
        adapter = new AlarmAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadAlarms();
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    private void loadAlarms() {
        showProgress();
        AppDefault appDefault = new AppDefault();
        networkModel.loadDataFromServer(new SocketRequest<>(new QueryAlarmParams(appDefault.getUserkey(), terminal.terminalid),
                new NetworkListener<QueryAlarmResult>() {
                    @Override
                    public void onSuccess(QueryAlarmResult response) {
                        hideProgress();
                        // Code 0 is success; any other code shows the server's desc text and
                        // leaves the list as it was.
                        if (response.code == 0) {
                            adapter.setData(response.result);
                            // The empty text shows only when the result held no alarms, for
                            // example a null or empty result list.
                            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            PromptUtil.toast(getApplicationContext(), response.desc);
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
    public void onClick(View v) {
        if (v.getId() == R.id.alarm_add_btn) {
            // Time is now as HH:mm in Locale.US, so the digits stay ASCII whatever the device
            // locale, e.g. 07:05 at five past seven; fields not set here keep their defaults.
            QueryAlarmResult.Data alarm = new QueryAlarmResult.Data();
            alarm.time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            alarm.isopen = 1;
            alarm.name = "";
            editAlarm(alarm);
        } else {
            // The only other view with this listener is the back icon.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editAlarm(adapter.getItem(position));
    }

    private void editAlarm(QueryAlarmResult.Data alarm) {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        intent.putExtra("terminal", terminal);
        // The alarm travels as an extra, so edits made in the editor reach this list only through
        // the reload after RESULT_SAVED.
        intent.putExtra("alarm", alarm);
        startActivityForResult(intent, REQUEST_EDIT_ALARM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or any other result leaves the list untouched.
        if (requestCode == REQUEST_EDIT_ALARM && resultCode == RESULT_SAVED) {
            loadAlarms();
        }
    }

    /**
     * Switches the alarm on (1) or off (0) on the watch; when the server refuses, the box goes
     * back.
     */
    private void setOpen(final QueryAlarmResult.Data alarm, final int isopen) {
        AppDefault appDefault = new AppDefault();
        showProgress();
        // Every field except isopen is sent as it stands, so the update changes only the on/off
        // state.
        networkModel.loadDataFromServer(new SocketRequest<>(new UpdateAlarmParams(appDefault.getUserkey(), appDefault.getUserid(),
                terminal.terminalid, alarm.alarmid, alarm.time, isopen, alarm.ringid, alarm.week, alarm.name),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        if (response.code == 0) {
                            // alarm.isopen changes only on success; notifyDataSetChanged then
                            // rebinds the box from it, so a tap that checks the box while isopen
                            // is 0 ends unchecked again when the call is refused.
                            alarm.isopen = isopen;
                        } else {
                            PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        // A lost connection also rebinds, so the box returns to the alarm's stored
                        // state.
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * The days of a week mask (bit 0 Sunday .. bit 6 Saturday) as short day names, or every_day
     * for 127.
     */
    static String weekText(Context context, int week) {
        if (week == 127) {
            return context.getString(R.string.every_day);
        }
        String[] days = new DateFormatSymbols().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        // Example: week 34 (binary 0100010) has bits 1 and 5, giving the short names of Monday and
        // Friday joined by a space; week 0 gives an empty string. Names follow the default locale.
        for (int bit = 0; bit < 7; bit++) {
            if ((week & (1 << bit)) != 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // getShortWeekdays is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7)
                sb.append(days[bit + 1]);
            }
        }
        return sb.toString();
    }

    private class AlarmAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * The adapter's own list: setData replaces its contents, and getItem hands out these same
         * objects, which setOpen changes in place.
         */
        private final List<QueryAlarmResult.Data> alarms = new ArrayList<>();

        AlarmAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setData(List<QueryAlarmResult.Data> list) {
            alarms.clear();
            // A null list from the server leaves the adapter empty.
            if (list != null) {
                alarms.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public QueryAlarmResult.Data getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not alarm ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every view is set again below, so no value
            // from another alarm stays.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm, parent, false);
            }
            final QueryAlarmResult.Data alarm = alarms.get(position);
            ((TextView) convertView.findViewById(R.id.alarm_time_tv)).setText(alarm.time);
            ((TextView) convertView.findViewById(R.id.alarm_item_name_tv)).setText(alarm.name);
            ((TextView) convertView.findViewById(R.id.alarm_week_tv)).setText(weekText(AlarmActivity.this, alarm.week));
            CheckBox openBox = (CheckBox) convertView.findViewById(R.id.alarm_open_cb);
            // The recycled row's listener is dropped before the box is set from isopen.
            openBox.setOnClickListener(null);
            openBox.setChecked(alarm.isopen == 1);
            // An OnClickListener fires only on user taps, not on setChecked, so binding a row
            // never sends an update.
            openBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already holds the new state when the click arrives, so that state
                    // is what gets sent.
                    setOpen(alarm, ((CheckBox) v).isChecked() ? 1 : 0);
                }
            });
            return convertView;
        }
    }
}
