package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.selravan.kids.R;

/**
 * Date picker. It opens on year, monthOfYear (0-based, as Calendar.MONTH) and dayOfMonth, and OK
 * answers the chosen date with the month counted from 1 (January = 1), as it is written into a
 * "yyyy-MM-dd" date. No time is asked: hour and minute are answered as 0.
 */
public class MyDateTimePickerDialog extends Dialog implements View.OnClickListener {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
    }

    private final OnDateTimeSetListener listener;
    private final int year;
    private final int monthOfYear;
    private final int dayOfMonth;
    private DatePicker datePicker;

    public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.listener = listener;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_ok_btn) {
            listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), 0, 0);
        }
    }
}
