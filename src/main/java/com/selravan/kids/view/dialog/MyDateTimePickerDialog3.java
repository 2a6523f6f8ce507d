/*
 * Shows two 24-hour time pickers for a period's begin and end. It seeds them in onCreate through
 * parsePeriod and answers through formatPeriod, so the text it reads and the text it writes share
 * one "HH:mm-HH:mm" form. The two static helpers hold no state and can be used without a dialog.
 * OK and cancel both close the dialog first, and only OK reaches the listener.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.selravan.kids.R;

import java.util.Locale;

/**
 * Picks one period of the day, begin and end, answered as "HH:mm-HH:mm". It opens on the period
 * in the given text, else on the one in the given time, else on 00:00-00:00.
 */
public class MyDateTimePickerDialog3 extends Dialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(String date);
    }

    private final OnDateTimeSetListener listener;
    /**
     * Tried before time; either one may be null or hold no period, and parsePeriod turns both
     * cases into null.
     */
    private final String text;
    private final String time;

    public MyDateTimePickerDialog3(Context context, OnDateTimeSetListener listener, String text, String time) {
        super(context);
        this.listener = listener;
        this.text = text;
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_period_picker);

        // Fallback order: a null from the text tries time, and a second null leaves the zeros of a
        // new int[4], so the pickers open on 00:00-00:00.
        int[] period = parsePeriod(text);
        if (period == null) {
            period = parsePeriod(time);
        }
        if (period == null) {
            period = new int[4];
        }
        final TimePicker beginPicker = (TimePicker) findViewById(R.id.begin_time_picker);
        final TimePicker endPicker = (TimePicker) findViewById(R.id.end_time_picker);
        beginPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        beginPicker.setCurrentHour(period[0]);
        beginPicker.setCurrentMinute(period[1]);
        endPicker.setCurrentHour(period[2]);
        endPicker.setCurrentMinute(period[3]);

        findViewById(R.id.time_period_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.time_period_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a null listener, OK behaves like cancel.
                if (listener != null) {
                    listener.onDateTimeSet(formatPeriod(beginPicker.getCurrentHour(), beginPicker.getCurrentMinute(),
                            endPicker.getCurrentHour(), endPicker.getCurrentMinute()));
                }
            }
        });
    }

    public static String formatPeriod(int beginHour, int beginMinute, int endHour, int endMinute) {
        // Locale.US keeps the digits ASCII: (8, 0, 12, 30) gives "08:00-12:30", which parsePeriod
        // reads back as {8, 0, 12, 30}.
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", beginHour, beginMinute, endHour, endMinute);
    }

    /**
     * "08:00-12:00" (also with "~") → {8, 0, 12, 0}; null when the text is no such period.
     */
    public static int[] parsePeriod(String s) {
        if (s == null) {
            return null;
        }
        // Either separator splits: " 8:5 ~ 12:30" yields " 8:5 " and " 12:30", which are trimmed
        // below to {8, 5, 12, 30}. A third part, as in "08:00-12:00-13:00", gives null, and so
        // does a trailing separator, since split drops trailing empty strings.
        String[] parts = s.trim().split("[-~]");
        if (parts.length != 2) {
            return null;
        }
        int[] result = new int[4];
        for (int i = 0; i < 2; i++) {
            String[] hm = parts[i].trim().split(":");
            if (hm.length != 2) {
                return null;
            }
            try {
                result[i * 2] = Integer.parseInt(hm[0].trim());
                result[i * 2 + 1] = Integer.parseInt(hm[1].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            // Each half must have an hour of 0..23 and a minute of 0..59, so "24:00-12:00" gives
            // null.
            if (result[i * 2] < 0 || result[i * 2] > 23 || result[i * 2 + 1] < 0 || result[i * 2 + 1] > 59) {
                return null;
            }
        }
        return result;
    }
}
