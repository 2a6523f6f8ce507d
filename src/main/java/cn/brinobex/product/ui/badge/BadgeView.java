/*
 * Draws a draggable badge: a rounded panel with optional text, either attached beside a target
 * view or declared directly in an XML layout. For a code-created badge, bindView wraps the target
 * and the badge in a FrameLayout, and updateView sizes the panel from the text and padding;
 * updateLayout then places the panel by making a gravity point on the panel coincide with one on
 * the target. On touch down the badge moves into the root view, and touchMove shifts the panel
 * with the finger. While dragging, drawPanel draws a shrinking circle at the start point joined to
 * the panel by a curved bridge. On release, a short drag starts the move-back animation and a long
 * one starts the cancel animation, with backTouch restoring the badge and cancle removing it. From
 * touch down until release, and while either animation runs, isProhibitOperation blocks layout and
 * setting changes.
 */
package cn.brinobex.product.ui.badge;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.brinobex.product.R;
import cn.brinobex.product.util.ProductUtil;

/**
 * 小圆点View（可拖拽的消息提示）
 * <p>
 * 功能：<br>
 * 1.可以绑定任意View<br>
 * 2.用户可以配置小圆点文本、位置、绑定View的位置<br>
 * 3.用户可以根据需求调整拖拽手感<br>
 * 4.用户可以添加/取消小圆点拖拽监听和取消小圆点监听<br>
 * 5.用户可以控制小圆点是否允许进行拖拽<br>
 * 与BadgeLayout配套使用<br>
 * xml标签配置：text、text_size、text_color、panel_color、all_padding、is_allow_drag、touch_move_max、touch_style
 */
public class BadgeView extends View{

    /** 筛选出的拖拽手感样式：同等圆型拖拽 */
    public static final int TOUCH_STYLE_ROUND = 1;
    /** 筛选出的拖拽手感样式：圆形->柱形->圆形 拖拽 */
    public static final int TOUCH_STYLE_ROUND_RECT = 2;
    /** 筛选出的拖拽手感样式：圆形->跳跃式半圆形的方形->圆形 */
    public static final int TOUCH_STYLE_ROUND_HALF = 3;

    /**
     * Log tag used by logw; getClass() makes a subclass log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /** 最大固定拖拽圆与面板固定大小的比列:0.85 */
    private final float MAX_FIXED_ROUND_RATIO = 0.85F;
    /** 最小固定拖拽圆与面板固定大小的比列:0.35 */
    private final float MIN_FIXED_ROUND_RATIO = 0.35F;
    /** 触摸移动超过规定距离松开执行：移动回到原位动画默认时长:240 */
    private final int TOUCH_UP_IN_MOVE_MAX_ANIM_DEF_DURATION = 240;

    /** 被绑定的View */
    private View mTargetView = null;
    /** 拖拽时在原位置占位的View */
    private View mSeizeView;
    /** 小圆点文本 */
    private String mTextStr = "";
    /** 文本大小 */
    private int mTextSize = 0;
    /** 文本绘制区域 */
    private Rect mTextRect = null;
    /** 小圆点呈现出来的背景区域 */
    private Rect mPanelRect = null;
    /** 触摸区域 */
    private Rect mTouchRect = null;
    /** 最大固定圆型 */
    private int mMaxFixedRound = 0;
    /** 最小固定圆型 */
    private int mMinFixedRound = 0;
    /** 是否移出最大拖拽值 */
    private boolean isMoveOutMax = false;
    /** 小圆点背景画笔 */
    private Paint mPanelPaint = null;
    /** 小圆点背景颜色 */
    private int mPanelColor = Color.rgb(232, 78, 64);
    /** 文本颜色 */
    private int mTextColor = Color.WHITE;
    /** 触摸回弹区域 */
    private int mTouchMoveMax = 0;
    /** 返回原位动画过程控制器 */
    private BadgeMoveBackAnim mTouchUpMoveBackAnim = null;
    /** 是否允许拖拽 */
    private boolean isAllowDrag = true;
    /** 小圆点取消动画控制器 */
    private BadgeCancleAnim mCancleAnim = null;
    /** 拖拽手感样式 */
    private int touchStyle = TOUCH_STYLE_ROUND;
    /** 动画执行时间 */
    private int mAnimDuration = TOUCH_UP_IN_MOVE_MAX_ANIM_DEF_DURATION;
    /** 小圆点拖拽监听 */
    private OnBadgeDragChangeListener mOnBadgeDragChangeListener = null;
    /** 小圆点取消监听 */
    private OnBadgeCancleListener mOnBadgeCancleListener = null;
    /** 当前小圆点重力点模式 */
    private int mThisGravity = 0;
    /** 偏移X */
    private int mShiftingX = 0;
    /** 偏移Y */
    private int mShiftingY = 0;
    /** 当前小圆点绑定的指定View重力偏移模式 */
    private int mThisTargetGravity = 0;
    /** 手指点击时的父布局 */
    private ViewGroup mTouchDownParentView = null;
    /** 裕量距离 */
    private int mPadding = 0;
    /**
     * Point on the panel, taken with the panel at the origin and minus the shift, that
     * updateDistance lines up with mTargetGravityPoint.
     */
    private Point mGravityPoint;
    /**
     * Point on the target's hit rect chosen by mThisTargetGravity, in the coordinates of the
     * target's parent.
     */
    private Point mTargetGravityPoint;

    /**
     * Panel top-left saved at touch down, before the screen offset is added; backTouch moves the
     * panel back here.
     */
    private Point mTouchDownOffset;
    /** 面板呈现出来的背景半径 */
    private int mPanelRadius = 0;
    /**
     * Raw screen coordinates of the last touch event; touchMove applies the difference from them
     * as one step and then stores the new values.
     */
    private float mTouchX = 0, mTouchY = 0;
    /** 是否点击按下 */
    private boolean isTouch = false;
    /** 拖拽效果的四边形是否准备好 */
    private boolean isQuad = false;
    /** 是否通过Xml标签添加得小圆点 */
    private boolean isAddXml = false;
    /** 系统默认配置类 */
    private BadgeConfig mBadgeConfig = null;
    /** 根布局 */
    private ViewGroup mRootViewGroup = null;

    /**
     * Code-created badge: it stays unsized until bindView gives it a target, because updateView
     * returns early without one.
     */
    public BadgeView(Context context) {
        super(context);
        isAddXml = false;
        init(context, null);
    }

    /**
     * Inflated from XML: init sizes the panel at once from the attributes, since no target is ever
     * bound.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isAddXml = true;
        init(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isAddXml = true;
        init(context, attrs);
    }

    /**
     * Order matters here: defConfig sets the shared defaults first, the XML attributes then
     * override them, and only after that can updateView size the panel.
     */
    private void init(Context context, AttributeSet attrs) {
        defConfig();
        isTouch = false;
        isQuad = false;
        mTouchX = 0F;
        mTouchY = 0F;
        mTextRect = new Rect();
        mPanelRect = new Rect();
        mTouchRect = new Rect();
        setBackgroundColor(Color.TRANSPARENT);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
            if (typedArray != null) {
                // A missing text attribute gives null, which replaces the empty default.
                mTextStr = typedArray.getString(R.styleable.BadgeView_text);
                mTextSize = typedArray.getDimensionPixelSize(R.styleable.BadgeView_text_size, mTextSize);
                mTextColor = typedArray.getColor(R.styleable.BadgeView_text_color, mTextColor);
                mPanelColor = typedArray.getColor(R.styleable.BadgeView_panel_color, mPanelColor);
                mPadding = typedArray.getDimensionPixelSize(R.styleable.BadgeView_all_padding, mPadding);
                isAllowDrag = typedArray.getBoolean(R.styleable.BadgeView_is_allow_drag, isAllowDrag);
                mTouchMoveMax = typedArray.getDimensionPixelSize(R.styleable.BadgeView_touch_move_max, mTouchMoveMax);
                // A missing touch_style falls back to TOUCH_STYLE_ROUND, not to the style that
                // defConfig loaded.
                touchStyle = typedArray.getInt(R.styleable.BadgeView_touch_style, TOUCH_STYLE_ROUND);
                typedArray.recycle();
            }
        }
        // An XML badge is sized here; updateView creates the paint itself if needed and, with no
        // target, uses only the panel rect, so the gravity points built below are not needed yet.
        if (isAddXml) {
            updateView();
        }
        mGravityPoint = new Point();
        mTargetGravityPoint = new Point();
        mTouchDownOffset = new Point();
        // Defaults put the badge's centre on the target's top-right corner.
        mThisGravity = Gravity.CENTER;
        mThisTargetGravity = Gravity.TOP | Gravity.RIGHT;
        mPanelRadius = 0;
        // The paint is rebuilt with the final text size and color, replacing any paint that
        // updateView created above.
        createBackgroundPaint();
    }

    /**
     * 获取配置设置
     */
    private void defConfig() {
        // If no config is returned, the field initializers stay in force as the defaults.
        mBadgeConfig = BadgeConfig.getInstance(this);
        if(mBadgeConfig == null) {
            return;
        }
        mTextSize = mBadgeConfig.getTextSize();

        mTouchMoveMax = mBadgeConfig.getTouchMoveMax();

        mPadding = mBadgeConfig.getPadding();

        mTextColor = mBadgeConfig.getTextColor();

        mPanelColor = mBadgeConfig.getPanelColor();

        isAllowDrag = mBadgeConfig.isAllowDrag();

        touchStyle = mBadgeConfig.getTouchStyle();
    }

    /**
     * 创建触摸抬起点回归原位动画
     *
     * @param duration
     * @param animEnd
     * @param distance
     */
    private void createMoveBackAnim(int duration, Point animEnd, Point distance) {
        // One animation object is reused across drags; later calls only replace its end point,
        // distance and duration.
        if (mTouchUpMoveBackAnim == null) {
            mTouchUpMoveBackAnim = new BadgeMoveBackAnim(this, animEnd, distance);
        } else {
            mTouchUpMoveBackAnim.setAnimEnd(animEnd);
            mTouchUpMoveBackAnim.setDistance(distance);
        }
        mTouchUpMoveBackAnim.setDuration(duration);
    }

    /**
     * 判断本小圆点是否允许进行拖拽
     *
     * @return
     */
    public boolean isAllowDrag() {
        return isAllowDrag;
    }

    /**
     * 设置本小圆点是否允许进行拖拽
     *
     * @param allowDrag
     */
    public void setAllowDrag(boolean allowDrag) {
        // Ignored while a drag or an animation is in progress, so the flag cannot change
        // mid-gesture.
        if(isProhibitOperation()) {
            return;
        }
        this.isAllowDrag = allowDrag;
    }

    /**
     * 获取本小圆点拖拽监听
     *
     * @return
     */
    public OnBadgeDragChangeListener getOnBadgeDragChangeListener() {
        return mOnBadgeDragChangeListener;
    }

    /**
     * 添加本小圆点拖拽监听
     *
     * @param onBadgeDragChangeListener
     */
    public void setOnBadgeDragChangeListener(OnBadgeDragChangeListener onBadgeDragChangeListener) {
        this.mOnBadgeDragChangeListener = onBadgeDragChangeListener;
    }

    /**
     * 获取本小圆点取消监听
     *
     * @return
     */
    public OnBadgeCancleListener getOnBadgeCancleListener() {
        return mOnBadgeCancleListener;
    }

    /**
     * 设置本小圆点取消监听
     *
     * @param onBadgeCancleListener
     */
    public void setOnBadgeCancleListener(OnBadgeCancleListener onBadgeCancleListener) {
        this.mOnBadgeCancleListener = onBadgeCancleListener;
    }

    /**
     * 获取小圆点文本
     *
     * @return 小圆点的文本
     */
    public String getText() {
        return mTextStr;
    }

    /**
     * 设置小圆点文本
     *
     * @param text 小圆点的文本
     */
    public void setText(String text) {
        // updateView re-measures the panel and, for a bound badge, repositions it; while an
        // operation is blocked the text is stored but the panel keeps its old size until the next
        // updateView.
        this.mTextStr = text;
        updateView();
    }

    /**
     * 获取小圆点文本字体大小
     *
     * @return 返回当前文本字体大小
     */
    public float getTextSize() {
        return mTextSize;
    }

    /**
     * 设置小圆点文本字体大小
     *
     * @param textSize 文本字体大小
     */
    public void setTextSize(int textSize) {
        // Same rule as setText: the size is stored at once, but the panel is only re-measured when
        // updateView is not blocked.
        this.mTextSize = textSize;
        updateView();
    }

    /**
     * 获取小圆点文本颜色
     *
     * @return 返回当前文本颜色
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 设置小圆点文本颜色
     *
     * @param mTextColor 当前文本颜色
     */
    public void setTextColor(int mTextColor) {
        // Refused only while the cancel animation runs; during a drag the new color shows on the
        // next draw.
        if(isCancleAnimRuning()) {
            return;
        }
        this.mTextColor = mTextColor;
        invalidate();
    }

    /**
     * 获取小圆点背景颜色
     *
     * @return 返回背景颜色
     */
    public int getPanelColor() {
        return mPanelColor;
    }

    /**
     * 设置小圆点背景颜色
     *
     * @param panelColor 要设置的背景颜色
     */
    public void setPanelColor(@ColorInt int panelColor) {
        // Zero is fully transparent black and would make the panel invisible, so it is logged and
        // ignored; other colors with zero alpha still pass.
        if (panelColor == 0) {
            logw("\u9762\u677f\u989c\u8272\u4e0d\u80fd\u4e3a\u7eaf\u900f\u660e\u8272");
            return;
        }
        this.mPanelColor = panelColor;
        invalidate();
    }

    /**
     * 设置所有方向的 Padding
     *
     * @param padding 要设置的 Padding 值
     */
    public void setPadding(int padding) {
        // This single value is added on each side of the text when the panel is sized; the
        // four-argument padding setters below do nothing, so only this value and the all_padding
        // attribute reach the panel.
        this.mPadding = padding;
        updateView();
    }

    /**
     * 获取所有方向的 Padding
     *
     * @return
     */
    public int getPadding() {
        return mPadding;
    }

    /**
     * 获取X轴偏移
     *
     * @return X轴偏移量
     */
    public int getShiftingX() {
        return mShiftingX;
    }

    /**
     * 设置X轴偏移
     *
     * @param shiftingX 要设置的偏移量
     */
    public void setShiftingX(int shiftingX) {
        // The shift is subtracted from the panel's gravity point, so a positive X moves the badge
        // right: with the target's top-right at x=200 and a CENTER point at x=20 on a 40-wide
        // panel, a shift of 5 gives a gravity x of 15 and a panel left of 185.
        this.mShiftingX = shiftingX;
        updateLayout();
    }

    /**
     * 获取Y轴偏移
     *
     * @return Y轴偏移量
     */
    public int getShiftingY() {
        return mShiftingY;
    }

    /**
     * 设置Y轴偏移
     *
     * @param shiftingY 要设置的Y轴偏移量
     */
    public void setShiftingY(int shiftingY) {
        // A positive Y shift moves the badge down, by the same subtraction as for X.
        this.mShiftingY = shiftingY;
        updateLayout();
    }

    /**
     * 获取小圆点的重力模式
     *
     * @return
     */
    public int getGravityPoint() {
        // Returns the gravity flags, not a computed point.
        return mThisGravity;
    }

    /**
     * 设置小圆点的位置偏移量
     *
     * @param shiftingX 要设置的X轴偏移量
     * @param shiftingY 要设置的Y轴偏移量
     */
    public void setShifting(int shiftingX, int shiftingY) {
        // Sets both shifts before a single relayout, instead of two separate updateLayout calls.
        this.mShiftingX = shiftingX;
        this.mShiftingY = shiftingY;
        updateLayout();
    }

    /**
     * 设置小圆点自身的重力模式
     *
     * @param gravity 要设置的自身重力[Gravity.TOP | Gravity.LEFT,Gravity.TOP | Gravity.CENTER_HORIZONTAL,Gravity.TOP | Gravity.RIGHT,
     *                Gravity.CENTER_VERTICAL | Gravity.LEFT,Gravity.CENTER,Gravity.CENTER_VERTICAL | Gravity.RIGHT,Gravity.BOTTOM | Gravity.LEFT,
     *                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,Gravity.BOTTOM | Gravity.RIGHT]
     */
    public void setGravityPoint(int gravity) {
        // An XML badge is placed by its parent layout, so gravity is refused for it.
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301setGravityPoint");
            return;
        }
        // An unchanged value returns without a relayout.
        if (mThisGravity == gravity) {
            return;
        }
        // Only the nine combinations listed in the Javadoc pass; any other mix of flags is logged
        // and ignored, and the old gravity stays.
        if (gravity != (Gravity.TOP | Gravity.LEFT)
                && gravity != (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                && gravity != (Gravity.TOP | Gravity.RIGHT)
                && gravity != (Gravity.CENTER_VERTICAL | Gravity.LEFT)
                && gravity != (Gravity.CENTER)
                && gravity != (Gravity.CENTER_VERTICAL | Gravity.RIGHT)
                && gravity != (Gravity.BOTTOM | Gravity.LEFT)
                && gravity != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                && gravity != (Gravity.BOTTOM | Gravity.RIGHT)) {
            logw("gravity\u4e0d\u5728\u53d6\u503c\u8303\u56f4\u5185\uff0c\u53d6\u503c\u8303\u56f4: Gravity.TOP | Gravity.LEFT,Gravity.TOP | Gravity.CENTER_HORIZONTAL,Gravity.TOP | Gravity.RIGHT," +
                    "Gravity.CENTER_VERTICAL | Gravity.LEFT,Gravity.CENTER,Gravity.CENTER_VERTICAL | Gravity.RIGHT,Gravity.BOTTOM | Gravity.LEFT," +
                    "Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,Gravity.BOTTOM | Gravity.RIGHT");
            return;
        }
        this.mThisGravity = gravity;
        updateLayout();
    }

    /**
     * 获取小圆点对目标View的重力设置
     *
     * @return
     */
    public int getTargetGravityPoint() {
        return mThisTargetGravity;
    }

    /**
     * 设置指定的View的重力偏移模式
     *
     * @param targetGravity 设置的指定View的模式[Gravity.TOP | Gravity.LEFT,Gravity.TOP | Gravity.CENTER_HORIZONTAL,Gravity.TOP | Gravity.RIGHT,
     *                      Gravity.CENTER_VERTICAL | Gravity.LEFT,Gravity.CENTER,Gravity.CENTER_VERTICAL | Gravity.RIGHT,Gravity.BOTTOM | Gravity.LEFT,
     *                      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,Gravity.BOTTOM | Gravity.RIGHT]
     */
    public void setTargetGravityPoint(int targetGravity) {
        // Same rules as setGravityPoint: XML badges are refused, an unchanged value returns early,
        // and only the nine listed combinations are accepted.
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301setTargetGravityPoint");
            return;
        }
        if (mThisTargetGravity == targetGravity) {
            return;
        }
        if (targetGravity != (Gravity.TOP | Gravity.LEFT)
                && targetGravity != (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                && targetGravity != (Gravity.TOP | Gravity.RIGHT)
                && targetGravity != (Gravity.CENTER_VERTICAL | Gravity.LEFT)
                && targetGravity != Gravity.CENTER
                && targetGravity != (Gravity.CENTER_VERTICAL | Gravity.RIGHT)
                && targetGravity != (Gravity.BOTTOM | Gravity.LEFT)
                && targetGravity != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                && targetGravity != (Gravity.BOTTOM | Gravity.RIGHT)) {
            logw("targetGravity\u4e0d\u5728\u53d6\u503c\u8303\u56f4\u5185\uff0c\u53d6\u503c\u8303\u56f4:" +
                    "Gravity.TOP | Gravity.LEFT,Gravity.TOP | Gravity.CENTER_HORIZONTAL,Gravity.TOP | Gravity.RIGHT," +
                    "Gravity.CENTER_VERTICAL | Gravity.LEFT,Gravity.CENTER,Gravity.CENTER_VERTICAL | Gravity.RIGHT," +
                    "Gravity.BOTTOM | Gravity.LEFT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,Gravity.BOTTOM | Gravity.RIGHT");
            return;
        }
        this.mThisTargetGravity = targetGravity;
        updateLayout();
    }

    /**
     * 获取拖拽回弹原始位置距离
     *
     * @return
     */
    public int getTouchMoveMax() {
        return mTouchMoveMax;
    }

    /**
     * 设置拖拽回弹原始位置距离
     *
     * @param touchMoveMax 要设置的距离，不能小于0
     */
    public void setTouchMoveMax(int touchMoveMax) {
        // Zero is accepted. invalidate only redraws, because the value is read while drawing and
        // at release.
        if (touchMoveMax < 0) {
            logw("\u8bbe\u7f6e\u7684\u6700\u957f\u79fb\u52a8\u8ddd\u79bb\u9700\u8981\u5927\u4e8e\u7b49\u4e8e0");
            return;
        }
        if (this.mTouchMoveMax == touchMoveMax) {
            return;
        }
        this.mTouchMoveMax = touchMoveMax;
        invalidate();
    }

    /**
     * 获取拖拽回弹动画时长
     *
     * @return
     */
    public int getAnimDuration() {
        return mAnimDuration;
    }

    /**
     * 设置拖拽回弹动画时长
     *
     * @param animDuration 要设置的动画时长
     */
    public void setAnimDuration(int animDuration) {
        // Only stored: it scales the next move-back animation at release, and an animation already
        // running keeps its duration.
        if (mAnimDuration == animDuration) {
            return;
        }
        this.mAnimDuration = animDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An XML badge measures to its panel size, except while it is being dragged in the root
        // view. Otherwise it fills the room it is given and asks for none, so the wrapper of a
        // wrap_content target wraps the target.
        if (isAddXml && !isTouch) {
            setMeasuredDimension(mPanelRect.width(), mPanelRect.height());
        } else {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Every argument is replaced with transparent, so the only visible content is what onDraw
        // paints.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void invalidate() {
        // Each redraw request first recomputes the corner radius from the current panel, so a
        // resized panel is drawn with a matching radius.
        updatePar();
        super.invalidate();
    }

    private void updatePar() {
        if (mPanelRect != null) {
            // Half the shorter side makes the ends fully round: a panel 60 wide and 30 tall gets
            // radius 15, a pill shape, and a square panel becomes a circle.
            mPanelRadius = Math.min(mPanelRect.width(), mPanelRect.height()) / 2;
        }
    }

    /**
     * 绑定对应的 View 并设置文本
     *
     * @param targetView 要绑定的 View
     * @param text       要显示的 文本
     */
    public void bindView(View targetView, String text) {
        // The text is stored before bindView runs its checks, so it is kept even when binding is
        // refused; the updateView inside the binding then uses it.
        this.mTextStr = text;
        bindView(targetView);
    }

    /**
     * 绑定对应的 View
     *
     * @param targetView
     */
    public void bindView(View targetView) {
        // An XML badge already sits in its layout and has no target to wrap.
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301bindView");
            return;
        }
        // Returns quietly while busy, when the target is null, or when the target has no parent to
        // wrap it in.
        if (isProhibitOperation() || targetView == null || targetView.getParent() == null) {
            return;
        }
        // Rebinding the same target is allowed, and backTouch does so after each drag; binding a
        // different target throws BadgeException.
        if (this.mTargetView != null && this.mTargetView != targetView) {
            throw new BadgeException("\u4e00\u4e2a\u5c0f\u5706\u70b9\u53ea\u80fd\u7ed1\u5b9a\u4e00\u4e2atargetView\uff01" +
                    "\u53ef\u4ee5\u91cd\u590d\u7ed1\u5b9a\u540c\u4e00\u4e2atargetView\uff0c\u4f46\u4e0d\u80fd\u7ed1\u5b9a\u4e0d\u540ctargetView");
        }
        // Detaches the badge from any earlier wrapper before it is added again below.
        removeThisInParent();
        if (targetView.getParent() instanceof ViewGroup) {
            this.mTargetView = targetView;
            ViewGroup targetParent = (ViewGroup) targetView.getParent();
            View wrappedView = targetParent;
            // Guard for a parent with no children; nothing is added in that case.
            if(targetParent.getChildCount() <= 0) {
                return;
            }
            // Full-size params make the badge an overlay across the whole wrapper, so its panel
            // can be drawn anywhere over the target.
            ViewGroup.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(badgeLayoutParams);
            // The target already sits in a wrapper from an earlier bind, so the badge is simply
            // added to it again.
            if (wrappedView instanceof BadgeLayout) {
                targetParent.addView(this, badgeLayoutParams);
                updateView();
                return;
            }
            // When the target is its parent's only child, the whole parent is wrapped and the
            // grandparent receives the wrapper; otherwise only the target is wrapped, inside its
            // own parent.
            if (targetParent.getChildCount() == 1) {
                targetParent = (ViewGroup) targetParent.getParent();
            } else {
                wrappedView = targetView;
            }
            // The index keeps the wrapper in the wrapped view's position among its siblings.
            int viewIndex = targetParent.indexOfChild(wrappedView);
            if (viewIndex < 0) {
                return;
            }
            targetParent.removeView(wrappedView);
            BadgeLayout badgeLayout = new BadgeLayout(this.getContext());
            ViewGroup.MarginLayoutParams layoutParams;
            // If the container is now empty, the wrapper takes the container's own layout params
            // and the wrapped view keeps its params; otherwise the wrapper takes the wrapped
            // view's params, enlarged by its margins.
            if (targetParent.getChildCount() == 0) {
                layoutParams = (ViewGroup.MarginLayoutParams) targetParent.getLayoutParams();
            } else {
                layoutParams = (ViewGroup.MarginLayoutParams) wrappedView.getLayoutParams();
                // Example: a width of 100 with left and right margins of 10 becomes a wrapper
                // width of 120. The margins then move onto the inner view, which fills the wrapper
                // minus 10 on each side. MATCH_PARENT and WRAP_CONTENT stay as they are.
                if (layoutParams.width >= 0) {
                    layoutParams.width = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
                }
                if (layoutParams.height >= 0) {
                    layoutParams.height = layoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin;
                }
            }
            ViewGroup.MarginLayoutParams tempLP;
            if (targetParent.getChildCount() == 0) {
                tempLP = (ViewGroup.MarginLayoutParams) wrappedView.getLayoutParams();
            } else {
                // The wrapped view fills the wrapper, and the margins copied onto it recreate the
                // old spacing inside the wrapper.
                tempLP = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tempLP.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                // The wrapper itself takes no margins, since the inner view now carries them.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            wrappedView.setLayoutParams(tempLP);
            badgeLayout.setLayoutParams(layoutParams);
            badgeLayout.addView(wrappedView, tempLP);
            // The badge is added after the wrapped view, so FrameLayout draws it on top and offers
            // it touches first.
            badgeLayout.addView(this, badgeLayoutParams);
            targetParent.addView(badgeLayout, viewIndex, layoutParams);
            // Sizes the panel and, once the target is laid out, places it.
            updateView();
        }
    }

    /**
     * 更新绑定
     */
    private void updateView() {
        // Skipped entirely while dragging or animating; values stored by the setters take effect
        // at the next call.
        if(isProhibitOperation()){
            logw("\u5f53\u524d\u5904\u4e8e\u7981\u6b62\u64cd\u4f5c\u72b6\u6001,\u7981\u6b62\u64cd\u4f5c\u72b6\u6001:\u52a8\u753b\u6267\u884c\u4e2d\u3001\u6267\u884c\u89e6\u6478\u4e8b\u4ef6");
            return;
        }
        // A code-created badge has nothing to place against until it is bound.
        if(!isAddXml && mTargetView == null) {
            return;
        }
        if(mPanelPaint == null) {
            createBackgroundPaint();
        }
        if (mTextRect == null) {
            mTextRect = new Rect();
        }
        if (mPanelRect == null) {
            mPanelRect = new Rect();
        }
        // Both rects are rebuilt from the origin; later steps offset them into place.
        mTextRect.left = 0;
        mTextRect.top = 0;
        mTextRect.right = 0;
        mTextRect.bottom = 0;

        mPanelRect.left = 0;
        mPanelRect.top = 0;
        mPanelRect.right = 0;
        mPanelRect.bottom = 0;
        if (!ProductUtil.isNull(mTextStr)) {
            Rect tempRect = new Rect();
            mPanelPaint.setTextSize(mTextSize);
            // The height comes from the glyph bounds and the width from measureText, which is the
            // text's advance width.
            mPanelPaint.getTextBounds(mTextStr, 0, mTextStr.length(), tempRect);

            float textWidth = mPanelPaint.measureText(mTextStr);
            mTextRect.right = (int) (mTextRect.left + textWidth);
            mTextRect.bottom = mTextRect.top + tempRect.height();
            // Example: text 20 wide and 14 tall with padding 6 gives a 32 x 26 panel.
            mPanelRect.right = mPanelRect.left + mTextRect.width() + mPadding * 2;
            mPanelRect.bottom = mPanelRect.top + mTextRect.height() + mPadding * 2;
            // A panel narrower than it is tall is widened to a square, so single characters get a
            // circle: text 8 x 14 with padding 6 gives 20 x 26, widened to 26 x 26.
            if (mPanelRect.width() < mPanelRect.height()) {
                mPanelRect.right = mPanelRect.left + mPanelRect.height();
            }
            // Centres the text inside the new panel.
            updateTextRect();
        } else {
            // Without text the badge is a plain dot whose side is twice the padding; with padding
            // 0 it has zero size.
            mPanelRect.right = mPanelRect.left + mPadding * 2;
            mPanelRect.bottom = mPanelRect.top + mPadding * 2;
        }
        // The start circle drawn during a drag shrinks between these two sizes, both derived from
        // the panel height: a height of 26 gives 22 and 9.
        mMaxFixedRound = (int)(mPanelRect.height() * MAX_FIXED_ROUND_RATIO);
        mMinFixedRound = (int)(mPanelRect.height() * MIN_FIXED_ROUND_RATIO);
        if(mTargetView != null) {
            // A target that is not laid out yet waits for the next global layout pass. The
            // listener removes itself, so the layout update runs once.
            if (mTargetView.isLaidOut()) {
                updateLayout();
            } else {
                mTargetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mTargetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateLayout();
                    }
                });
            }
        } else if(isAddXml) {
            // An XML badge has no target; its new size is set directly and a layout is requested
            // so the parent gives it room.
            setMeasuredDimension(mPanelRect.width(), mPanelRect.height());
            requestLayout();
            invalidate();
        }
    }

    /**
     * Order is fixed: both gravity points must be current before updateDistance subtracts them,
     * and XML badges are left to their parent's layout.
     */
    private void updateLayout() {
        if(isProhibitOperation()){
            logw("\u5f53\u524d\u5904\u4e8e\u7981\u6b62\u64cd\u4f5c\u72b6\u6001,\u7981\u6b62\u64cd\u4f5c\u72b6\u6001:\u52a8\u753b\u6267\u884c\u4e2d\u3001\u6267\u884c\u89e6\u6478\u4e8b\u4ef6");
            return;
        }
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301updateLayout");
            return;
        }
        if (mTargetView == null) {
            return;
        }
        updateGravityXY();
        updateTargetGravityXY();
        updateDistance();
        invalidate();
    }

    /**
     * 更新重力坐标
     */
    private void updateGravityXY() {
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301updateGravityXY");
            return;
        }
        if (mTargetView == null) {
            return;
        }
        if (mPanelRect == null) {
            mPanelRect = new Rect();
        }
        // The panel is first moved to the origin, so the gravity point is relative to the panel's
        // own top-left; for example CENTER on a 40 x 26 panel gives (20,13).
        mPanelRect.offsetTo(0, 0);
        switch (mThisGravity) {
            case Gravity.TOP | Gravity.LEFT:
                mGravityPoint.x = mPanelRect.left;
                mGravityPoint.y = mPanelRect.top;
                break;
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                mGravityPoint.x = mPanelRect.centerX();
                mGravityPoint.y = mPanelRect.top;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                mGravityPoint.x = mPanelRect.right;
                mGravityPoint.y = mPanelRect.top;
                break;
            case Gravity.CENTER_VERTICAL | Gravity.LEFT:
                mGravityPoint.x = mPanelRect.left;
                mGravityPoint.y = mPanelRect.centerY();
                break;
            case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
                mGravityPoint.x = mPanelRect.right;
                mGravityPoint.y = mPanelRect.centerY();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                mGravityPoint.x = mPanelRect.left;
                mGravityPoint.y = mPanelRect.bottom;
                break;
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                mGravityPoint.x = mPanelRect.centerX();
                mGravityPoint.y = mPanelRect.bottom;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                mGravityPoint.x = mPanelRect.right;
                mGravityPoint.y = mPanelRect.bottom;
                break;
            case Gravity.CENTER:
                mGravityPoint.x = mPanelRect.centerX();
                mGravityPoint.y = mPanelRect.centerY();
                break;
            // An unrecognised value is treated as CENTER.
            default:
                mGravityPoint.x = mPanelRect.centerX();
                mGravityPoint.y = mPanelRect.centerY();
                break;
        }
        mGravityPoint.x = mGravityPoint.x - mShiftingX;
        mGravityPoint.y = mGravityPoint.y - mShiftingY;
    }

    /**
     * 更新绑定的view的重力坐标
     */
    private void updateTargetGravityXY() {
        if (isAddXml) {
            logw("\u901a\u8fc7xml\u6dfb\u52a0\u7684\u5c0f\u5706\u70b9\u4e0d\u652f\u6301updateTargetGravityXY");
            return;
        }
        if (mTargetView == null) {
            return;
        }
        Rect tempRect = new Rect();
        // getHitRect gives the target's bounds in its parent's coordinates.
        mTargetView.getHitRect(tempRect);
        // An empty rect means the target has no size yet; the previous target point is kept.
        if (tempRect.width() == 0 && tempRect.height() == 0) {
            return;
        }
        switch (mThisTargetGravity) {
            case Gravity.TOP | Gravity.LEFT:
                mTargetGravityPoint.x = tempRect.left;
                mTargetGravityPoint.y = tempRect.top;
                break;
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                mTargetGravityPoint.x = tempRect.centerX();
                mTargetGravityPoint.y = tempRect.top;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                mTargetGravityPoint.x = tempRect.right;
                mTargetGravityPoint.y = tempRect.top;
                break;
            case Gravity.CENTER_VERTICAL | Gravity.LEFT:
                mTargetGravityPoint.x = tempRect.left;
                mTargetGravityPoint.y = tempRect.centerY();
                break;
            case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
                mTargetGravityPoint.x = tempRect.right;
                mTargetGravityPoint.y = tempRect.centerY();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                mTargetGravityPoint.x = tempRect.left;
                mTargetGravityPoint.y = tempRect.bottom;
                break;
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                mTargetGravityPoint.x = tempRect.centerX();
                mTargetGravityPoint.y = tempRect.bottom;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                mTargetGravityPoint.x = tempRect.right;
                mTargetGravityPoint.y = tempRect.bottom;
                break;
            case Gravity.CENTER:
                mTargetGravityPoint.x = tempRect.centerX();
                mTargetGravityPoint.y = tempRect.centerY();
                break;
            // An unrecognised value falls back to the top-right corner, unlike the panel's default
            // of centre.
            default:
                mTargetGravityPoint.x = tempRect.right;
                mTargetGravityPoint.y = tempRect.top;
                break;
        }
    }

    /**
     * 更新距离
     */
    private void updateDistance() {
        if(mTargetView == null) {
            return;
        }
        if (mTextRect == null || mPanelRect == null) {
            return;
        }
        // Offsetting the panel by target point minus panel point makes the two coincide: a target
        // top-right at (200,10) and a panel point of (20,13) put the panel's top-left at (180,-3).
        panelOffsetTo(mTargetGravityPoint.x - mGravityPoint.x, mTargetGravityPoint.y - mGravityPoint.y);
    }

    private void panelOffsetTo(int x, int y) {
        // Every panel move goes through these two helpers, so the text stays centred on the panel.
        mPanelRect.offsetTo(x, y);
        updateTextRect();
    }

    private void panelOffset(int offsetX, int offsetY) {
        mPanelRect.offset(offsetX, offsetY);
        updateTextRect();
    }

    /**
     * 更新文本区域坐标
     */
    private void updateTextRect() {
        if (mTextRect == null || mPanelRect == null) {
            return;
        }
        // Centres using half sizes with integer division: text 20 x 14 in a panel centred at
        // (100,50) starts at (90,43).
        mTextRect.offsetTo(mPanelRect.centerX() - mTextRect.width() / 2, mPanelRect.centerY() - mTextRect.height() / 2);
    }

    /**
     * 创建画笔
     */
    private void createBackgroundPaint() {
        // One paint serves the panel, the bridge and the text; drawPanel switches its color
        // between them.
        mPanelPaint = new Paint();
        mPanelPaint.setAntiAlias(true);
        mPanelPaint.setTextSize(mTextSize);
        mPanelPaint.setColor(mPanelColor);
    }

    /**
     * Background and tint setters are ignored, so the view stays transparent.
     */
    @Override
    public void setBackground(Drawable background) {}

    @Override
    public void setBackgroundResource(int resid) {}

    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint) {}

    /**
     * Padding from layouts or code is dropped; panel sizing uses mPadding instead.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {}

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The root is looked up on the first attach only: for a bound badge from the target, for
        // an XML badge from the badge itself. Without a root, onTouchEvent hands every event to
        // the default handling.
        if (mRootViewGroup == null) {
            if (isAddXml) {
                findRootView(this);
            } else {
                findRootView(mTargetView);
            }
        }
    }

    private void findRootView(View targetView) {
        if (targetView == null) {
            return;
        }
        // The root is cast to ViewGroup because the badge is added to it while dragging.
        mRootViewGroup = (ViewGroup) targetView.getRootView();
        if (mRootViewGroup == null) {
            findRootViewGroup(targetView);
        }
    }

    /**
     * 找到最上层的父布局
     */
    private void findRootViewGroup(View targetView) {
        if (targetView == null) {
            return;
        }
        // Climbs the parents recursively and keeps the topmost one if it is a ViewGroup.
        if (targetView.getParent() != null && targetView.getParent() instanceof View) {
            findRootViewGroup((View) targetView.getParent());
        } else {
            if (targetView instanceof ViewGroup) {
                mRootViewGroup = (ViewGroup) targetView;
            }
        }
    }

    /**
     * 从上级父布局中移除此View
     */
    private void removeThisInParent() {
        // Exceptions from the removal are caught and ignored, so callers can detach without
        // checking the parent's type.
        try {
            if (this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging is off, an animation runs, or no root or panel exists, the event goes to
        // the default View handling.
        if(!isAllowDrag || isCancleAnimRuning() || isTouchAnimRuning() || mRootViewGroup == null || mPanelRect == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A drag starts only when the press lands inside the panel; presses elsewhere on
                // the overlay go to the default handling, which for a view that is not clickable
                // returns false and lets the views beneath take the gesture.
                if (mPanelRect.contains((int) event.getX(), (int) event.getY()) && !isProhibitOperation()) {
                    touchDown(event);
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            // Move and release events act without a hit test, because the panel moves with the
            // finger.
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                touchUp(event, mTargetView);
                break;
            default:
                break;
        }
        // Returning true keeps the following move and release events coming to this view.
        return true;
    }

    private void touchDown(MotionEvent event) {
        if (getParent() == null) {
            return;
        }
        // isTouch makes isProhibitOperation true, freezing layout updates for the whole gesture.
        isTouch = true;
        isQuad = true;
        isMoveOutMax = false;
        mTouchDownOffset.x = mPanelRect.left;
        mTouchDownOffset.y = mPanelRect.top;
        int[] onScreenXY = new int[2];
        // The screen position is read before the view leaves its parent; adding it to the panel
        // turns coordinates relative to the old position into root coordinates when the root
        // starts at the screen's top-left.
        getLocationOnScreen(onScreenXY);
        // Stops the parents from intercepting the rest of the gesture, for example a scrolling
        // list taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        mTouchDownParentView = (ViewGroup) getParent();
        // An XML badge leaves a placeholder of the panel's size, so its siblings do not shift
        // while it is away.
        if (isAddXml) {
            addSeizeView();
        }
        mTouchDownParentView.removeView(this);
        setMeasuredDimension(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In the root the badge can be dragged over the whole window, beyond the bounds of its old
        // parent.
        mRootViewGroup.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelOffset(onScreenXY[0], onScreenXY[1]);
        invalidate();
        // The touch rect copies the starting panel and stays put: it marks where the start circle
        // is drawn and the point distances are measured from.
        updateTouchRect(mPanelRect);
        // Raw coordinates are used because the view's own coordinates change when it moves between
        // parents.
        mTouchX = event.getRawX();
        mTouchY = event.getRawY();
    }

    private void touchUp(MotionEvent event, View targetView) {
        if(!isAddXml && targetView == null) {
            return;
        }
        isTouch = false;
        // The distance between the centres decides: beyond mTouchMoveMax, or after the drag has
        // once gone past it, the badge is cancelled; otherwise it springs back.
        int distance = BadgeUtil.rectCenterDistance(mPanelRect, mTouchRect);
        if (distance > mTouchMoveMax || isMoveOutMax) {
            // A cancel animation that is already running is not restarted.
            if(mCancleAnim == null || !mCancleAnim.isRunning()) {
                PointF cancleAnimStart = new PointF();
                cancleAnimStart.x = mPanelRect.centerX();
                cancleAnimStart.y = mPanelRect.centerY();
                // The animation receives a bitmap of the panel taken at release and the panel's
                // centre as its start point.
                mCancleAnim = new BadgeCancleAnim(getPanelBitmap(), cancleAnimStart, this);
                mCancleAnim.start();
            }
        } else {
            // Example: panel centre (260,140) and touch centre (200,100) give a distance of
            // (60,40), and the end point is the panel's top-left minus that, which lies on the
            // starting rect.
            Point distancePoint = new Point();
            distancePoint.x = mPanelRect.centerX() - mTouchRect.centerX();
            distancePoint.y = mPanelRect.centerY() - mTouchRect.centerY();
            Point animEnd = new Point();
            animEnd.x = mPanelRect.left - distancePoint.x;
            animEnd.y = mPanelRect.top - distancePoint.y;
            // The duration scales with how far the panel is: with 240 ms and a maximum of 100, a
            // 50-pixel drag returns in 120 ms.
            int duration = (int) (mAnimDuration * (distance * 1F / mTouchMoveMax));
            createMoveBackAnim(duration, animEnd, distancePoint);
            mTouchUpMoveBackAnim.start();
        }
    }

    /**
     * 移动回到原位动画过程
     *
     * @param x
     * @param y
     */
    public void moveBackAnimInterpolator(int x, int y) {
        // Moves the panel to an absolute top-left in root coordinates and redraws; the text
        // follows through panelOffsetTo.
        panelOffsetTo(x, y);
        invalidate();
    }

    /**
     * 回归原位
     */
    public void backTouch() {
        // Clears the drag drawing flags, leaves the root, and puts the badge back where it was.
        touchUpRest();
        removeThisInParent();
        if (isAddXml) {
            if (mTouchDownParentView != null && mPanelRect != null) {
                int panelWidth = mPanelRect.width();
                int panelHeight = mPanelRect.height();
                // The placeholder's index and layout params restore the badge's exact slot, and
                // then the placeholder is removed.
                int seizeViewIndex = mTouchDownParentView.indexOfChild(mSeizeView);
                setMeasuredDimension(panelWidth, panelHeight);
                if (seizeViewIndex >= 0) {
                    mTouchDownParentView.addView(this, seizeViewIndex, mSeizeView.getLayoutParams());
                } else {
                    mTouchDownParentView.addView(this, mSeizeView.getLayoutParams());
                }
                mTouchDownParentView.removeView(mSeizeView);
            }
        } else {
            if (mTargetView != null) {
                // A bound badge goes back through bindView with the same target.
                bindView(mTargetView);
            }
        }
        // Resets the panel to the top-left saved at touch down, undoing the screen offset added in
        // touchDown.
        panelOffsetTo(mTouchDownOffset.x, mTouchDownOffset.y);
        invalidate();
    }

    /**
     * 获取本小圆点的拖拽手感样式
     *
     * @return 本小圆点的拖拽样式
     */
    public int getTouchStyle() {
        return touchStyle;
    }

    /**
     * 设置小圆点的拖拽手感样式
     */
    public void setTouchStyle(int touchStyle) {
        // Any int is stored; drawPanel treats every value other than TOUCH_STYLE_ROUND_RECT the
        // same way.
        this.touchStyle = touchStyle;
        invalidate();
    }

    /**
     * 取消小圆点
     */
    public void cancle() {
        // Clears the drag drawing flags and takes the badge out of the root.
        touchUpRest();
        removeThisInParent();
        // An XML badge is put back in the placeholder's slot with a zero measured size.
        if (isAddXml && mTouchDownParentView != null && mPanelRect != null) {
            int seizeViewIndex = mTouchDownParentView.indexOfChild(mSeizeView);
            setMeasuredDimension(0, 0);
            if (seizeViewIndex >= 0) {
                mTouchDownParentView.addView(this, seizeViewIndex, mSeizeView.getLayoutParams());
            } else {
                mTouchDownParentView.addView(this, mSeizeView.getLayoutParams());
            }
        }
        // The placeholder is removed in both cases; a bound badge is not re-added anywhere, and
        // the listener is told after that.
        removeSeizeView();
        if (mOnBadgeCancleListener != null) {
            mOnBadgeCancleListener.onCancle();
        }
    }

    private void touchUpRest() {
        // Clearing isQuad stops drawPanel from drawing the start circle and the bridge.
        isQuad = false;
        isMoveOutMax = false;
    }

    private void touchMove(MotionEvent event) {
        // Moves by the change since the last event, cut to whole pixels, so the fractional part of
        // each step is lost.
        int offsetX = (int) (event.getRawX() - mTouchX);
        int offsetY = (int) (event.getRawY() - mTouchY);
        panelOffset(offsetX, offsetY);
        invalidate();
        // The listener is told after every move, with no arguments.
        if (mOnBadgeDragChangeListener != null) {
            mOnBadgeDragChangeListener.onDragChanged();
        }
        mTouchX = event.getRawX();
        mTouchY = event.getRawY();
    }

    private void updateTouchRect(Rect panelRect) {
        if (panelRect == null) {
            mTouchRect.left = 0;
            mTouchRect.top = 0;
            mTouchRect.right = 0;
            mTouchRect.bottom = 0;
            return;
        }
        if (mTouchRect == null) {
            mTouchRect = new Rect();
        }
        // The values are copied from the mPanelRect field; the argument only decides between
        // copying and zeroing.
        mTouchRect.left = mPanelRect.left;
        mTouchRect.top = mPanelRect.top;
        mTouchRect.right = mPanelRect.right;
        mTouchRect.bottom = mPanelRect.bottom;
    }

    private void addSeizeView() {
        if (mTouchDownParentView == null) {
            return;
        }
        if (mSeizeView == null) {
            mSeizeView = new View(getContext());
            mSeizeView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The placeholder takes the badge's own LayoutParams object, resized to the panel, and is
        // inserted at the badge's index so its siblings keep their places.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (isAddXml) {
            layoutParams.width = mPanelRect.width();
            layoutParams.height = mPanelRect.height();
        }
        // Detaching it first lets the same placeholder be reused across drags.
        if (mSeizeView.getParent() != null) {
            ((ViewGroup) mSeizeView.getParent()).removeView(mSeizeView);
        }
        mSeizeView.setLayoutParams(layoutParams);
        int badgeIndex = mTouchDownParentView.indexOfChild(this);
        mTouchDownParentView.addView(mSeizeView, badgeIndex, layoutParams);
    }

    private void removeSeizeView() {
        // Nothing to remove before the first drag, or for a bound badge, which never creates a
        // placeholder.
        if (mTouchDownParentView == null || mSeizeView == null) {
            return;
        }
        mTouchDownParentView.removeView(mSeizeView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the cancel animation runs, only the animation is drawn, not the panel.
        if (mCancleAnim != null && mCancleAnim.isRunning()) {
            mCancleAnim.draw(canvas);
            return;
        }
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    private void drawPanel(Canvas canvas) {
        if(mPanelRadius <= 0) {
            updatePar();
        }
        if (mPanelPaint == null) {
            createBackgroundPaint();
        } else {
            mPanelPaint.setColor(mPanelColor);
        }
        // The start circle and bridge are drawn only during a drag that has not yet gone past
        // mTouchMoveMax.
        if (isQuad && !isMoveOutMax && isAllowDrag) {
            // A zero maximum is replaced with the configured value before it is used as a divisor
            // below.
            if (mTouchMoveMax <= 0 && mBadgeConfig != null) {
                mTouchMoveMax = mBadgeConfig.getTouchMoveMax();
            }
            int distance = BadgeUtil.rectCenterDistance(mPanelRect, mTouchRect);
            // The ratio is 0 at the start point and 1 at the limit; above 1 the else branch marks
            // the drag as moved out for the rest of the gesture.
            float distanceRatio = distance * 1F / mTouchMoveMax;
            if(0F <= distanceRatio && distanceRatio <= 1.0F) {
                float actualSize = mMaxFixedRound - mMinFixedRound;
                // Example: with sizes 22 and 9 and a ratio of 0.5, the size is 9 + 13 x 0.5 = 15,
                // halved to a radius of 7; at ratio 0 the radius is 11.
                float increment = actualSize * (1 - distanceRatio);
                int actualFixedRound = (int) (increment + mMinFixedRound);
                actualFixedRound = actualFixedRound / 2;
                mPanelPaint.setColor(mPanelColor);
                canvas.drawCircle(mTouchRect.centerX(), mTouchRect.centerY(), actualFixedRound, mPanelPaint);
                Path mPath = new Path();
                // Two equal squares with side twice the radius, around both centres, so the bridge
                // ends have the same width at both sides.
                Rect touchSetRect = new Rect(mTouchRect.centerX() - actualFixedRound, mTouchRect.centerY() - actualFixedRound, mTouchRect.centerX() + actualFixedRound, mTouchRect.centerY() + actualFixedRound);
                Rect panelSetRect = new Rect(mPanelRect.centerX() - actualFixedRound, mPanelRect.centerY() - actualFixedRound, mPanelRect.centerX() + actualFixedRound, mPanelRect.centerY() + actualFixedRound);
                int distanceXPoint = mPanelRect.centerX() - mTouchRect.centerX();
                int distanceYPoint = mPanelRect.centerY() - mTouchRect.centerY();
                // The midpoint between the centres is the control point for both curves, which
                // pinches the bridge into a waist.
                Point prismPoint = new Point(mTouchRect.centerX() + (distanceXPoint / 2), mTouchRect.centerY() + (distanceYPoint / 2));
                PointF pointF1 = new PointF();
                PointF pointF2 = new PointF();
                PointF pointF3 = new PointF();
                PointF pointF4 = new PointF();
                // For the other styles, the four ends come from BadgeUtil.getRoundPoints on the
                // two equal squares, called in both orders.
                if(touchStyle != TOUCH_STYLE_ROUND_RECT) {
                    PointF[] touchPointFs = BadgeUtil.getRoundPoints(touchSetRect, panelSetRect);
                    PointF[] panelPointFs = BadgeUtil.getRoundPoints(panelSetRect, touchSetRect);
                    pointF1 = touchPointFs[0];
                    pointF2 = touchPointFs[1];
                    pointF3 = panelPointFs[0];
                    pointF4 = panelPointFs[1];
                } else {
                    // ROUND_RECT splits the panel end into squares at the panel's left and right
                    // ends, so the bridge spreads to the panel's full width.
                    int middleY = (mPanelRect.bottom + mPanelRect.top) / 2;
                    int itemRadius = touchSetRect.width() / 2;
                    int halfHeight = touchSetRect.height() / 2;
                    int itemDiameter = itemRadius * 2;
                    Rect leftRect = new Rect(mPanelRect.left, middleY - itemRadius, mPanelRect.left + itemDiameter, middleY + itemRadius);
                    Rect rightRect = new Rect(mPanelRect.right - itemDiameter, middleY - halfHeight, mPanelRect.right, middleY + halfHeight);
                    // 左端圆与触摸圆之间的切点
                    PointF[] touchPointFs = BadgeUtil.getRoundPoints(touchSetRect, leftRect);
                    PointF[] panelPointFs = BadgeUtil.getRoundPoints(leftRect, touchSetRect);
                    // 右端圆与触摸圆之间的切点
                    PointF[] touchPointFs2 = BadgeUtil.getRoundPoints(touchSetRect, rightRect);
                    PointF[] panelPointFs2 = BadgeUtil.getRoundPoints(rightRect, touchSetRect);
                    pointF1 = touchPointFs[1];
                    pointF2 = touchPointFs2[0];
                    pointF3 = panelPointFs[1];
                    pointF4 = panelPointFs2[0];
                }
                // When BadgeUtil.intersection reports the two side segments crossing, the
                // start-side pair is passed through exchangePointF and reassigned before the path
                // is built.
                PointF[] pointFs = new PointF[]{pointF1, pointF3};
                PointF[] pointFs1 = new PointF[]{pointF2, pointF4};
                if (BadgeUtil.intersection(pointFs, pointFs1)) {
                    PointF[] pointFs2 = BadgeUtil.exchangePointF(new PointF[]{pointF1, pointF2});
                    pointF1 = pointFs2[0];
                    pointF2 = pointFs2[1];
                }
                // Outline: a curve from the start side to the panel side bending toward the
                // midpoint, a straight edge across the panel end, a curve back, then close.
                mPath.reset();
                mPath.moveTo(pointF1.x, pointF1.y);
                mPath.quadTo(prismPoint.x, prismPoint.y, pointF3.x, pointF3.y);
                mPath.lineTo(pointF4.x, pointF4.y);
                mPath.quadTo(prismPoint.x, prismPoint.y, pointF2.x, pointF2.y);
                mPath.close();
                mPanelPaint.setColor(mPanelColor);
                canvas.drawPath(mPath, mPanelPaint);
            } else {
                isMoveOutMax = true;
            }
        }
        // The panel is drawn last, over the bridge.
        mPanelPaint.setColor(mPanelColor);
        // The float overload of drawRoundRect is only available from Lollipop; older versions need
        // the RectF form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(mPanelRect.left, mPanelRect.top, mPanelRect.right, mPanelRect.bottom, mPanelRadius, mPanelRadius, mPanelPaint);
        } else {
            RectF rectF = new RectF(mPanelRect.left, mPanelRect.top, mPanelRect.right, mPanelRect.bottom);
            canvas.drawRoundRect(rectF, mPanelRadius, mPanelRadius, mPanelPaint);
        }
        if (!ProductUtil.isNull(mTextStr)) {
            mPanelPaint.setColor(mTextColor);
            mPanelPaint.setTextSize(mTextSize);
            // The text rect's bottom is the baseline, which centres the text vertically from its
            // glyph bounds.
            canvas.drawText(mTextStr, mTextRect.left, mTextRect.bottom, mPanelPaint);
        }
    }

    /**
     * 是否禁止用户操作
     *
     * @return
     */
    private boolean isProhibitOperation() {
        // Shared gate for layout and setting changes: true from touch down until release, and for
        // the whole of either animation.
        return isTouchAnimRuning() ||isCancleAnimRuning() || isTouch;
    }

    /**
     * 触摸移动给的回弹动画是否运行中
     *
     * @return true/false
     */
    private boolean isTouchAnimRuning() {
        if(mTouchUpMoveBackAnim != null) {
            return mTouchUpMoveBackAnim.isRunning();
        }
        return false;
    }

    /**
     * 取消动画是否执行中
     *
     * @return true/false
     */
    private boolean isCancleAnimRuning() {
        if(mCancleAnim != null) {
            return mCancleAnim.isRunning();
        }
        return false;
    }

    /**
     * 是否绑定了View
     *
     * @return
     */
    private boolean isBadge() {
        // Reports whether a target has been bound.
        return mTargetView != null;
    }

    /**
     * 获取绑定的View对象
     *
     * @return
     */
    public View getTargetBadgeView() {
        return this.mTargetView;
    }

    /**
     * Used at release as the snapshot handed to the cancel animation.
     */
    public Bitmap getPanelBitmap() {
        // The panel is drawn into a bitmap of its own size, so a panel dragged partly off the
        // view is captured whole.
        Bitmap bitmap = Bitmap.createBitmap(this.mPanelRect.width(), this.mPanelRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing so the panel's top-left lands on the bitmap's origin.
        canvas.translate(-this.mPanelRect.left, -this.mPanelRect.top);
        drawPanel(canvas);
        return bitmap;
    }

    private void logw(String msg) {
        // A null message is dropped instead of being logged.
        if(msg == null) {
            return;
        }
        Log.w(TAG, msg);
    }

    /**
     * 包裹目标View与小圆点的布局
     */
    private class BadgeLayout extends FrameLayout {

        /**
         * Its own FrameLayout subclass, so bindView can recognise a wrapper it created earlier and
         * add the badge to it again.
         */
        public BadgeLayout(@NonNull Context context) {
            super(context);
        }

        public BadgeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
