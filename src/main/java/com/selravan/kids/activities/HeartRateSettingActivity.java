/*
 * Edits a device's heart-rate measuring settings: a daily time window, an interval picked from six
 * steps on a bar, and an on/off switch. setupViews builds a Presenter for the terminal, shows the
 * locally cached settings or defaults through initView, then asks the presenter for the current
 * ones. updateSettings replaces settingInfo with the answer and redraws. Edits live in
 * beginTimeStr, endTimeStr, mRate and isOpen until saveSettings copies them into settingInfo and
 * sends it, and showBottomTextView runs after every edit to keep the notice in step.
 */
package com.selravan.kids.activities;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.heartrate.IHeartRateSettingView;
import com.selravan.kids.mvp.heartrate.Presenter;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MyToolsTimerPickerDialog2;
import com.selravan.kids.view.heartrate.HeartRateBar;

import common.utils.LanguageUtil;
import common.utils.PromptUtil;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

//心率设置页面
@EActivity(R.layout.activity_heart_rate_setting)
public class HeartRateSettingActivity extends BaseActivity implements
		IHeartRateSettingView {

	@ViewById(R.id.begin_time_tv)
	TextView begin_time_tv;// 开始和结束时间
	@ViewById(R.id.end_time_tv)
	TextView end_time_tv;
	@ViewById(R.id.heart_rate_bar)
	HeartRateBar heart_rate_bar;// 设置心率时间间隔的拖动条
	@ViewById(R.id.time_period_tv)
	TextView time_period_tv;// 底部提示文字
	@ViewById(R.id.auto_rate_switch_iv)
	ImageView auto_rate_switch_iv;// 开关
	@ViewById(R.id.title_bar_right_iv)
	Button title_bar_right_iv;// 完成按钮

	/**
	 * Scratch values that seed whichever time picker opens next; both pickers overwrite them.
	 */
	int hour = 0, minute = 0;

	@Extra("terminal")
	TerminallistResult.Terminal terminal;
	Presenter presenter;
	HeartRateModeQueryResult.Result settingInfo;

	@AfterViews
	void setupViews() {
		// terminal must already be set from the intent extra when this runs.
		presenter = new Presenter(terminal.terminalid);
		presenter.attachSettingView(this);
		setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(),
				terminal.terminalid, terminal.userterminalid,
				this.getString(R.string.mobile_settings));
		obtainStyledAttributes(new int[] { R.attr.bg_save_btn }).recycle();
		title_bar_right_iv.setText(this.getString(R.string.button_complite));
		heart_rate_bar.setOnRateOnchangeListener(new HeartRateBar.RateOnchangeListener() {
			@Override
			public void onChange(int position) {
				// position indexes rates, so bar positions 0 to 5 map to 15 to 120 minutes; e.g.
				// position 3 sets mRate to 60.
				mRate = rates[position];
				showBottomTextView();
			}
		});
		settingInfo = new TerminalDefault(terminal.terminalid)
				.getHeartRateSettings();
		// When nothing is cached, the defaults are a 15-minute interval over the whole day with
		// measuring switched off.
		if (settingInfo == null) {
			settingInfo = new HeartRateModeQueryResult.Result();
			settingInfo.mode = "15";// 默认十五分钟
			settingInfo.btime = "00:00";
			settingInfo.etime = "23:59";
			settingInfo.heartrateopen = "0"; // 默认关闭
		}
		initView();
		// The cached or default values stay on screen until the query answers in updateSettings,
		// or until error hides the progress.
		showProgress();
		presenter.queryHeartRateSettings();
	}

	String beginTimeStr;
	String endTimeStr;
	boolean isOpen;
	int mRate;
	/**
	 * Interval steps in minutes; the bar position is an index into this array.
	 */
	int[] rates = new int[] { 15, 30, 45, 60, 90, 120 };

	private void initView() {
		// 右上角按钮
		Button rightButton = (Button) findViewById(R.id.title_bar_right_iv);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.title_next_btn_bg);
		rightButton.setText(getString(R.string.button_complite));
		rightButton.setTextColor(Color.WHITE);
		// mode must be a decimal integer string, otherwise parseInt throws NumberFormatException.
		mRate = Integer.parseInt(settingInfo.mode);
		beginTimeStr = settingInfo.btime;
		endTimeStr = settingInfo.etime;
		// Only the exact string "1" counts as on; anything else, null included, is off.
		isOpen = "1".equals(settingInfo.heartrateopen);
		// A mode that is not in rates, such as 20, puts the thumb at position 0, while mRate keeps
		// 20 until the bar is moved.
		heart_rate_bar.setThumberPosition(getBarThumbPosition(mRate));
		begin_time_tv.setText(beginTimeStr);
		end_time_tv.setText(endTimeStr);
		auto_rate_switch_iv.setSelected(isOpen);
		showBottomTextView();
	}

	// 返回滑动条的位置
	private int getBarThumbPosition(int number) {
		// Linear search for an exact match; e.g. 45 returns 2.
		for (int i = 0; i < rates.length; i++) {
			if (rates[i] == number) {
				return i;
			}
		}
		return 0;
	}

	@Click(R.id.title_bar_right_iv)
	void saveSettings() {
		settingInfo.btime = beginTimeStr;
		settingInfo.etime = endTimeStr;
		// Both values are written back as strings in the forms initView parses: mode as a decimal
		// number, the switch as "1" or "0".
		settingInfo.mode = mRate + "";
		settingInfo.heartrateopen = isOpen ? "1" : "0";
		presenter.updateHeartRateSettings(settingInfo);
		// Progress is hidden again by the presenter's success or error callback.
		showProgress();
	}

	@Click(R.id.title_bar_left_iv)
	void goFinish() {
		finish();
	}

	@Click(R.id.begin_time_tv)
	void setBeginTime() {
		String bb = begin_time_tv.getText().toString().trim();
		if (TextUtils.isEmpty(bb)) {
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		} else {
			// The text is expected as HH:mm; e.g. "08:30" seeds the picker with 8 and 30. Text
			// without a colon, or with parts that are not numbers, throws.
			String ss[] = bb.split(":");
			hour = Integer.parseInt(ss[0]);
			minute = Integer.parseInt(ss[1]);
		}
		MyToolsTimerPickerDialog2 timePicker = new MyToolsTimerPickerDialog2(
				this, new MyToolsTimerPickerDialog2.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int month,
							int dayOfMonth, int hourOfDay, int minuteOfHour) {
						// Zero-padding keeps the HH:mm form that the split above reads back; e.g.
						// 9 and 5 give "09:05". The date arguments are ignored.
						String hh = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
						String mm = minuteOfHour < 10 ? "0" + minuteOfHour : minuteOfHour + "";
						beginTimeStr = hh + ":" + mm;
						begin_time_tv.setText(beginTimeStr);
						showBottomTextView();
					}
				}, hour, minute);
		timePicker.show();
	}

	@Click(R.id.end_time_tv)
	void setEndTime() {
		// Same parsing and fallback to the current time as setBeginTime, applied to the end time.
		String bb = end_time_tv.getText().toString().trim();
		if (TextUtils.isEmpty(bb)) {
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		} else {
			String ss[] = bb.split(":");
			hour = Integer.parseInt(ss[0]);
			minute = Integer.parseInt(ss[1]);
		}
		MyToolsTimerPickerDialog2 timePicker = new MyToolsTimerPickerDialog2(
				this, new MyToolsTimerPickerDialog2.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int month,
							int dayOfMonth, int hourOfDay, int minuteOfHour) {
						String hh = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
						String mm = minuteOfHour < 10 ? "0" + minuteOfHour : minuteOfHour + "";
						endTimeStr = hh + ":" + mm;
						end_time_tv.setText(endTimeStr);
						showBottomTextView();
					}
				}, hour, minute);
		timePicker.show();
	}

	@Click(R.id.auto_rate_switch_iv)
	void openSwitch() {
		// The selected state is set to the value isOpen is about to take, so the icon and the flag
		// stay equal.
		if (isOpen) {
			auto_rate_switch_iv.setSelected(false);
		} else {
			auto_rate_switch_iv.setSelected(true);
		}
		isOpen = !isOpen;
		showBottomTextView();
	}

	private void showBottomTextView() {
		String time_period = "";
		if (isOpen) {
			// Both Chinese locales get an HTML text that names the window and shows the interval
			// in red; other languages get a fixed string resource without these values.
			if (LanguageUtil.isSimpleChineseLanuage()) {
				time_period = "*" + beginTimeStr + "~" + endTimeStr
						+ ",手表每<font color=\"#ff0000\">" + mRate
						+ "</font>分钟检测一次佩戴者的心率";
			} else if (LanguageUtil.isTraditionalChineseLanuage()) {
				time_period = "*" + beginTimeStr + "~" + endTimeStr
						+ ",手錶每<font color=\"#ff0000\">" + mRate
						+ "</font>分鐘檢測一次佩戴者的心率";
			} else {
				time_period = this.getString(R.string.heart_rate_set_notice_open);
			}
			// Html.fromHtml turns the font tag into colored text.
			time_period_tv.setText(Html.fromHtml(time_period));
			time_period_tv.setTextColor(getResources().getColor(R.color.text1));
		} else {
			time_period_tv
					.setText(this.getString(R.string.heart_rate_set_notice_close));
			time_period_tv.setTextColor(getResources().getColor(R.color.text3));
		}

	}

	@Override
	public void updateSettings(HeartRateModeQueryResult.Result result) {
		hideProgress();
		// A null result leaves the cached or default values on screen; progress is hidden either
		// way.
		if (result != null) {
			settingInfo = result;
			initView();
		}

	}

	@Override
	public void error() {
		hideProgress();
	}

	@Override
	public void success() {
		hideProgress();
		PromptUtil.toast(this, R.string.button_complite);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// presenter stays null until setupViews has run, so the guard covers a resume before that.
		if (presenter != null) {
			presenter.attachSettingView(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaches the view that setupViews and onResume attach.
		presenter.disAttachSettingView();
	}
	
}
