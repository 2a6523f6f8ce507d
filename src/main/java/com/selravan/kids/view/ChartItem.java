/*
 * Draws one bar of a bar chart as a vertical LinearLayout aligned to its bottom. It holds an
 * optional fixed-height caption TextView on top and a bar view below, whose height is set from
 * progress/max. With the two-level option the bar is a bottom-gravity container holding an inner
 * view, so an outer height and an inner height show at once. Callers must call setMax before
 * setProgress: progress is clamped to the current max, and the bar height comes from the item's
 * laid-out height at the moment of the call.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;

public class ChartItem extends LinearLayout {

    /**
     * Bar view sized by the refresh methods; in the two-level mode it is the wrapper LinearLayout,
     * so setProgressBackground colours the wrapper and not the inner view.
     */
    private View               progressView;
    private int                max;
    private int                progress;
    private TextView           desc;
    private float              descHeight;

    /**
     * Threshold on progress for the two-level mode; below it the outer bar takes
     * SECOND_PROGRESS_MAX/max of the space and the inner view is scaled within that.
     */
    private static final int   SECOND_PROGRESS_MAX = 10000;
    private View               secondProgressView;

    public ChartItem(Context context, float margin, float descHeight,
            boolean secondProgress) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        setFocusable(true);
        setClickable(true);

        this.descHeight = descHeight;
        // A zero or negative height leaves desc null, so setDesc and setDescColor then do nothing.
        if (descHeight > 0f) {
            desc = new TextView(context);
            desc.setTextSize(10f);
            desc.setGravity(Gravity.CENTER_HORIZONTAL);
            desc.setMaxLines(1);
            addView(desc, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) descHeight));

        }

        if (secondProgress) {
            LinearLayout pv = new LinearLayout(context);
            pv.setOrientation(VERTICAL);
            pv.setGravity(Gravity.BOTTOM);

            secondProgressView = new View(context);
            secondProgressView.setBackgroundResource(R.drawable.selector_chart_progress3);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pv.addView(secondProgressView, lp2);

            progressView = pv;

        } else {
            progressView = new View(context);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Half of margin on each side, so two neighbouring items are separated by the full margin.
        lp.leftMargin = (int) (margin / 2f);
        lp.rightMargin = (int) (margin / 2f);
        addView(progressView, lp);
    }

    public void setMax(int max) {
        // A negative max becomes 0, which makes both refresh methods draw an empty bar.
        this.max = max < 0 ? 0 : max;
    }

    private void refreshProgress() {
        int height = 0;
        if (max != 0 && progress != 0) {
            // The caption height is taken off the available space; e.g. progress 30, max 120,
            // height 200, descHeight 40 gives 30/120*160 = 40 px. getHeight is 0 before layout, so
            // an early call sizes the bar from a negative or zero space.
            height = (int) ((float) progress / max * (getHeight() - descHeight));
        }

        LinearLayout.LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.height = height;
        progressView.setLayoutParams(lp);
    }

    private void refreshProgress2() {
        int height1 = 0;
        int height2 = 0;
        if (max != 0 && progress != 0) {
            if (progress < SECOND_PROGRESS_MAX) {
                // E.g. max 20000, progress 5000, free space 160: outer = 10000/20000*160 = 80 px,
                // inner = 5000/10000*80 = 40 px.
                height1 = (int) (SECOND_PROGRESS_MAX / (float) max * (getHeight() - descHeight));
                height2 = (int) (progress / (float) SECOND_PROGRESS_MAX * height1);
            } else {
                height1 = (int) ((float) progress / max * (getHeight() - descHeight));
            }
        }

        LinearLayout.LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.height = height1;
        progressView.setLayoutParams(lp);

        lp = (LayoutParams) secondProgressView.getLayoutParams();
        lp.height = height2;
        secondProgressView.setLayoutParams(lp);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        // Clamped to [0, max]; while max is still 0 every value becomes 0.
        this.progress = progress > max ? max : progress;
        if (secondProgressView != null) {
            refreshProgress2();
        } else {
            refreshProgress();
        }
    }

    public void setProgressBackground(int resId) {
        progressView.setBackgroundResource(resId);
    }

    public int getProgress() {
        return progress;
    }

    public void setDesc(String desc) {
        if (this.desc != null) {
            this.desc.setText(desc);
        }
    }

    public void setDescColor(int resId) {
        if (desc != null) {
            desc.setTextColor(getResources().getColorStateList(resId));
        }
    }
}
