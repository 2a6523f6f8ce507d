/*
 * Draws a view whose background and touch area are a rounded rectangle with four separately sized
 * corners. Corner sizes come from XML attributes or setters. They are clamped to zero or more and
 * packed into radiusf, which feeds clipRadius and clipPath. clipRadius installs a GradientDrawable
 * background with those corners. clipPath builds mClipPath and mAreaRegion inside the padding.
 * onDraw clips to mClipPath, and dispatchTouchEvent rejects presses that start outside
 * mAreaRegion. Both shapes depend on the current size, so they are rebuilt on attach, layout, size
 * change and every invalidate.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.brinobex.product.R;

/**
 * 功能：辅助类 用来显示圆角
 *
 */
public class RadiusView extends View {

    private int defaultRadius = 0;
    /**
     * radius is the shared fallback for the four corners; each corner holds pixels after init and
     * is clamped to zero or more by initDate.
     */
    private int radius = 0, leftTopRadius = 0, rightTopRadius = 0, leftBottomRadius = 0, rightBottomRadius = 0;// 设置圆角角度
    /**
     * Eight values, an x and a y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, which is the layout Path.addRoundRect and GradientDrawable.setCornerRadii
     * expect.
     */
    private float[] radiusf;
    private int defBackgroundColor = Color.WHITE;// 默认圆角背景色为白色
    private int backgroundColor = defBackgroundColor;

    public RadiusView(Context context) {
        super(context);
        init(context, null);

    }


    public RadiusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public RadiusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // The overridden setBackgroundColor stores TRANSPARENT in backgroundColor and runs
        // updateUi, so TRANSPARENT becomes the fallback below when background_color is absent.
        // clipPath creates the path and region itself here because they are only assigned after
        // this call.
        setBackgroundColor(Color.TRANSPARENT);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusView);
            if (a != null) {
                radius = a.getDimensionPixelOffset(R.styleable.RadiusView_radius, defaultRadius);
                leftTopRadius = a.getDimensionPixelOffset(R.styleable.RadiusView_left_top_radius, defaultRadius);
                rightTopRadius = a.getDimensionPixelOffset(R.styleable.RadiusView_right_top_radius, defaultRadius);
                rightBottomRadius = a.getDimensionPixelOffset(R.styleable.RadiusView_right_bottom_radius, defaultRadius);
                leftBottomRadius = a.getDimensionPixelOffset(R.styleable.RadiusView_left_bottom_radius, defaultRadius);

                backgroundColor = a.getColor(R.styleable.RadiusView_background_color, backgroundColor);

                // A corner read as 0 inherits radius, so an explicit 0 cannot be told from an
                // absent value: radius 8 with left_top_radius 4 gives corners 4, 8, 8, 8.
                if (defaultRadius == leftTopRadius) {
                    leftTopRadius = radius;
                }
                if (defaultRadius == rightTopRadius) {
                    rightTopRadius = radius;
                }
                if (defaultRadius == rightBottomRadius) {
                    rightBottomRadius = radius;
                }
                if (defaultRadius == leftBottomRadius) {
                    leftBottomRadius = radius;
                }

                a.recycle();
            }
        }
        initDate();

        mClipPath = new Path();
        mAreaRegion = new Region();

    }

    private void initDate() {
        // Negative sizes become 0; radiusf is rebuilt from the fields, so setter changes reach
        // drawing only after this runs.
        leftTopRadius = leftTopRadius < 0 ? 0 : leftTopRadius;
        rightTopRadius = rightTopRadius < 0 ? 0 : rightTopRadius;
        rightBottomRadius = rightBottomRadius < 0 ? 0 : rightBottomRadius;
        leftBottomRadius = leftBottomRadius < 0 ? 0 : leftBottomRadius;
        // 角度
        radiusf = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
    }

    /**
     *
     * 刷新前重新计算 clip path
     *
     */
    @Override
    public void invalidate() {
        // Rebuilding first keeps the clip and touch region in step with the current size and
        // padding before the redraw.
        clipPath();
        super.invalidate();
    }

    /**
     * 初始化clip path
     */
    private void clipPath() {
        if (mClipPath == null) {
            mClipPath = new Path();
        }
        if (mAreaRegion == null) {
            mAreaRegion = new Region();
        }

        if (radiusf != null && radiusf.length > 0) {
            mClipPath.reset();
            // Before layout the width and height are 0, so the path and region come out empty.
            int vWidth = getWidth(), vHeight = getHeight();


            RectF rectf = new RectF();
            rectf.left = getPaddingLeft();
            rectf.top = getPaddingTop();
            rectf.right = vWidth - getPaddingRight();
            rectf.bottom = vHeight - getPaddingBottom();
            mClipPath.addRoundRect(rectf, radiusf, Path.Direction.CW);
            // The region is the path rasterised and limited to the padded rectangle, giving
            // integer pixel bounds for contains in dispatchTouchEvent.
            Region clip = new Region((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);

            mAreaRegion.setPath(mClipPath, clip);

        }
    }

    public Path mClipPath;
    public Region mAreaRegion;

    /**
     * 事件分发
     *
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning false on a down outside the rounded shape means this view does not take the
        // gesture, so a press in a cut-off corner is not a touch on it.
        if (action == MotionEvent.ACTION_DOWN) {
            //判断当前手指位置是否处于 圆角区域内
            boolean isContains = mAreaRegion.contains((int) event.getX(), (int) event.getY());
            if (!isContains) {
                return false;
            }
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            refreshDrawableState();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture clears the pressed state explicitly before the drawable state is
            // refreshed.
            setPressed(false);
            refreshDrawableState();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach, layout and size change each rebuild the background and clip so they match the
        // latest size.
        clipRadius();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        clipRadius();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipRadius();
    }

    /**
     * 更新背景角度
     *
     */
    private void clipRadius() {
        GradientDrawable drawable = new GradientDrawable();

        // A ColorDrawable, such as one set from XML, gives its colour and replaces
        // backgroundColor. A GradientDrawable, which earlier calls install, is reused and
        // recoloured. Anything else is dropped for a new drawable in backgroundColor.
        Drawable dr = getBackground();
        if (dr instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) dr;
            drawable.setColor(colorDrawable.getColor());
            this.backgroundColor = colorDrawable.getColor();

        } else if (dr instanceof GradientDrawable) {
            drawable = (GradientDrawable) dr;
            drawable.setColor(backgroundColor);
        } else {
            drawable.setColor(backgroundColor);
        }
        if (radiusf != null && radiusf.length > 0) {
            drawable.setCornerRadii(radiusf);
        }
        setBackground(drawable);
        // clipPath runs last so the touch region uses the same radii as the new background.
        clipPath();

    }


    /**
     * 绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mClipPath != null) {
            // Clipping before super.onDraw trims what the view draws itself to the rounded shape.
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);

    }

    /**
     * 更新4个角的角度
     */
    public void setRadius(int radius) {
        // Overwrites any per-corner sizes set earlier with the same value.
        this.radius = radius;
        leftTopRadius = radius;
        rightTopRadius = radius;
        leftBottomRadius = radius;
        rightBottomRadius = radius;
        updateUi();
    }

    /**
     * 更新左上角角度
     */
    public void setLeftTopRadius(int leftTopRadius) {
        // Only this corner changes; a negative value is clamped to 0 by updateUi.
        this.leftTopRadius = leftTopRadius;
        updateUi();
    }

    /**
     * 更新右上角角度
     */
    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        updateUi();
    }

    /**
     * 更新左下角角度
     */
    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        updateUi();
    }

    /**
     * 更新右下角角度
     */
    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        updateUi();
    }

    /**
     * 更新背景颜色
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // The View implementation is not called; the colour reaches the screen through the
        // GradientDrawable built in clipRadius.
        this.backgroundColor = backgroundColor;
        updateUi();
    }

    /**
     * 更新界面
     *
     */
    private void updateUi() {
        // Order matters: initDate rebuilds radiusf, clipRadius applies it to the background and
        // path, and invalidate redraws.
        initDate();
        clipRadius();
        invalidate();
    }


}
