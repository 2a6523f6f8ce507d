/*
 * Draws a horizontal track with six evenly spaced dots and a round thumb on the current stop, and
 * turns touches into stop positions. setThumberPosition sets the position from code. Touch
 * handling snaps the pointer's x to the nearest stop and calls the listener only when that stop
 * differs from the current one.
 */
package com.selravan.kids.view.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with six stops (positions 0 to 5) for the heart rate measuring interval. Dragging or
 * tapping moves the thumb to the nearest stop and reports a changed position.
 */
public class HeartRateBar extends View {
    public static final int STOPS = 6;

    public interface RateOnchangeListener {
        void onChange(int position);
    }

    private RateOnchangeListener listener;
    private int position = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public HeartRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.parseColor("#4fd9be"));
    }

    public void setOnRateOnchangeListener(RateOnchangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without telling the listener; positions outside 0 to 5 are clamped.
     */
    public void setThumberPosition(int position) {
        this.position = Math.max(0, Math.min(STOPS - 1, position));
        invalidate();
    }

    /**
     * The thumb radius is 10 dp, but never more than half the view's height, so the thumb fits
     * vertically.
     */
    private float radius() {
        return Math.min(getHeight() / 2f, 10 * density);
    }

    private float stopX(int i) {
        // The first and last stops are inset by the padding plus the thumb radius, so a thumb at
        // either end is not cut off.
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        // Stops are evenly spaced: with left 20 and right 520, stop 2 sits at 20 + 500 * 2 / 5 =
        // 220.
        return left + (right - left) * i / (STOPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(stopX(0), cy, stopX(STOPS - 1), cy, trackPaint);
        for (int i = 0; i < STOPS; i++) {
            canvas.drawCircle(stopX(i), cy, 3 * density, trackPaint);
        }
        canvas.drawCircle(stopX(position), cy, radius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches and never changes position.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Searches every stop for the closest one; on a tie the lower index wins, because
                // only a strictly smaller distance replaces it.
                int nearest = 0;
                for (int i = 1; i < STOPS; i++) {
                    if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                        nearest = i;
                    }
                }
                if (nearest != position) {
                    position = nearest;
                    invalidate();
                    if (listener != null) {
                        listener.onChange(position);
                    }
                }
                // Consuming the down event keeps the rest of the gesture coming to this view.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
