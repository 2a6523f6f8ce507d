/*
 * Shows one day of a watch's heart rate readings. setupViews builds the presenter for the
 * terminal, and loadDay asks it for the selected day. The presenter answers through
 * updateHeartRate, updateAutoHeartRate or error; each hides the progress, and showHeartRates fills
 * both the list and the chart from heartRates. The measuring flag is shared between the measure
 * button and these callbacks, and it tells error which request failed. The calendar popup is built
 * once and reused; onDestroy detaches the presenter and dismisses the popup.
 */
package com.selravan.kids.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.LineChartValue;
import com.selravan.kids.mvp.heartrate.IHeartRateView;
import com.selravan.kids.mvp.heartrate.MyAdapter;
import com.selravan.kids.mvp.heartrate.Presenter;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.util.AppUtil;
import com.selravan.kids.view.MyCalendarView;
import com.selravan.kids.view.chatline.MyLineChartView;

import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

//心率页面：一天的心率列表和曲线，立即测量，心率设置
@EActivity(R.layout.activity_heart_rate)
public class HeartRateActivity extends BaseActivity implements IHeartRateView {

    @ViewById(R.id.chart)
    MyLineChartView chart;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.locus_date_rl)
    RelativeLayout locus_date_rl;
    @ViewById(R.id.locus_today_btn)
    TextView locus_today_btn;// 日期，点击选择另一天
    @ViewById(R.id.rate_title_setting)
    ImageView rate_title_setting;

    /**
     * setupViews dereferences this, so the activity must be started with the "terminal" extra.
     */
    @Extra("terminal")
    TerminallistResult.Terminal terminal;

    /**
     * Created in setupViews and detached in onDestroy.
     */
    Presenter presenter;
    MyAdapter adapter;
    /**
     * The readings of the day on screen. updateHeartRate replaces it with a copy, so the appends
     * in updateAutoHeartRate never touch the presenter's list.
     */
    List<HeartRateQueryResult.Result> heartRates = new ArrayList<>();
    /**
     * The day shown; the calendar offers today and the three months before it.
     */
    Calendar selectedDay;
    /**
     * True from a measure tap until updateAutoHeartRate or error clears it.
     */
    boolean measuring;
    /**
     * Built on the first tap on the date bar, then reused.
     */
    PopupWindow popupWindow;
    MyCalendarView calendarView;

    @AfterViews
    void setupViews() {
        presenter = new Presenter(terminal.terminalid);
        presenter.attachView(this);
        adapter = new MyAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        chart.initView(40, 200, 5);
        // Every visit starts on today.
        selectedDay = Calendar.getInstance();
        loadDay();
    }

    /**
     * Only year and day of year are compared, so the time of day is ignored: any two moments of
     * the same day count as equal.
     */
    private boolean isToday(Calendar day) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Shows the selected day on the date bar and asks for its readings.
     */
    private void loadDay() {
        if (isToday(selectedDay)) {
            locus_today_btn.setText(R.string.today);
        } else {
            // Any other day is written in the localized yyyy_m_d pattern.
            locus_today_btn.setText(new SimpleDateFormat(getString(R.string.yyyy_m_d), Locale.getDefault())
                    .format(selectedDay.getTime()));
        }
        showProgress();
        // The query date always uses Locale.US, so it stays in ASCII digits with a zero-padded
        // month and day whatever the device locale.
        presenter.queryHeartRate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDay.getTime()));
    }

    @Click(R.id.heart_rate_btn_iv)
    void remoteQueryHeartRate() {
        // One measurement at a time; it ends in updateAutoHeartRate or error.
        if (measuring) {
            return;
        }
        // Set before the request goes out, so a second tap during a measurement returns at once.
        measuring = true;
        showProgress();
        presenter.remoteQueryHeartRate();
    }

    @Click(R.id.title_back_iv)
    void goFinish() {
        finish();
    }

    @Click(R.id.rate_title_setting)
    void goSettings() {
        // The settings screen gets the same terminal as this screen.
        HeartRateSettingActivity_.intent(this).terminal(terminal).start();
    }

    /**
     * Opens the calendar under the date bar; picking a day shows that day's readings.
     */
    @Click(R.id.locus_today_btn)
    void queryHeartRate() {
        // Only the first tap builds the calendar and popup; later taps skip straight to showing
        // them.
        if (popupWindow == null) {
            calendarView = new MyCalendarView(this);
            calendarView.setBackgroundColor(Color.WHITE);
            Calendar min = Calendar.getInstance();
            // The lower limit is three months back from now. Today is the upper limit, so future
            // days cannot be picked.
            min.add(Calendar.MONTH, -3);
            CalendarDay today = CalendarDay.today();
            calendarView.state().edit()
                    .setMinimumDate(CalendarDay.from(min))
                    .setMaximumDate(today)
                    .commit();
            calendarView.setToday(today);
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    popupWindow.dismiss();
                    // The picked day replaces selectedDay, and loadDay then updates the date bar
                    // and queries that day.
                    selectedDay = date.getCalendar();
                    loadDay();
                }
            });
            // The popup is focusable and has a background drawable, so a touch outside it
            // dismisses it.
            popupWindow = new PopupWindow(calendarView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Each opening selects the shown day and pages the calendar to its month.
        calendarView.setSelectedDate(selectedDay);
        calendarView.setCurrentDate(selectedDay);
        popupWindow.showAsDropDown(locus_date_rl);
    }

    @Override
    public void updateHeartRate(List<HeartRateQueryResult.Result> list) {
        hideProgress();
        // A null answer is treated as a day without readings.
        heartRates = list == null ? new ArrayList<HeartRateQueryResult.Result>()
                : new ArrayList<>(list);
        showHeartRates();
    }

    /**
     * A new reading is added to the list when today is shown; null means the watch could not
     * measure.
     */
    @Override
    public void updateAutoHeartRate(HeartRateQueryResult.Result result) {
        measuring = false;
        hideProgress();
        if (result == null) {
            PromptUtil.toast(this, R.string.heart_rate_measure_failed);
            return;
        }
        // The value is shown as it arrived, without parsing.
        PromptUtil.toast(this, getString(R.string.heart_rate_measured) + " " + result.heartrate);
        // A measurement made while another day is shown is only toasted, not added to that day's
        // list.
        if (isToday(selectedDay)) {
            heartRates.add(result);
            showHeartRates();
        }
    }

    @Override
    public void error() {
        hideProgress();
        // A failure while measuring is reported as a failed measurement. Otherwise it belongs to
        // the day query and gets the network error.
        if (measuring) {
            measuring = false;
            PromptUtil.toast(this, R.string.heart_rate_measure_failed);
        } else {
            AppUtil.netError(this);
        }
    }

    /**
     * The list shows every reading; the chart draws those with a numeric value at their hour of
     * the day, and is cleared for a day without readings.
     */
    private void showHeartRates() {
        adapter.setData(heartRates);
        List<LineChartValue> values = new ArrayList<>();
        for (HeartRateQueryResult.Result result : heartRates) {
            try {
                // The time "HH:mm" becomes a fractional hour: "08:30" gives 8 + 30/60 = 8.5, and
                // "14" gives 14.0. A value of "72.6" becomes 73. A null or non-numeric field skips
                // only that reading.
                String[] time = result.time.split(":");
                float hour = Integer.parseInt(time[0]) + (time.length > 1 ? Integer.parseInt(time[1]) / 60f : 0);
                values.add(new LineChartValue(hour, Math.round(Float.parseFloat(result.heartrate))));
            } catch (Exception e) {
                // 无效的数据不画
            }
        }
        // Clearing the chart keeps the previous day's curve from staying on screen for an empty
        // day.
        if (values.isEmpty()) {
            chart.cleanDataFirstArray();
        } else {
            // The values pass through AppUtil.sort before they go to the chart.
            AppUtil.sort(values);
            chart.setDataFirstArray(ContextCompat.getColor(this, R.color.heart_chart_color), values);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null if setupViews never ran.
        if (presenter != null) {
            presenter.disAttachView();
        }
        // The popup is dismissed so it does not outlive the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
