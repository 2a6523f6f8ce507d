/*
 * Bolds the single shown day that equals the today field, using a decorator registered once in the
 * constructor. setToday stores the day and asks the library to run the decorator again. Until
 * setToday is called, no day is equal to the null field, so no day is bold.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Month calendar that shows "today" in bold.
 */
public class MyCalendarView extends MaterialCalendarView {
    private CalendarDay today;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return day.equals(today);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new StyleSpan(Typeface.BOLD));
            }
        });
    }

    /**
     * The day marked as today.
     */
    public void setToday(CalendarDay today) {
        this.today = today;
        // Makes the decorator run again over the shown days, so the bold mark follows the new
        // value.
        invalidateDecorators();
    }
}
