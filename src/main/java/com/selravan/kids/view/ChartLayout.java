/*
 * Lays out a fixed number of ChartItem bars side by side with equal weight, built once from XML
 * attributes. setChartValues fills them, choosing one of two bar backgrounds and caption colours
 * per bar by comparing its value with a threshold. dispatchTouchEvent finds the bar under the
 * finger and keeps at most one selected through preSelectedItem. It reports that bar and its index
 * to the listener, then reports null and -1 when the gesture ends. The selected state drives the
 * selector drawables the bars use.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selravan.kids.R;

public class ChartLayout extends LinearLayout {

    public interface OnTouchChartItemListener {
        void onTouch(ChartItem v, int position);
    }

    /**
     * Drawable ids for bars at or above the threshold (1) and below it (2); both default to the
     * same selector when the attribute is absent.
     */
    private int               progressBackground1;
    private int               progressBackground2;
    /**
     * -1 marks an unset attribute here and in the two caption colours below, and such values are
     * never applied.
     */
    private int               itemBg;
    private int               descColor1;
    private int               descColor2;
    /**
     * The bar currently selected by touch, or null between gestures.
     */
    private ChartItem         preSelectedItem;
    private OnTouchChartItemListener listener;

    public ChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Count and two-level flag are read straight from the app namespace. With a count of 0 or
        // less no styled attributes are read, no children are made and orientation keeps its
        // default.
        int chartItemCount = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res-auto", "chartItemCount", 0);

        boolean secondProgress = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "secondProgress", false);

        if (chartItemCount > 0) {
            TypedArray t = context
                    .obtainStyledAttributes(attrs, R.styleable.ChartLayout);
            // Defaults: 20 px between bars and no caption row.
            float itemMargin = t.getDimension(R.styleable.ChartLayout_chartItemMargin, 20);
            float descHeight = t.getDimension(R.styleable.ChartLayout_chartItemTextHeight, 0);

            progressBackground1 = t.getResourceId(R.styleable.ChartLayout_chartProgressBg1, R.drawable.selector_chart_progress1);
            progressBackground2 = t.getResourceId(R.styleable.ChartLayout_chartProgressBg2, R.drawable.selector_chart_progress1);
            itemBg = t.getResourceId(R.styleable.ChartLayout_chartItemUnitBg, -1);
            descColor1 = t.getResourceId(R.styleable.ChartLayout_chartItemTextColor1, -1);
            descColor2 = t.getResourceId(R.styleable.ChartLayout_chartItemTextColor2, -1);

            setOrientation(HORIZONTAL);

            initItem(context, chartItemCount, itemMargin, descHeight, secondProgress);

            t.recycle();
        }
    }

    private void initItem(Context context, int chartItemCount, float itemMargin, float descHeight,
            boolean secondProgress) {
        // Width 0 with weight 1 splits the width equally between bars; this one params object is
        // passed to every addView.
        LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);

        for (int i = 0; i < chartItemCount; i++) {
            ChartItem item = new ChartItem(context, itemMargin, descHeight, secondProgress);
            if (itemBg != -1) {
                item.setBackgroundResource(itemBg);
            }
            addView(item, lp);
        }
    }

    public void setChartValues(int max, int alart, int[] progress, String[] desc) {

        // Only min(child count, progress.length) bars are updated; the others keep their earlier
        // values.
        int count = getChildCount() > progress.length ? progress.length : getChildCount();

        for (int i = 0; i < count; i++) {
            ChartItem item = (ChartItem) getChildAt(i);
            item.setMax(max);
            item.setProgress(progress[i]);

            // The raw value is compared before ChartItem clamps it to max; e.g. alart 60: value 45
            // gets background 2 and caption colour 2, value 60 gets background 1.
            if (progress[i] < alart) {
                item.setProgressBackground(progressBackground2);
                if (descColor2 != -1) {
                    item.setDescColor(descColor2);
                }
            } else {
                item.setProgressBackground(progressBackground1);
                if (descColor1 != -1) {
                    item.setDescColor(descColor1);
                }
            }
            // desc may be null or shorter than the bars; a missing entry leaves that caption
            // unchanged.
            if (desc != null && desc.length > i) {
                item.setDesc(desc[i]);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Hit-testing uses screen coordinates on both sides: getGlobalVisibleRect against getRawX
        // and getRawY.
        Rect r;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // keep the ancestors from intercepting the touch event
                getParent().getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
                // falls through to select the touched item
            case MotionEvent.ACTION_MOVE:
                r = new Rect();
                for (int i = 0, len = getChildCount(); i < len; i++) {
                    ChartItem c = (ChartItem) getChildAt(i);

                    // Bars with zero progress cannot be selected, so touching an empty bar keeps
                    // the previous selection.
                    if (c.getProgress() == 0) {
                        continue;
                    }

                    c.getGlobalVisibleRect(r);

                    if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {

                        if (preSelectedItem != null) {
                            preSelectedItem.setSelected(false);
                        }
                        c.setSelected(true);
                        preSelectedItem = c;
                        if (listener != null) {
                            listener.onTouch(c, i);
                        }
                        // Stops at the first bar containing the point.
                        break;
                    }
                }
                break;
            // The end callback fires only if a bar was selected during the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (preSelectedItem != null) {
                    preSelectedItem.setSelected(false);
                    preSelectedItem = null;
                    if (listener != null) {
                        listener.onTouch(null, -1);
                    }
                }
                break;
        }

        // The event still goes on to normal dispatch, so the children's own click and focus
        // handling runs too.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchChartItemListener(OnTouchChartItemListener listener) {
        this.listener = listener;
    }

}
