/*
 * Builds the pad entirely in code: three horizontal rows of three equal-width buttons, then a Done
 * button below. One click listener shared by all nine points appends each tapped point's tag to a
 * single StringBuilder. Done copies and resets that builder, restores every point, and only then
 * calls the listener.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selravan.kids.R;

/**
 * The gesture lock's pad: nine points in 3 rows of 3, tagged "1" to "9". Touching points in order
 * builds the pattern (each point once; a touched point shows its place in it); "Done" hands the
 * pattern to the listener and clears the pad.
 */
public class GestureLockPad extends LinearLayout {
    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    /**
     * Tags in touch order, e.g. top-left, centre, then bottom-right gives "159"; emptied by Done.
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Button[] points = new Button[9];
    private OnPatternListener listener;

    public GestureLockPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.OnClickListener touch = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pattern.append(view.getTag());
                // Disabling the touched point is what limits each point to once per pattern.
                view.setEnabled(false);
                ((Button) view).setText(String.valueOf(pattern.length()));
            }
        };
        LinearLayout row = null;
        for (int i = 0; i < 9; i++) {
            // A new row starts at indexes 0, 3 and 6, so row is never null when a button is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            points[i] = new Button(context);
            points[i].setTag(String.valueOf(i + 1));
            points[i].setOnClickListener(touch);
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(points[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Button done = new Button(context);
        done.setText(R.string.gesture_lock_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the reset so the listener still gets the pattern; an empty string
                // when nothing was touched.
                String drawn = pattern.toString();
                pattern.setLength(0);
                for (Button point : points) {
                    point.setEnabled(true);
                    point.setText(null);
                }
                // Without a listener the pattern is dropped, but the pad is still cleared.
                if (listener != null) {
                    listener.onPattern(drawn);
                }
            }
        });
        addView(done);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }
}
