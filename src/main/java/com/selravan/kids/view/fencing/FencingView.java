/*
 * Holds the fence's shape and size in metres, draws the shape at the view's centre with the
 * pixels-per-metre scale, and lets the user resize it by dragging a handle. Calls to update or
 * setIsCircle change the model, refresh the size label and redraw. setMeterPx must supply a
 * positive scale before anything is drawn or any touch is taken. During a drag, onTouchEvent turns
 * the pointer's distance from the centre into metres, rounds and clamps it, and passes it back
 * through update.
 */
package com.selravan.kids.view.fencing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * The fence drawn over the map, centred on the map's centre (the view must cover the map exactly).
 * Its size is kept in metres (a circle's diameter, a rectangle's length and width) and drawn with
 * the map's scale (setMeterPx). The handle at the shape's edge (circle: right, rectangle:
 * bottom-right corner) is dragged to change the size (MIN_SIZE to MAX_SIZE metres, in steps of
 * 10 m); other touches go on to the map.
 */
public class FencingView extends FrameLayout {
    /** Smallest and largest side or diameter, in metres. */
    public static final int MIN_SIZE = 100;
    public static final int MAX_SIZE = 2000;

    private boolean isCircle = true;
    /**
     * Circle and rectangle sizes are kept separately, so switching shape keeps each shape's last
     * size.
     */
    private int diameter = 1000;
    private int rectWidth = 1000;
    private int rectHeight = 1000;
    /**
     * Zero until setMeterPx gives a scale; while it is not positive, nothing is drawn and touches
     * are not taken.
     */
    private float meterPx;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * How near, in pixels, a touch must land to the handle's centre to start a drag.
     */
    private final float touchSlop;
    /**
     * Set by a down event on the handle and cleared on up or cancel; move events change the size
     * only while it is set.
     */
    private boolean dragging;

    private TextView nameTv;
    private TextView sizeTv;
    private View textLayout;

    public FencingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns drawing on so the fence is painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 8 * density;
        touchSlop = 24 * density;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(60, 33, 150, 243));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setColor(Color.rgb(33, 150, 243));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.rgb(33, 150, 243));

        LayoutInflater.from(context).inflate(R.layout.view_fencing, this, true);
        textLayout = findViewById(R.id.fencing_text_ll);
        nameTv = (TextView) findViewById(R.id.fencing_name_label_tv);
        sizeTv = (TextView) findViewById(R.id.fencing_size_tv);
    }

    public void setFencingName(String name) {
        nameTv.setText(name);
    }

    public void setIsCircle(boolean isCircle) {
        this.isCircle = isCircle;
        updateSizeText();
        invalidate();
    }

    public boolean isCircle() {
        return isCircle;
    }

    /**
     * Circle diameter in metres.
     */
    public void update(int diameter) {
        this.diameter = diameter;
        updateSizeText();
        invalidate();
    }

    /**
     * Rectangle length (east-west) and width (north-south) in metres.
     */
    public void update(int width, int height) {
        this.rectWidth = width;
        this.rectHeight = height;
        updateSizeText();
        invalidate();
    }

    public void showTextviews() {
        textLayout.setVisibility(VISIBLE);
    }

    public void hideTextViews() {
        textLayout.setVisibility(INVISIBLE);
    }

    /**
     * The size kept when the shape changes: the circle's diameter, or the rectangle's longer side.
     */
    public float calculateSize() {
        return isCircle ? diameter : Math.max(rectWidth, rectHeight);
    }

    public int getFencingDiameter() {
        return diameter;
    }

    /**
     * The rectangle on screen, in this view's pixels.
     */
    public Rect getFencingRect() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 1080 x 1920 view, a 1000 x 600 m rectangle and 0.5 px per metre give halfW
        // 250 and halfH 150, so Rect(290, 810, 790, 1110).
        float halfW = rectWidth * meterPx / 2f;
        float halfH = rectHeight * meterPx / 2f;
        return new Rect(Math.round(cx - halfW), Math.round(cy - halfH), Math.round(cx + halfW), Math.round(cy + halfH));
    }

    /**
     * The map's scale, in pixels per metre.
     */
    public void setMeterPx(float meterPx) {
        // A NaN or infinite scale is dropped and the previous scale is kept.
        if (Float.isNaN(meterPx) || Float.isInfinite(meterPx)) {
            return;
        }
        this.meterPx = meterPx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (meterPx <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isCircle) {
            float r = diameter * meterPx / 2f;
            canvas.drawCircle(cx, cy, r, fillPaint);
            canvas.drawCircle(cx, cy, r, strokePaint);
            canvas.drawCircle(cx + r, cy, handleRadius, handlePaint);
        } else {
            Rect rect = getFencingRect();
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, strokePaint);
            // The handle is drawn on the rectangle's bottom-right corner, the same point the touch
            // test measures from.
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (meterPx <= 0) {
            return false;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float hx, hy;
                if (isCircle) {
                    hx = cx + diameter * meterPx / 2f;
                    hy = cy;
                } else {
                    Rect rect = getFencingRect();
                    hx = rect.right;
                    hy = rect.bottom;
                }
                // Returning false for a down event away from the handle means this view gets no
                // more events of that gesture, so the views beneath it can take the gesture.
                dragging = Math.hypot(event.getX() - hx, event.getY() - hy) <= touchSlop;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // Distances from the centre are taken as absolute values, so dragging the handle
                // into any quadrant gives the same result.
                float dx = Math.abs(event.getX() - cx);
                float dy = Math.abs(event.getY() - cy);
                if (isCircle) {
                    // Example with meterPx 1: a pointer 123 px right of the centre and level with
                    // it gives 2 * 123 / 1 = 246 m, which rounds to 250.
                    update(clamp(roundTen(2 * Math.hypot(dx, dy) / meterPx)));
                } else {
                    // Length follows the horizontal distance and width the vertical distance, each
                    // doubled because the rectangle is centred, then rounded and clamped on its
                    // own.
                    update(clamp(roundTen(2 * dx / meterPx)), clamp(roundTen(2 * dy / meterPx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel event is consumed only if it ends a drag.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
        return dragging;
    }

    private void updateSizeText() {
        Context context = getContext();
        if (isCircle) {
            sizeTv.setText(context.getString(R.string.diameter) + diameter + "m");
        } else {
            sizeTv.setText(context.getString(R.string.length) + rectWidth + "m," + context.getString(R.string.width) + rectHeight + "m");
        }
    }

    /**
     * Rounds to the nearest 10 m: 246 gives 24.6 + 0.5 = 25.1, cast to 25, times 10 = 250; 244
     * gives 240.
     */
    static int roundTen(double metres) {
        return (int) (metres / 10 + 0.5) * 10;
    }

    static int clamp(int size) {
        // Keeps a size within MIN_SIZE to MAX_SIZE, so 50 becomes 100 and 2500 becomes 2000.
        return size < MIN_SIZE ? MIN_SIZE : (size > MAX_SIZE ? MAX_SIZE : size);
    }
}
