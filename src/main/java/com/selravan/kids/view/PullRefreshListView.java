/*
 * Adds pull-to-refresh to a ListView through a header that a negative top padding hides until the
 * list is dragged down from its first row. When setCanRefresh has enabled it, onTouchEvent tracks
 * a drag begun at the top and moves the header by half the finger's travel. setState turns each
 * state into label text and padding. Letting go past the header's full height enters REFRESHING
 * and calls the listener's onRefresh. The pull logic then ignores touches until the caller ends
 * the load with onRefreshComplete, while every touch still reaches the ListView's own handling.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * A ListView that reloads when pulled down from its top. The pull header is the list's first
 * header view, so item positions in click callbacks are one ahead of the adapter's.
 */
public class PullRefreshListView extends ListView {

    public interface PullRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * States of the pull: hidden, pulled less than the header height, pulled far enough to
     * refresh, and loading.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** The header moves half as far as the finger. */
    private static final int RATIO = 2;

    private final LinearLayout header;
    private final TextView stateTv;
    private final TextView timeTv;
    /**
     * Measured once, this is both the hidden offset and the pull distance needed to reach RELEASE.
     */
    private final int headerHeight;

    private PullRefreshListener listener;
    private boolean canRefresh;
    private int state = DONE;
    /**
     * True while a drag that started with the first row visible is being followed; startY is where
     * that drag began.
     */
    private boolean tracking;
    private float startY;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        stateTv = new TextView(context);
        stateTv.setGravity(Gravity.CENTER);
        stateTv.setPadding(0, pad, 0, 0);
        stateTv.setText(R.string.pull_to_refresh);
        timeTv = new TextView(context);
        timeTv.setGravity(Gravity.CENTER);
        timeTv.setPadding(0, 0, 0, pad);
        timeTv.setTextSize(12);
        header.addView(stateTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(timeTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured unbounded before any layout, so the height is known for the hiding padding
        // below.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // A top padding of minus the height pushes the header fully out of view.
        header.setPadding(0, -headerHeight, 0, 0);
        // Added with no data and not selectable, so tapping the header gives no item click.
        addHeaderView(header, null, false);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the time of the last load under the header's label.
     */
    public void setRefreshTime(String time) {
        timeTv.setText(time);
    }

    /**
     * Ends a refresh started by a pull: hides the header and shows the time.
     */
    public void onRefreshComplete(String time) {
        setRefreshTime(time);
        setState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling stays off until setCanRefresh(true) and pauses during a refresh.
        if (canRefresh && state != REFRESHING) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag can also begin on a move, as when the list scrolls back to its first row
                // in the middle of a gesture.
                if (!tracking) {
                    startTracking(ev);
                }
                if (tracking) {
                    // For example, a finger 300 px below startY gives 150 px; with a 120 px header
                    // that is RELEASE, and the padding becomes 30 px, a gap above the fully shown
                    // header.
                    int pulled = (int) ((ev.getY() - startY) / RATIO);
                    if (pulled > 0) {
                        setState(pulled >= headerHeight ? RELEASE : PULL);
                        header.setPadding(0, pulled - headerHeight, 0, 0);
                        // Keeps the list at its top row while the header grows.
                        setSelection(0);
                    } else if (state != DONE) {
                        // Dragging back above the start point hides the header again.
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pull that reached RELEASE starts a refresh; a shorter one springs back.
                if (state == RELEASE) {
                    setState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (state == PULL) {
                    setState(DONE);
                }
                tracking = false;
                break;
            default:
                break;
            }
        }
        // The touch is always passed on, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        // Only when the first row, the header, is visible; a drag in the middle of the list just
        // scrolls.
        if (getFirstVisiblePosition() == 0) {
            tracking = true;
            startY = ev.getY();
        }
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case PULL:
            stateTv.setText(R.string.pull_to_refresh);
            break;
        case RELEASE:
            stateTv.setText(R.string.release_to_refresh);
            break;
        case REFRESHING:
            stateTv.setText(R.string.refreshing);
            // Zero padding shows the header at full height while loading.
            header.setPadding(0, 0, 0, 0);
            break;
        default:
            stateTv.setText(R.string.pull_to_refresh);
            header.setPadding(0, -headerHeight, 0, 0);
            break;
        }
    }
}
