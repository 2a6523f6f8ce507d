/*
 * Wraps a single scrolling child so that dragging it past its top reveals a header and dragging it
 * past its bottom reveals a footer, then runs pull-to-refresh and load-more flows.
 * dispatchTouchEvent claims qualifying moves and shifts the child's bounds directly through
 * setChildView, which keeps the header glued above the child and the footer below it, while
 * viewCallBack reports drag states to them. On release, touchUp picks one of four slides driven by
 * one shared ValueAnimator, and animationUpdateY applies per-frame deltas and, at the end, fires
 * onRefresh or onLoadMore. Callers end a session with the close, success or error methods, which
 * notify the header or footer, optionally wait, then slide the child back. viewAnimType is the
 * shared state, and onLayout re-applies positions from it after every layout pass.
 */
package cn.brinobex.product.ui.refreshLoad;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.brinobex.product.R;
import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductConfig;
import cn.brinobex.product.util.ProductUiUtil;

/**
 * 刷新 继承 FrameLayout
 */
public class RefreshLoadLayout extends FrameLayout {

    //子控件
    private View childView = null;
    //头
    private View headView = null;
    //尾
    private View footView = null;

    /**
     * Kept so initView can build the header and footer with the same context.
     */
    private Context mContext = null;

    /**
     * Raw screen Y of the previous touch event, used to compute each move's delta; -1 while no
     * gesture is in progress.
     */
    private float lastY = -1;
    //是否开启刷新
    private boolean isRefreshEnabled = true;
    //是否开启加载更多
    private boolean isLoadEnabled = true;
    /**
     * One animator reused for every slide; initAnim creates it once as a 0 to 1 float and cancels
     * it before each reuse.
     */
    private ValueAnimator mValueAnimator = null;

    /**
     * Reference distance in pixels: a slide of this many pixels lasts durationTime, see
     * getDuration.
     */
    private static final int DURATION_PX = 300;

    /**
     * Created once in animY and added again for each run, because initAnim strips all update
     * listeners before every slide.
     */
    private AnimatorUpdateListener headFootRestListener = null;
    /**
     * Total distance of the current slide; the child moves up by this much when positive and down
     * when negative.
     */
    private int viewAnimY = 0;//当前View移动距离
    /**
     * Offset already applied in the current slide; Integer.MIN_VALUE marks that no frame has run
     * yet.
     */
    private int lastViewAnimY = 0;

    /**
     * Values of viewAnimType; resetChildView, isRefresh and isLoad read them to decide where the
     * child sits and whether a session is open.
     */
    private static final int ANIM_DEF = 0;
    //头布局主动隐藏
    private static final int ANIM_HEAD_VIEW_HIDE = ANIM_DEF + 1;
    //头布局主动显示
    private static final int ANIM_HEAD_VIEW_VISIBLE = ANIM_HEAD_VIEW_HIDE + 1;
    //尾布局主动隐藏
    private static final int ANIM_FOOT_VIEW_HIDE = ANIM_HEAD_VIEW_VISIBLE + 1;
    //尾布局主动显示
    private static final int ANIM_FOOT_VIEW_VISIBLE = ANIM_FOOT_VIEW_HIDE + 1;
    //头布局Close -》Hide
    private static final int ANIM_HEAD_VIEW_VISIBLE_TO_HIDE = ANIM_FOOT_VIEW_VISIBLE + 1;
    //尾布局Close -》Hide
    private static final int ANIM_FOOT_VIEW_VISIBLE_TO_HIDE = ANIM_HEAD_VIEW_VISIBLE_TO_HIDE + 1;
    /**
     * Stays at ANIM_HEAD_VIEW_VISIBLE or ANIM_FOOT_VIEW_VISIBLE after a refresh or load begins,
     * which is what isRefresh and isLoad test until a close slide replaces it.
     */
    private int viewAnimType = ANIM_DEF;

    /**
     * True between a down and an up or cancel event; close requests are ignored and layout passes
     * keep the current drag offset while it is set.
     */
    private boolean isTouch = false;
    /**
     * Lets the first layout pass reset the animation state and pending scroll once.
     */
    private boolean initLayout = false;
    /**
     * Height removed from the child when a load began; childViewScrollBottom scrolls its content
     * by this much on the next layout and then clears it.
     */
    private int childScrollY = 0;//子控件滚动距离

    private OnRefreshLoadListener mOnRefreshLoadListener = null;
    //头尾布局回调显示
    private int viewCallBackType = 0;
    /**
     * Drag and session states sent to the header or footer through headFootViewCallBack;
     * viewCallBackType holds the last one sent so repeats are skipped, and 0 means none yet in
     * this gesture.
     */
    private static final int SHOW_VIEW = 1;//显示 拉动状体
    private static final int IN_VIEW = SHOW_VIEW + 1;//进入 释放状态
    private static final int CANCLE_VIEW = IN_VIEW + 1;//取消 刷新状态
    private static final int START_VIEW = CANCLE_VIEW + 1;//开始 刷新状态
    private static final int CLOSE_VIEW = START_VIEW + 1;//关闭 刷新状态
    private static final int VIEW_CLOSE_SUCCESS = CLOSE_VIEW + 1;//关闭 刷新成功状态
    private static final int VIEW_CLOSE_ERROR = VIEW_CLOSE_SUCCESS + 1;//关闭 刷新失败状态

    //动画持续时间
    private int durationTime = DURATION_PX;
    /**
     * Upper bound for any slide in milliseconds; 0 or less means no bound.
     */
    private int durationMaxTime = 0;
    //是否 关闭状态
    private boolean isClose = false;
    //上次headView位置
    private int lastTopY = 0;

    //是否移除 松手位移 效果
    private boolean isRemoveEffects = true;
    //等待
    private boolean isWait = false;
    //等待时间
    private int waitTime = 600;

    /**
     * Reads the optional duration_time, duration_max_time, remove_effects and wait_time attributes
     * through init.
     */
    public RefreshLoadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context, attrs);
    }

    public RefreshLoadLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Resets every tunable field to its default first, so any attribute left out of the XML keeps
     * the value passed as fallback to the TypedArray getters.
     */
    private void init(Context context, AttributeSet attrs) {
        childView = null;
        initLayout = false;
        childScrollY = 0;
        // Sentinel meaning no animation frame has been applied yet.
        lastViewAnimY = Integer.MIN_VALUE;
        viewCallBackType = 0;

        durationTime = DURATION_PX;
        durationMaxTime = 0;

        isClose = false;

        lastTopY = 0;

        isRemoveEffects = true;

        isWait = false;
        waitTime = 600;

        closeHeadRun = null;
        closeFootRun = null;

        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshLoadLayout);
            if (tArray != null) {
                durationTime = tArray.getInteger(R.styleable.RefreshLoadLayout_duration_time, durationTime);
                durationMaxTime = tArray.getInteger(R.styleable.RefreshLoadLayout_duration_max_time, durationMaxTime);

                isRemoveEffects = tArray.getBoolean(R.styleable.RefreshLoadLayout_remove_effects, isRemoveEffects);

                //单位毫秒
                waitTime = tArray.getInteger(R.styleable.RefreshLoadLayout_wait_time, waitTime);

                // Returns the TypedArray to the system; it must not be read after this.
                tArray.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Exactly one child is allowed from the layout file; with none, no header or footer is
        // added and isUse stays false.
        if (childCount > 1) {
            throw new OnRefreshLoadException("子控件只能有一个");
        } else if (childCount == 1) {
            initView();
        }
    }

    /**
     * 头尾布局回调
     *
     * @param mOnRefreshLoadListener
     */
    public void setOnRefreshLoadListener(OnRefreshLoadListener mOnRefreshLoadListener) {
        this.mOnRefreshLoadListener = mOnRefreshLoadListener;
    }

    /**
     * Must run after inflation with the single child in place: it takes that child, turns off its
     * overscroll effects, gets header and footer from ProductConfig or falls back to HeadView and
     * FootView, and inserts them before the child.
     */
    private void initView() {
        if (getChildCount() == 1) {
            childView = getChildAt(0);
        } else {
            childView = null;
            headView = null;
            footView = null;
            throw new OnRefreshLoadException("子控件只能有一个");
        }
        initChildView();
        headView = ProductConfig.getInstance().getRefreshLoadHeadView(mContext);
        footView = ProductConfig.getInstance().getRefreshLoadFootView(mContext);
        if (headView == null) {
            headView = new HeadView(mContext);
        }
        if (footView == null) {
            footView = new FootView(mContext);
        }
        // Both are inserted at index 0, so the order ends as header, footer, child, and the child
        // draws over them.
        addView(footView, 0);//尾布局
        addView(headView, 0);//头布局
        ProductUiUtil.setViewMargin(childView, 0);

        // Later callbacks cast header and footer to these interfaces, so a mismatch fails here at
        // inflation instead of at the first drag.
        if (!isHeadViewImp()) {
            throw new OnRefreshLoadException("HeadView 需要实现 HeadViewImp 类");
        }
        if (!isFootViewImp()) {
            throw new OnRefreshLoadException("FootView 需要实现 FootViewImp 类");
        }

        // The header's height sets how far the child slides for a refresh, so a match_parent
        // height is reduced to wrap_content; width is forced to match_parent so it spans the
        // layout. The footer gets the same treatment.
        ViewGroup.LayoutParams hLP = headView.getLayoutParams();
        if (hLP != null) {
            if (hLP.height == LayoutParams.MATCH_PARENT) {
                hLP.height = LayoutParams.WRAP_CONTENT;
            }
            if (hLP.width != LayoutParams.MATCH_PARENT) {
                hLP.width = LayoutParams.MATCH_PARENT;
            }
            headView.setLayoutParams(hLP);
        }
        ViewGroup.LayoutParams fLP = footView.getLayoutParams();
        if (fLP != null) {
            if (fLP.height == LayoutParams.MATCH_PARENT) {
                fLP.height = LayoutParams.WRAP_CONTENT;
            }
            if (fLP.width != LayoutParams.MATCH_PARENT) {
                fLP.width = LayoutParams.MATCH_PARENT;
            }
            footView.setLayoutParams(fLP);
        }
    }

    private boolean isHeadViewImp() {
        return headView != null && headView instanceof HeadViewImp;
    }

    private boolean isFootViewImp() {
        return footView != null && footView instanceof FootViewImp;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // FrameLayout places every child at the top, so after each pass resetChildView moves the
        // child back to the offset its viewAnimType requires and re-anchors header and footer;
        // without it a layout during a drag or refresh would undo those offsets.
        if (!initLayout) {
            initLayout = true;
            viewAnimType = ANIM_DEF;
            childScrollY = 0;
        }

        resetChildView();//开始刷新时 重置

        // Runs after resetChildView so a child shortened for load-more can scroll its content by
        // the removed height.
        childViewScrollBottom();//子控件Scroll Bottom
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBackgroud();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Cancels the shared animator and drops its listener so no frame moves the views after
        // detach.
        stopAnim();

        super.onDetachedFromWindow();
    }

    /**
     * 是否在刷新中
     *
     * @return
     */
    public boolean isRefresh() {
        // True from the moment the release slide toward the header starts until closeRefreshAnim
        // switches viewAnimType, including any success or error wait.
        return viewAnimType == ANIM_HEAD_VIEW_VISIBLE;
    }

    /**
     * 是否开启刷新
     *
     * @return
     */
    public boolean isRefreshEnabled() {
        return isRefreshEnabled;
    }

    /**
     * 控制是否开启刷新
     *
     * @param refreshEnabled
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.isRefreshEnabled = refreshEnabled;
    }

    /**
     * 是否在加载更多
     *
     * @return
     */
    public boolean isLoad() {
        return viewAnimType == ANIM_FOOT_VIEW_VISIBLE;
    }

    /**
     * 是否开启加载更多
     *
     * @return
     */
    public boolean isLoadEnabled() {
        return isLoadEnabled;
    }

    /**
     * 控制是否开启加载更多
     *
     * @param loadEnabled
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.isLoadEnabled = loadEnabled;
    }

    /**
     * 更新背景为白色
     */
    private void updateBackgroud() {
        // Only applied when no background is set, so one given in XML or code is kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Places the child at rest, filling the layout with no offset.
     */
    private void setChildView() {
        setChildView(0, 0, getWidth(), getHeight());
    }

    /**
     * Sets the child's bounds directly without a layout pass, then records lastTopY and re-anchors
     * the header with its bottom on the child's top and the footer with its top on the child's
     * bottom, both keeping their heights. Example: child top 40 and header height 100 give header
     * bounds -60 to 40.
     */
    private void setChildView(int left, int top, int right, int bottom) {
        if (!isUse()) {
            return;
        }

        if (childView.getLeft() != left) {
            childView.setLeft(left);
        }
        if (childView.getTop() != top) {
            childView.setTop(top);
        }
        if (childView.getRight() != right) {
            childView.setRight(right);
        }
        if (childView.getBottom() != bottom) {
            childView.setBottom(bottom);
        }

        updateLastTopY();

        int hb = top - (headView.getBottom() - headView.getTop());
        if (headView.getTop() != hb) {
            headView.setTop(hb);
        }
        if (headView.getBottom() != top) {
            headView.setBottom(top);
        }
        int ft = bottom + (footView.getBottom() - footView.getTop());
        if (footView.getTop() != bottom) {
            footView.setTop(bottom);
        }
        if (footView.getBottom() != ft) {
            footView.setBottom(ft);
        }
    }

    /**
     * 头尾布局回调
     */
    private void viewCallBack() {
        // Classifies the drag by header and footer positions: a header whose top is below the
        // layout's top edge is fully revealed and moves SHOW_VIEW to IN_VIEW, one straddling the
        // edge sends SHOW_VIEW. The footer is tested the same way against the bottom edge. IN_VIEW
        // is only sent when SHOW_VIEW was the last state.
        int hb = headView.getTop();
        int bb = headView.getBottom();
        int ft = footView.getTop();
        int fb = footView.getBottom();
        int top = 0;
        int bottom = getHeight();
        // Exceptions thrown by the header or footer callbacks are logged here so touch dispatch
        // continues.
        try {
            if ((hb > top && bb > top)) {
                if (viewCallBackType == SHOW_VIEW) {
                    setViewCallBackType(IN_VIEW, true);
                }
            } else if ((hb < top && bb > top)) {
                if (viewCallBackType != SHOW_VIEW) {
                    setViewCallBackType(SHOW_VIEW, true);
                }
            } else if ((fb < bottom && ft < bottom)) {
                if (viewCallBackType == SHOW_VIEW) {
                    setViewCallBackType(IN_VIEW, false);
                }
            } else if ((ft < bottom && fb > bottom)) {
                if (viewCallBackType != SHOW_VIEW) {
                    setViewCallBackType(SHOW_VIEW, false);
                }
            }
        } catch (Exception e) {
            Plog.e(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While any slide animates every event is refused; returning false for a down event also
        // means Android sends no further events of that gesture to this view.
        if (isAnimator()) {
            return false;
        }

        // Without all three views, during a success or error wait, with both features off, or
        // while a refresh or load is open, touches go to the child unchanged.
        if (!isUse() || isWait || (!isRefreshEnabled && !isLoadEnabled)
                || isRefresh() || isLoad()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = ev.getRawY();
                // Clearing the reported state lets the new drag send SHOW_VIEW again.
                viewCallBackType = 0;
                isTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, negative when it moves down; e.g. rawY 500
                // then 520 gives -20.
                float deltaY = lastY - ev.getRawY();
                lastY = ev.getRawY();
                // Four cases claim the move: pulling down at the child's top for refresh, pulling
                // up at its bottom for load, or pushing back a header or footer that is already
                // visible; && binds tighter than ||, so each case is tested on its own. Claimed
                // moves return true without reaching the child, so its content does not scroll at
                // the same time.
                if (isRefreshEnabled && deltaY < 0 && isChildTop() && !isFootVisible() ||
                        (isLoadEnabled && deltaY > 0 && isChildBottom() && !isHeadVisible()) ||
                        deltaY > 0 && isHeadVisible() || deltaY < 0 && isFootVisible()) {
                    touchLayout((int) deltaY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                lastY = -1;
                isTouch = false;
                // isTouch is cleared before touchUp so later close requests and layout passes no
                // longer treat the gesture as active.
                touchUp();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否可用
     *
     * @return
     */
    private boolean isUse() {
        // False until initView has set all three views; most methods return early on it.
        return childView != null && headView != null && footView != null;
    }

    /**
     * 移动布局
     *
     * @param moveY
     */
    private void touchLayout(int moveY) {
        if (!isUse()) {
            return;
        }
        // Shifts the child by the move delta at a 1:1 ratio, so the header or footer follows the
        // finger exactly; e.g. moveY -20 lowers the child by 20 pixels.
        int ct = childView.getTop() - moveY;
        int cb = childView.getBottom() - moveY;
        setChildView(childView.getLeft(), ct, childView.getRight(), cb);
        viewCallBack();
    }

    private void updateLastTopY() {
        lastTopY = -childView.getTop();
    }

    /**
     * 头Layout是否显示害继承
     *
     * @return
     */
    private boolean isHeadVisible() {
        // Both clauses require the header's bottom below the top edge, so this is true when any
        // part of the header lies inside the layout.
        if (!isUse()) {
            return false;
        }
        boolean visible = false;
        int top = headView.getTop();
        int bottom = headView.getBottom();
        int topLayout = 0;
        if ((top >= topLayout && bottom > topLayout) || (top < topLayout && bottom > topLayout)) {
            visible = true;
        }
        return visible;
    }

    /**
     * 尾Layout是否显示害继承
     */
    private boolean isFootVisible() {
        // Both clauses require the footer's top above the layout height, so this is true when any
        // part of the footer lies inside the layout.
        if (!isUse()) {
            return false;
        }
        boolean visible = false;
        int top = footView.getTop();
        int bottom = footView.getBottom();
        int bottomLayout = getHeight();
        if ((bottom <= bottomLayout && top < bottomLayout) || top < bottomLayout && bottom > bottomLayout) {
            visible = true;
        }
        return visible;
    }

    /**
     * Picks the release action from the same geometry as viewCallBack: a fully revealed header
     * starts a refresh, a partly revealed one slides back and reports CANCLE_VIEW, and the footer
     * likewise for load. With neither revealed nothing happens.
     */
    private void touchUp() {
        if (!isUse()) {
            return;
        }
        int hb = headView.getTop();
        int bb = headView.getBottom();
        int ft = footView.getTop();
        int fb = footView.getBottom();
        int top = 0;
        int bottom = getHeight();

        if ((hb > top && bb > top)) {//头布局
            headViewLoadAnim();
        } else if ((hb < top && bb > top)) {
            resetHeadViewAnim();
            setViewCallBackType(CANCLE_VIEW, true);
        } else if ((fb < bottom && ft < bottom)) {//尾布局
            footViewLoadAnim();
        } else if ((ft < bottom && fb > bottom)) {
            resetFootViewAnim();
            setViewCallBackType(CANCLE_VIEW, false);
        }
    }

    private void stopAnim() {
        if (mValueAnimator != null) {
            mValueAnimator.removeAllUpdateListeners();
            if (isAnimator() || mValueAnimator.isRunning()) {
                mValueAnimator.cancel();
            }
        }
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 1);
            mValueAnimator.setInterpolator(new RefreshLoadInterpolator());
        }
        // Removing listeners and cancelling before reuse means a new slide replaces any one still
        // running.
        mValueAnimator.removeAllUpdateListeners();
        stopAnim();
    }

    /**
     * Scales durationTime by distance relative to DURATION_PX with durationTime as the floor, then
     * applies durationMaxTime as a ceiling when positive. With durationTime 300, 450 px gives 450
     * ms and 150 px gives 300 ms; a ceiling of 400 cuts the first to 400 ms.
     */
    private int getDuration(int max) {
        int time = Math.max((int) (Math.abs(max) * 1.0f / DURATION_PX * durationTime), durationTime);
        if (durationMaxTime > 0) {
            return Math.min(durationMaxTime, time);
        }
        return time;
    }

    private boolean isAnimator() {
        return mValueAnimator != null && mValueAnimator.isRunning();
    }

    /**
     * 头布局新建刷新状态
     */
    private void resetHeadViewAnim() {
        // Skipped while the footer shows. Restores the child's full height, then slides it up by
        // the header's bottom, which equals the child's top, so it ends at 0.
        if (!isUse() || isFootVisible()) {
            return;
        }
        viewAnimType = ANIM_HEAD_VIEW_HIDE;
        setChildView(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getTop() + getHeight());
        animY(headView.getBottom());
    }

    /**
     * 头布局刷新
     */
    private void headViewLoadAnim() {
        // Slides the child up by the header's top, leaving the header exactly at the layout's top;
        // e.g. a 100 px header pulled to a child top of 160 has its top at 60, giving a 60 px
        // slide.
        if (!isUse() || isFootVisible()) {
            return;
        }
        viewAnimType = ANIM_HEAD_VIEW_VISIBLE;
        animY(headView.getTop());
    }

    /**
     * 尾布局新建刷新状态
     */
    private void resetFootViewAnim() {
        // The footer's top is above the bottom edge here, so the distance is negative and the
        // child slides down until the footer's top meets the bottom edge.
        if (!isUse() || isHeadVisible()) {
            return;
        }
        viewAnimType = ANIM_FOOT_VIEW_HIDE;
        setChildView(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getTop() + getHeight());
        animY(footView.getTop() - getHeight());
    }

    /**
     * 尾布局加载更多
     */
    private void footViewLoadAnim() {
        // The footer's bottom is above the bottom edge, so the child slides down by the gap,
        // leaving the footer's bottom on the layout's bottom; e.g. height 1000 and footer bottom
        // 940 give -60.
        if (!isUse() || isHeadVisible()) {
            return;
        }
        viewAnimType = ANIM_FOOT_VIEW_VISIBLE;
        animY(footView.getBottom() - getHeight());
    }

    private void animY(int y) {
        // A zero distance starts no animator, so none of the end-of-slide work in animationUpdateY
        // runs for it.
        if (!isUse() || y == 0) {
            return;
        }
        viewAnimY = y;
        initAnim();
        if (headFootRestListener == null) {
            headFootRestListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animationUpdateY(animation.getAnimatedFraction());
                }
            };
        }
        // Resets the frame baseline, so the first frame sets it and the child moves only by later
        // differences.
        lastViewAnimY = Integer.MIN_VALUE;
        mValueAnimator.setDuration(getDuration(viewAnimY));
        mValueAnimator.addUpdateListener(headFootRestListener);
        mValueAnimator.start();
    }

    private void animationUpdateY(float currentValue) {

        // Converts the eased fraction into an offset along viewAnimY and moves the child by the
        // change since the previous frame, so int truncation does not add up across frames. Frames
        // whose offset is unchanged are skipped.
        int y = (int) (currentValue * viewAnimY);
        if (y == lastViewAnimY) {
            return;
        }

        if (lastViewAnimY == Integer.MIN_VALUE) {
            lastViewAnimY = y;
        }
        int ay = y - lastViewAnimY;
        lastViewAnimY = y;

        // On the first frame of a closing slide, resetChildView gives the child its full height
        // back before it starts moving.
        if (currentValue == 0 && (viewAnimType == ANIM_HEAD_VIEW_VISIBLE_TO_HIDE || viewAnimType == ANIM_FOOT_VIEW_VISIBLE_TO_HIDE)) {
            resetChildView();
        }

        // A fraction at or above 1, or below 0, ends the slide: the child snaps to the resting
        // place of viewAnimType, and only then are onRefresh or onLoadMore and START_VIEW sent.
        if (currentValue >= 1 || currentValue < 0) {
            resetChildView();
            switch (viewAnimType) {
                case ANIM_HEAD_VIEW_VISIBLE://头布局 刷新
                    if (mOnRefreshLoadListener != null) {
                        mOnRefreshLoadListener.onRefresh();
                    }
                    setViewCallBackType(START_VIEW, true);
                    break;
                case ANIM_FOOT_VIEW_VISIBLE://尾布局 加载
                    if (mOnRefreshLoadListener != null) {
                        mOnRefreshLoadListener.onLoadMore();
                    }
                    setViewCallBackType(START_VIEW, false);
                    break;
                case ANIM_HEAD_VIEW_VISIBLE_TO_HIDE://刷新-》关闭
                case ANIM_FOOT_VIEW_VISIBLE_TO_HIDE://加载-》关闭
                    // isClose is set while a success or error state shows, so a closing CLOSE_VIEW
                    // follows it; a plain close already sent CLOSE_VIEW and cleared the flag.
                    if (isClose) {
                        isClose = false;
                        setViewCallBackType(CLOSE_VIEW, viewAnimType == ANIM_HEAD_VIEW_VISIBLE_TO_HIDE);
                    }
                    // Back to rest, so isRefresh and isLoad turn false and drags are handled
                    // again.
                    viewAnimType = ANIM_DEF;
                    break;
                default:
                    break;
            }
            return;
        }
        // Moving by -ay means a positive viewAnimY slides the child up and a negative one slides
        // it down.
        if (ay != 0) {
            setChildView(childView.getLeft(), childView.getTop() - ay, childView.getRight(), childView.getBottom() - ay);
        }
    }

    /**
     * Puts the child where viewAnimType says it belongs, resizing it where needed; called from
     * every layout pass and at slide ends.
     */
    private void resetChildView() {
        switch (viewAnimType) {
            case ANIM_HEAD_VIEW_VISIBLE://开始刷新
                // While refreshing, the child sits below the header and is shortened to fit; e.g.
                // height 1000 and header 100 give child bounds 100 to 1000 with height 900.
                int h = (headView.getBottom() - headView.getTop());
                int top = h;
                int bottom = getHeight();
                h = bottom - top;
                if (childView.getMeasuredHeight() != h) {
                    ProductUiUtil.setViewHeight(childView, h);
                }
                setChildView(childView.getLeft(), top, childView.getRight(), bottom);
                break;
            case ANIM_FOOT_VIEW_VISIBLE://加载更多
                h = (footView.getBottom() - footView.getTop());
                top = 0;
                bottom = getHeight() - h;
                h = bottom - top;
                // The child is shortened only when scrolled to its bottom, and the lost height is
                // saved in childScrollY so childViewScrollBottom can scroll its content by that
                // much and keep its end in view above the footer.
                if (isChildBottom() && childView.getMeasuredHeight() != h) {
                    childScrollY = childView.getMeasuredHeight() - h;
                    ProductUiUtil.setViewHeight(childView, h);
                }
                setChildView(childView.getLeft(), top, childView.getRight(), bottom);
                break;
            case ANIM_HEAD_VIEW_HIDE://头布局隐藏
            case ANIM_FOOT_VIEW_HIDE://尾布局隐藏
            case ANIM_DEF://初始
                if (childView.getMeasuredHeight() != getHeight()) {
                    ProductUiUtil.setViewHeight(childView, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // During a drag or slide the child keeps its current offset, recorded as lastTopY,
                // instead of snapping back to 0.
                if (isTouch || isAnimator()) {
                    setChildView(0, -lastTopY, getWidth(), getHeight() - lastTopY);
                } else {
                    setChildView();
                }
                break;
            case ANIM_HEAD_VIEW_VISIBLE_TO_HIDE://刷新-》关闭
                if (childView.getMeasuredHeight() != getHeight()) {
                    ProductUiUtil.setViewHeight(childView, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Once the final offset is reached lastViewAnimY equals viewAnimY, so the child
                // rests at 0; before that it starts from the header's bottom, plus lastTopY while
                // the animator runs.
                int t = (lastViewAnimY == viewAnimY) ? 0 : headView.getBottom();
                if (isAnimator()) {
                    t = t + lastTopY;
                }
                setChildView(childView.getLeft(), t, childView.getRight(), t + getHeight());
                break;
            case ANIM_FOOT_VIEW_VISIBLE_TO_HIDE://加载-》关闭
                if (childView.getMeasuredHeight() != getHeight()) {
                    ProductUiUtil.setViewHeight(childView, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                int h2 = getHeight();
                // Before the slide ends, the full-height child starts one footer height above 0,
                // and closeLoadAnim's negative distance slides it down to 0.
                t = (lastViewAnimY == viewAnimY) ? 0 : -(footView.getBottom() - footView.getTop());
                setChildView(childView.getLeft(), t, childView.getRight(), h2 + t);
                break;
            default:
                break;
        }

    }

    /**
     * 取消刷新、加载更多
     */
    public void closeRefreshLoad() {
        // Closes whichever session is open; with neither open it does nothing.
        if (isRefresh()) {
            closeRefresh();
        } else if (isLoad()) {
            closeLoadMore();
        }
    }

    /**
     * 刷新成功
     */
    public void refreshSuccess() {
        closeRefresh(VIEW_CLOSE_SUCCESS);
    }

    /**
     * 刷新失败
     */
    public void refreshError() {
        closeRefresh(VIEW_CLOSE_ERROR);
    }

    /**
     * 取消刷新
     */
    public void closeRefresh() {
        closeRefresh(CLOSE_VIEW);
    }

    /**
     * Ignored unless a refresh is open and no finger is down. The header is told the close type
     * first; success and error then keep the header visible for waitTime ms, with isWait sending
     * touches to the child, before sliding back, while a plain close slides back at once.
     */
    private void closeRefresh(int closeType) {
        if (!isUse() || !isRefresh() || isTouch) {
            return;
        }

        setViewCallBackType(closeType, true);
        if ((closeType == VIEW_CLOSE_SUCCESS || closeType == VIEW_CLOSE_ERROR)
                && waitTime > 0) {
            if (closeHeadRun == null) {
                closeHeadRun = new Runnable() {
                    @Override
                    public void run() {
                        isWait = false;
                        closeRefreshAnim();
                    }
                };
            }
            isWait = true;
            this.postDelayed(closeHeadRun, waitTime);
        } else {
            closeRefreshAnim();
        }
    }

    /**
     * 取消刷新
     */
    private void closeRefreshAnim() {
        // Slides the child up by its current top, which is the header height while refreshing,
        // back to 0.
        viewAnimType = ANIM_HEAD_VIEW_VISIBLE_TO_HIDE;
        animY(childView.getTop());
    }

    /**
     * 取消加载更多
     */
    public void closeLoadMore() {
        closeLoadMore(CLOSE_VIEW);
    }

    /**
     * 加载成功
     */
    public void loadSuccess() {
        closeLoadMore(VIEW_CLOSE_SUCCESS);
    }

    /**
     * 加载失败
     */
    public void loadError() {
        closeLoadMore(VIEW_CLOSE_ERROR);
    }

    private Runnable closeHeadRun = null;
    private Runnable closeFootRun = null;

    /**
     * Same rules as closeRefresh, for the footer. Being public, any int can reach it; values other
     * than the close constants send no footer callback but still slide back immediately.
     */
    public void closeLoadMore(int closeType) {
        if (!isUse() || !isLoad() || isTouch) {
            return;
        }
        setViewCallBackType(closeType, false);
        if ((closeType == VIEW_CLOSE_SUCCESS || closeType == VIEW_CLOSE_ERROR)
                && waitTime > 0) {
            if (closeFootRun == null) {
                closeFootRun = new Runnable() {
                    @Override
                    public void run() {
                        isWait = false;
                        closeLoadAnim();
                    }
                };
            }
            isWait = true;
            this.postDelayed(closeFootRun, waitTime);
        } else {
            closeLoadAnim();
        }
    }

    /**
     * While loading, the child's bottom sits one footer height above the layout bottom, so this
     * negative distance slides it down to 0.
     */
    private void closeLoadAnim() {
        viewAnimType = ANIM_FOOT_VIEW_VISIBLE_TO_HIDE;
        animY(childView.getBottom() - getHeight());
    }

    /**
     * 设置位置
     *
     * @param val
     */
    private void setViewCallBackType(int val, boolean isHead) {
        // Repeated values are dropped, so each state reaches the header or footer once until
        // another state or a new touch down resets it.
        if (viewCallBackType == val) {
            return;
        }
        viewCallBackType = val;

        headFootViewCallBack(isHead);
    }

    private void headFootViewCallBack(boolean isHead) {
        headFootViewCallBack(viewCallBackType, isHead);
    }

    /**
     * 头尾布局回调
     *
     * @param type
     * @param isHead
     */
    private void headFootViewCallBack(int type, boolean isHead) {
        // Maps each state to the matching HeadViewImp or FootViewImp method; isClose records
        // whether a success or error state is showing so the closing slide ends with CLOSE_VIEW.
        if (!isUse() || !isHeadViewImp() || !isFootViewImp()) {
            return;
        }
        switch (type) {
            case SHOW_VIEW:
                if (isHead) {
                    ((HeadViewImp) headView).showRefresh();
                } else {
                    ((FootViewImp) footView).showLoad();
                }
                break;
            case IN_VIEW:
                if (isHead) {
                    ((HeadViewImp) headView).inRefresh();
                } else {
                    ((FootViewImp) footView).inLoad();
                }
                break;
            case CANCLE_VIEW:
                if (isHead) {
                    ((HeadViewImp) headView).cancleRefresh();
                } else {
                    ((FootViewImp) footView).cancleLoad();
                }
                break;
            case START_VIEW:
                if (isHead) {
                    ((HeadViewImp) headView).startRefresh();
                } else {
                    ((FootViewImp) footView).startLoad();
                }
                break;
            case CLOSE_VIEW:
                if (isHead) {
                    ((HeadViewImp) headView).closeRefresh();
                } else {
                    ((FootViewImp) footView).closeLoad();
                }
                isClose = false;
                break;
            case VIEW_CLOSE_SUCCESS:
                if (isHead) {
                    ((HeadViewImp) headView).refreshSuccess();
                } else {
                    ((FootViewImp) footView).loadSuccess();
                }
                isClose = true;
                break;
            case VIEW_CLOSE_ERROR:
                if (isHead) {
                    ((HeadViewImp) headView).refreshError();
                } else {
                    ((FootViewImp) footView).loadError();
                }
                isClose = true;
                break;
            default:
                break;
        }
    }

    /**
     * 初始化子控件效果
     */
    private void initChildView() {
        // Acts only when remove_effects is on, which is the default: it turns off overscroll glow
        // for the listed scrolling types and also hides the scrollbar for RecyclerView and
        // AbsListView; other child types are left as they are.
        if (childView == null || !isRemoveEffects) {
            return;
        }
        if (childView instanceof RecyclerView || childView instanceof AbsListView) {
            childView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            childView.setVerticalScrollBarEnabled(false);
        } else if (childView instanceof ScrollView) {
            childView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (childView instanceof NestedScrollView) {
            childView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (childView instanceof WebView) {
            childView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (childView instanceof RefreshLoadChildImp) {
            childView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 子控件是否滚动到顶部
     *
     * @return
     */
    private boolean isChildTop() {
        return ProductUiUtil.isTop(childView);
    }

    /**
     * 子控件是否滚动到底部
     *
     * @return
     */
    private boolean isChildBottom() {
        return ProductUiUtil.isBottom(childView);
    }

    /**
     * 子控件Scroll Bottom
     */
    private void childViewScrollBottom() {
        // A drag in progress discards the pending scroll.
        if (isTouch) {
            childScrollY = 0;
            return;
        }
        if (childScrollY == 0) {
            return;
        }
        // Each scrolling type gets its own call; lists scroll only when they have item views, and
        // AbsListView.scrollListBy needs API 19, so otherwise the amount is dropped.
        if (childView instanceof RecyclerView) {
            RecyclerView tView = (RecyclerView) childView;
            if (tView.getChildCount() > 0) {
                tView.scrollBy(0, childScrollY);
            }
        } else if (childView instanceof AbsListView) {
            AbsListView tView = (AbsListView) childView;
            if (tView.getChildCount() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tView.scrollListBy(childScrollY);
            }
        } else if (childView instanceof ScrollView) {
            ((ScrollView) childView).scrollBy(0, childScrollY);
        } else if (childView instanceof NestedScrollView) {
            ((NestedScrollView) childView).scrollBy(0, childScrollY);
        } else if (childView instanceof WebView) {
            ((WebView) childView).scrollBy(0, childScrollY);
        } else if (childView instanceof RefreshLoadChildImp) {
            ((RefreshLoadChildImp) childView).scrollByY(childScrollY);
        } else {
            childView.scrollBy(0, childScrollY);
        }
        // Cleared after one use so later layout passes do not scroll again.
        childScrollY = 0;
    }


}
