/*
 * Sets up one 24-hour TimePicker in onCreate from the constructor's hour and minute. On OK it
 * joins the picked time with the date read at that moment. Both buttons close the dialog first,
 * and cancel goes no further.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.selravan.kids.R;

import java.util.Calendar;

/**
 * Picks a time of day (24 hours), opening on the given hour and minute. OK answers today's date
 * (month 1-based) with the picked hour and minute.
 */
public class MyToolsTimerPickerDialog2 extends Dialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfHour);
    }

    private final OnDateTimeSetListener listener;
    private final int hour;
    private final int minute;

    public MyToolsTimerPickerDialog2(Context context, OnDateTimeSetListener listener, int hour, int minute) {
        super(context);
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tools_timer_picker2);

        final TimePicker picker = (TimePicker) findViewById(R.id.tools_timer_picker);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);

        findViewById(R.id.tools_timer_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tools_timer_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener, OK only closes the dialog.
                if (listener != null) {
                    // The calendar is read when OK is tapped, not when the dialog opened, so a
                    // dialog left open past midnight answers the new day.
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, so adding 1 turns March (2) into 3.
                    listener.onDateTimeSet(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            picker.getCurrentHour(), picker.getCurrentMinute());
                }
            }
        });
    }
}
