/*
 * Draws a one-day chart on the view's canvas: grid lines with labels for y and for every fourth
 * hour, then each of two series as a stroked path with a filled dot at each point. initView sets
 * the y range and the label count; the setters and clean methods replace a series and its colour.
 * Each of these calls invalidate, so onDraw runs again with the new state. xOf and yOf map an hour
 * and a value into the plot box that onDraw derives from padding and fixed dp margins, clamping
 * both to the axes.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.selravan.kids.bean.LineChartValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of one day: x runs over the hours 0 to 24, y over the range given to initView. It
 * draws up to two lines (e.g. systolic and diastolic pressure), each in its own colour.
 */
public class MyLineChart extends View {
    private static final int HOURS = 24;

    /**
     * Defaults until initView is called: a 0 to 100 range with two labels, 0 and 100.
     */
    private int yMin = 0;
    private int yMax = 100;
    private int yCount = 2;

    /**
     * Never null: the setters swap null for an empty list and the clean methods assign a fresh
     * one.
     */
    private List<LineChartValue> firstArray = new ArrayList<>();
    private List<LineChartValue> secondArray = new ArrayList<>();
    private int firstColor = Color.RED;
    private int secondColor = Color.BLUE;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; it scales the margins, text size, stroke width and dot radius.
     */
    private final float density;

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        linePaint.setStrokeWidth(2 * density);
    }

    /**
     * The y range and the number of y labels with their grid lines, e.g. (40, 200, 5) labels 40,
     * 80, 120, 160 and 200.
     */
    public void initView(int yMin, int yMax, int yCount) {
        this.yMin = yMin;
        // Keeps yMax above yMin so yOf never divides by zero; for example, (50, 50) becomes 50 to
        // 51.
        this.yMax = yMax > yMin ? yMax : yMin + 1;
        // At least two labels, because the label step divides by yCount - 1.
        this.yCount = yCount > 1 ? yCount : 2;
        invalidate();
    }

    public void setDataFirstArray(@ColorInt int color, List<LineChartValue> values) {
        firstColor = color;
        // Stores the caller's list itself, so later changes to it show at the next redraw.
        firstArray = values == null ? new ArrayList<LineChartValue>() : values;
        invalidate();
    }

    public void setDataSecondArray(@ColorInt int color, List<LineChartValue> values) {
        secondColor = color;
        secondArray = values == null ? new ArrayList<LineChartValue>() : values;
        invalidate();
    }

    public void cleanDataFirstArray() {
        firstArray = new ArrayList<>();
        invalidate();
    }

    public void cleanDataSecondArray() {
        secondArray = new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Plot box: 28 dp on the left leaves room for the y labels, and 16 dp at the bottom for
        // the hour labels.
        float left = getPaddingLeft() + 28 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - 16 * density;
        // Draws nothing when the view is too small to hold the box.
        if (right <= left || bottom <= top) {
            return;
        }
        // y grid and labels
        for (int i = 0; i < yCount; i++) {
            // Even steps from yMin to yMax: with 40, 200 and 5 labels, i = 2 gives 40 + 160 * 2 /
            // 4 = 120.
            float value = yMin + (yMax - yMin) * i / (float) (yCount - 1);
            float y = yOf(value, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            // The label starts at the left padding and is shifted 4 dp down to sit near its grid
            // line.
            canvas.drawText(String.valueOf(Math.round(value)), getPaddingLeft(), y + 4 * density, textPaint);
        }
        // x labels every 4 hours
        for (int h = 0; h <= HOURS; h += 4) {
            // h takes 0, 4, ... 24, giving seven vertical lines, the last one on the right edge.
            float x = xOf(h, left, right);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            canvas.drawText(String.valueOf(h), x - 4 * density, bottom + 12 * density, textPaint);
        }
        // The first series is drawn before the second, so the second lies on top where they cross.
        drawLine(canvas, firstArray, firstColor, left, top, right, bottom);
        drawLine(canvas, secondArray, secondColor, left, top, right, bottom);
    }

    private void drawLine(Canvas canvas, List<LineChartValue> values, int color,
                          float left, float top, float right, float bottom) {
        if (values == null || values.isEmpty()) {
            return;
        }
        linePaint.setColor(color);
        // The same paint is switched to stroke for the path and to fill for the dots, so the
        // colour set above applies to both.
        linePaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            LineChartValue v = values.get(i);
            float x = xOf(v.getX(), left, right);
            float y = yOf(v.getY(), top, bottom);
            // Points are joined in list order, not sorted by hour.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        for (LineChartValue v : values) {
            canvas.drawCircle(xOf(v.getX(), left, right), yOf(v.getY(), top, bottom), 3 * density, linePaint);
        }
    }

    private float xOf(float hour, float left, float right) {
        // Hours outside 0 to 24 stick to the edges; with left 0 and right 240, hour 6 maps to 60.
        float h = Math.max(0, Math.min(HOURS, hour));
        return left + (right - left) * h / HOURS;
    }

    private float yOf(float value, float top, float bottom) {
        // Clamps to the y range, then flips because screen y grows downward: with 40 to 200, top 0
        // and bottom 160, value 120 maps to 160 - 160 * 80 / 160 = 80.
        float v = Math.max(yMin, Math.min(yMax, value));
        return bottom - (bottom - top) * (v - yMin) / (yMax - yMin);
    }
}
