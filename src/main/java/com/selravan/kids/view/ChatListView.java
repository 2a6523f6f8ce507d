/*
 * Adds pull-down-to-refresh to a ListView through a header row whose top padding starts at minus
 * its content height, hiding it, and grows as the user drags down from the list top. onTouchEvent
 * runs a state machine over DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING.
 * changeHeaderViewByState sets the header for each state, and a Scroller driven from computeScroll
 * slides the padding after release. A refresh calls the listener once; the owner must call
 * onRefreshComplete to return to DONE, because pulls are ignored while REFRESHING. Pulling stays
 * off until setCanRefresh(true).
 */
package com.selravan.kids.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.selravan.kids.R;

import common.utils.DensityUtil;

public class ChatListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * listener for handler refresh request
     */
    public interface PullRefreshListener {
        void onRefresh();
    }

    private LinearLayout mHeadView;
    private ProgressBar  mHeadprogressBar;

    private Scroller     mScroller;

    private boolean      mIsRefreshable;
    /**
     * True once a start Y is taken for the current gesture; cleared on up or cancel.
     */
    private boolean      mIsRecored;

    /**
     * Adapter position of the first visible row, set by onScroll; the header is position 0, so a
     * pull is tracked only while the list top shows.
     */
    private int          mFirstItemIndex;
    private int          mStartY;

    /**
     * Header height in pixels, 60 dp; also the drag distance, after dividing by RATIO, that arms a
     * refresh.
     */
    private int          mHeadContentHeight;

    private final int    RELEASE_To_REFRESH = 0;
    private final int    PULL_To_REFRESH    = 1;
    private final int    REFRESHING         = 2;
    private final int    DONE               = 3;

    /**
     * Finger travel is divided by this, so the header moves half as far as the finger.
     */
    private final int    RATIO              = 2;

    private int          mState             = DONE;

    private PullRefreshListener mListener;

    private final int    SCROLL_DURATION    = 400;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatListView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // setOverScrollMode exists only from this API level onward.
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeadView = (LinearLayout) mInflater.inflate(R.layout.chat_pull_refresh_head, this, false);

        mHeadprogressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);

        mHeadContentHeight = DensityUtil.dip2px(context, 60);

        addHeaderView(mHeadView, null, true);
        changeHeaderViewByState(false);
        setOnScrollListener(this);
        mState = DONE;
        mIsRefreshable = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mFirstItemIndex = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops a running slide, leaving the header padding where the last computeScroll
        // put it.
        if (!mScroller.isFinished())
            mScroller.forceFinished(true);

        if (mIsRefreshable) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down away from the list top leaves mIsRecored false; a later MOVE records
                    // the start once the first row is visible.
                    if (mFirstItemIndex == 0 && !mIsRecored) {
                        mIsRecored = true;
                        mStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // From DONE the header slides back to hidden, from PULL_To_REFRESH it becomes
                    // DONE and slides back, from RELEASE_To_REFRESH a refresh starts; in
                    // REFRESHING nothing changes.
                    if (mState != REFRESHING) {
                        if (mState == DONE) {
                            changeHeaderViewByState(true);
                        } else if (mState == PULL_To_REFRESH) {
                            mState = DONE;
                            changeHeaderViewByState(true);
                        } else if (mState == RELEASE_To_REFRESH) {
                            refresh();
                        }
                    }
                    mIsRecored = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();

                    if (!mIsRecored && mFirstItemIndex == 0) {
                        mIsRecored = true;
                        mStartY = y;
                    }

                    if (mState != REFRESHING && mIsRecored) {
                        // 可以松手去刷新了
                        if (mState == RELEASE_To_REFRESH) {
                            setSelection(0);

                            // Integer arithmetic: with a 120 px header, a 239 px drag gives 119
                            // and drops back to PULL_To_REFRESH, while 240 px gives 120 and stays
                            // armed.
                            if (((y - mStartY) / RATIO < mHeadContentHeight) && (y - mStartY) > 0) {
                                mState = PULL_To_REFRESH;
                                changeHeaderViewByState(false);
                            } else if (y - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState(false);
                            }
                        } else if (mState == PULL_To_REFRESH) {
                            setSelection(0);

                            // 可以松手去刷新了
                            if ((y - mStartY) / RATIO >= mHeadContentHeight) {
                                mState = RELEASE_To_REFRESH;
                                changeHeaderViewByState(false);
                            } else if (y - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState(false);
                            }
                        } else if (mState == DONE) {
                            // Any downward movement from the start point begins a pull.
                            if (y - mStartY > 0) {
                                mState = PULL_To_REFRESH;
                                changeHeaderViewByState(false);
                            }
                        }

                        // 更新headView的size
                        if (mState == PULL_To_REFRESH) {
                            // Padding rises from -height toward 0; e.g. height 120 and a 100 px
                            // drag give -120 + 50 = -70.
                            mHeadView.setPadding(0, -1 * mHeadContentHeight
                                    + (y - mStartY) / RATIO, 0, 0);

                        }

                        // 更新headView的paddingTop
                        if (mState == RELEASE_To_REFRESH) {

                            // Past the threshold the padding turns positive and pushes the header
                            // further down.
                            mHeadView
                                    .setPadding(0, (y - mStartY) / RATIO - mHeadContentHeight, 0, 0);
                        }

                    }
                    break;
            }
        }

        // The event always reaches ListView too, so normal scrolling goes on during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * isBack true animates to the target padding through mScroller and false sets it at once. The
     * two pull states leave padding to onTouchEvent and only show the progress bar.
     */
    private void changeHeaderViewByState(boolean isBack) {
        int paddingTop = 0;
        boolean needScroll = false;
        switch (mState) {
            case PULL_To_REFRESH:
                mHeadprogressBar.setVisibility(View.VISIBLE);

                break;
            case RELEASE_To_REFRESH:
                mHeadprogressBar.setVisibility(View.VISIBLE);

                break;
            case REFRESHING:
                if (isBack) {
                    paddingTop = 0;
                    needScroll = true;
                } else {
                    mHeadView.setPadding(0, 0, 0, 0);
                }

                mHeadprogressBar.setVisibility(View.VISIBLE);

                break;
            case DONE:
            default:
                if (isBack) {
                    paddingTop = -1 * mHeadContentHeight;
                    needScroll = true;
                } else {
                    mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
                }

                mHeadprogressBar.setVisibility(View.GONE);
                break;
        }

        if (isBack && needScroll) {
            // Starts from the current padding, so the slide begins wherever the finger left the
            // header.
            int startY = mHeadView.getPaddingTop();
            int finalY = paddingTop;

            int deltaY = finalY - startY;

            mScroller.forceFinished(true);
            mScroller.startScroll(0, startY, 0, deltaY, SCROLL_DURATION);
        }
        mHeadView.invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame of the slide applies the Scroller's current Y as the header's top
            // padding.
            mHeadView.setPadding(0, mScroller.getCurrY(), 0, 0);
        }
        super.computeScroll();
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.mListener = listener;
    }

    public void onRefreshComplete() {
        // Calls in any other state are ignored.
        if (mState == REFRESHING) {
            mState = DONE;

            changeHeaderViewByState(true);

        }

    }

    private void onRefresh() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * set whether this listView have the feature refreshing viw pulling down
     * 
     * @param isCanRefresh
     *            true if you want this list can refresh
     */
    public void setCanRefresh(boolean isCanRefresh) {
        this.mIsRefreshable = isCanRefresh;
    }

    /**
     * With isBack true, REFRESHING slides the header to padding 0, fully shown, before the
     * listener is called.
     */
    private void refresh() {
        mState = REFRESHING;

        changeHeaderViewByState(true);
        onRefresh();
    }
}
