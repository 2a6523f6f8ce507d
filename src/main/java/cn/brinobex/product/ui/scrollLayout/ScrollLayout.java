/*
 * Stacks a header above a scrolling content view and, as a nested scrolling parent, scrolls itself
 * vertically so the header slides away before the content scrolls, leaving mScrollFixedTop pixels
 * of header visible. The child ids and that offset come from XML attributes. The views are found
 * after inflation, and onLayout computes the scroll range and sizes the content to fill the area
 * at full scroll. Upward drags are consumed until the range runs out. Downward drags bring the
 * header back only once both the touched view and the content are at their top. The scrollBy in
 * onNestedPreScroll and external scrollTo calls go through the clamping scrollTo, which reports
 * the position to an optional listener.
 */
package cn.brinobex.product.ui.scrollLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.brinobex.product.R;
import cn.brinobex.product.ui.refreshLoad.RefreshLoadChildImp;
import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductUiUtil;

/**
 * 支持协调滑动的布局容器，容器中原head会根据可滚动内容scrollview滚动,head架空一半置顶不移动
 * nestedScrollView已经具备onFling滑动
 * RecyclerView 已经具备onFling滑动
 */
public class ScrollLayout extends FrameLayout implements NestedScrollingParent2, RefreshLoadChildImp {
    /**
     * Looked up by mHeadViewId; when it is null the scroll range is 0, so the container never
     * scrolls itself.
     */
    private View mHeadView;
    /**
     * Placed directly under the header; its ability to scroll up decides whether a downward drag
     * may reveal the header.
     */
    private View mScrollView;
    private int mLayoutHeight;
    /**
     * Largest allowed scrollY, header height minus mScrollFixedTop, recomputed on every layout;
     * header 300 with fixed top 100 gives 200.
     */
    private int mLayoutScrollMax;
    private int mTopViewHeight;
    /**
     * Layout height minus mScrollFixedTop, so at full scroll the content exactly fills the space
     * below the visible header strip.
     */
    private int mContentViewHeight;
    /**
     * Pixels of header left showing at full scroll, from the fixed_top attribute, default 0.
     */
    private int mScrollFixedTop;

    /**
     * -1 means the attribute was not set and the lookup in onFinishInflate is skipped.
     */
    private int mHeadViewId = -1;
    private int mScrollViewId = -1;

    /**
     * Records the axes accepted in onNestedScrollAccepted so getNestedScrollAxes can report them.
     */
    private NestedScrollingParentHelper mParentHelper = null;

    private OnScrollFixListener mOnScrollFixListener = null;

    private boolean initLayout = false;

    public ScrollLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor routes here; the one-argument constructor passes null attrs, so both ids
     * stay -1 and no header or content is tracked.
     */
    private void init(Context context, AttributeSet attrs) {
        initLayout = false;

        mHeadView = null;
        mScrollView = null;
        mLayoutHeight = 0;
        mLayoutScrollMax = 0;
        mTopViewHeight = 0;
        mContentViewHeight = 0;
        mScrollFixedTop = 0;

        mHeadViewId = -1;
        mScrollViewId = -1;
        mParentHelper = new NestedScrollingParentHelper(this);

        mOnScrollFixListener = null;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollLayout);
            if (typedArray != null) {
                mHeadViewId = typedArray.getResourceId(R.styleable.ScrollLayout_head_view_id, -1);
                mScrollViewId = typedArray.getResourceId(R.styleable.ScrollLayout_scroll_view_id, -1);
                mScrollFixedTop = typedArray.getDimensionPixelOffset(R.styleable.ScrollLayout_fixed_top, 0);
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the id lookups happen here rather than in init.
        super.onFinishInflate();
        //获取子view
        if (mHeadViewId != -1) {
            mHeadView = findViewById(mHeadViewId);
        } else {
            mHeadView = null;
        }
        if (mScrollViewId != -1) {
            mScrollView = findViewById(mScrollViewId);
        } else {
            mScrollView = null;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout positions the children first; the code below then replaces the vertical
        // bounds of the header and content, keeping the left and right FrameLayout chose.
        super.onLayout(changed, left, top, right, bottom);
        //布局自身和子view
        Plog.i("top="+top);
        Plog.i("bottom="+bottom);
        mLayoutHeight = bottom - top;
        if (mHeadView != null) {
            // Header height comes from the bounds FrameLayout just assigned, before the header is
            // moved to start at y 0.
            mTopViewHeight = mHeadView.getBottom()-mHeadView.getTop();
            mLayoutScrollMax = mTopViewHeight - mScrollFixedTop;
            mHeadView.layout(mHeadView.getLeft(), 0, mHeadView.getRight(), mTopViewHeight);
        } else {
            mTopViewHeight = 0;
            mLayoutScrollMax = 0;
        }
        if (mScrollView != null) {
            // Example: layout 1000, header 300, fixed top 100 gives content 900 tall spanning 300
            // to 1200; at scrollY 200 the visible window 200 to 1200 shows 100 pixels of header
            // above all 900 of content.
            mContentViewHeight = mLayoutHeight - mScrollFixedTop;
            int contentTop = mHeadView != null ? mHeadView.getBottom() : 0;
            mScrollView.layout(mScrollView.getLeft(), contentTop, mScrollView.getRight(), contentTop + mContentViewHeight);
        } else {
            mContentViewHeight = 0;
        }


    }


    /*********************************************************************************/
    /*                               协调布局操作                                      */
    /*********************************************************************************/

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {//返回true的View才会接*
        //停止其他滚动动画
        if (mScrollView != null) {
            // Halts motion already running in the content so it does not fight the new gesture;
            // RecyclerView's stopScroll also ends a fling, while the other branches only stop
            // nested scrolling, which View offers from API 21.
            if (mScrollView instanceof RecyclerView) {
                ((RecyclerView) mScrollView).stopScroll();
            } else if (mScrollView instanceof AbsListView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ((AbsListView) mScrollView).stopNestedScroll();
            } else if (mScrollView instanceof ScrollView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ((ScrollView) mScrollView).stopNestedScroll();
            } else if (mScrollView instanceof NestedScrollView) {
                ((NestedScrollView) mScrollView).stopNestedScroll();
            } else if (mScrollView instanceof WebView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ((WebView) mScrollView).stopNestedScroll();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mScrollView.stopNestedScroll();
            }
        }
        // The header's nested scroll is stopped as well, on API 21 and later only.
        if (mHeadView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mHeadView.stopNestedScroll();
        }
        // A gesture with no vertical component is refused, leaving horizontal scrolling to the
        // children.
        return (axes & SCROLL_AXIS_VERTICAL) != 0;//处理y轴
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // The helper keeps the accepted axes until onStopNestedScroll clears them.
        mParentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        //处理自身滚动 dy正数为向上滑动矢量，负数为向下滑动矢量
        boolean hiddenTop;
        boolean showTop;
        // A positive dy means the finger moves up. The container scrolls by dy while the head is
        // not fully hidden, scrollTo clamps the result, and only the distance moved is consumed.
        hiddenTop = dy > 0 && getScrollY() < mLayoutScrollMax;
        // A downward drag moves the container only when neither the touched view nor the content
        // can scroll further up, so the content returns to its top before the header slides back;
        // with no content view, downward drags are never taken here.
        showTop = (dy < 0 && getScrollY() >= 0) && !target.canScrollVertically(-1) && (mScrollView != null && !mScrollView.canScrollVertically(-1));

        if (hiddenTop || showTop) {
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            // Example: scrollY 150, max 200, dy 80 asks for 230, lands on 200 and consumes 50,
            // leaving 30 for the child; at scrollY 0 a negative dy consumes 0.
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Upward distance left over from a scroll started on the header is passed on to the
        // content view, so dragging the header keeps scrolling the content after the header is
        // hidden.
        if (mHeadView != null && mScrollView != null && dyUnconsumed > 0 && target == mHeadView) {
            mScrollView.scrollBy(0, dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // Clears the axes recorded when the scroll was accepted.
        mParentHelper.onStopNestedScroll(target, type);
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }

    /*********************************************************************************/
    /*                                提供外部方法                                     */
    /*********************************************************************************/

    public OnScrollFixListener getOnScrollFixListener() {
        return mOnScrollFixListener;
    }

    public void setOnScrollFixListener(OnScrollFixListener onScrollFixListener) {
        this.mOnScrollFixListener = onScrollFixListener;
    }

    /**
     * onScrollFixListener.scrollTop 可以用于控制下拉加载头部显示隐藏
     */
    @Override
    public void scrollTo(int x, int y) {
        // Clamps scrolls to the range 0 to mLayoutScrollMax, so no caller can move the header past
        // its limits.
        if (y < 0) {
            y = 0;
        } else if (y > mLayoutScrollMax) {
            y = mLayoutScrollMax;
        }
        // The listener gets the range and the clamped position, for example scrollTop(200, 150),
        // before super.scrollTo moves the view.
        if (mOnScrollFixListener != null && y >= 0 && y <= mLayoutScrollMax) {
            mOnScrollFixListener.scrollTop(mLayoutScrollMax, y);//通过滚动事件传输参数给监听器
        }
        super.scrollTo(x, y);
    }

    @Override
    public boolean isTop() {
        Plog.i("isTop=" + (getScrollY() == 0));
        Plog.i("isTop=" + ProductUiUtil.isTop(mScrollView));
        Plog.i("isTop=" + (getScrollY() == 0 && ProductUiUtil.isTop(mScrollView)));
        // True only when the container has scrolled back to 0 and ProductUiUtil also reports the
        // content at its top; the three log lines record each part of that test.
        return getScrollY() == 0 && ProductUiUtil.isTop(mScrollView);
    }

    @Override
    public boolean isBottom() {
        // Depends on the content view alone; the container's own scroll position is not checked.
        return ProductUiUtil.isBottom(mScrollView);
    }

    @Override
    public void scrollByY(int y) {

    }


}
