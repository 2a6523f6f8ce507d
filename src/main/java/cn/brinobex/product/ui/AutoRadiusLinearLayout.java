/*
 * Rounds the corners of a LinearLayout-based container and can spread its children evenly along
 * its orientation. Radii come from XML attributes or the setters and are packed into radiusf.
 * onLayout and invalidate turn them into three things: a GradientDrawable background, a clip path
 * applied in onDraw, and a Region used to refuse touches that start outside the rounded shape. The
 * same calls run autoSetMargin, which rewrites child margins from the cached width and height.
 * Nothing is rounded until radiusf exists, which needs XML attributes or a radius setter.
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
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.brinobex.product.R;

public class AutoRadiusLinearLayout extends StatusBarLinearLayout {

    /**
     * Values of the head_tail_mode attribute. 1 puts space only between children, and 2 also puts
     * it before the first and after the last. 0 (defHeadTailMode) turns spacing off.
     */
    private final int NO_MARGIN = 1;
    private final int MARGIN = 2;

    private Path                           mClipPath;
    private Region                         mAreaRegion;

    /**
     * Corner radii as four x,y pairs in addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left. Stays null until initDate runs.
     */
    private float[]                        radiusf;

    private int                            defaultRadius    = 0;
    private int                            radius           = 0;
    private int                            leftTopRadius    = 0;
    private int                            rightTopRadius   = 0;
    private int                            leftBottomRadius = 0;
    private int                            rightBottomRadius = 0;
    private int                            defBackgroundColor = Color.WHITE;
    private int                            defHeadTailMode    = 0;
    private int                            backgroundColor  = defBackgroundColor;
    private int                            headTailMode     = defHeadTailMode;

    /**
     * Size cached in onLayout for autoSetMargin. Both are 0 before the first layout, which makes
     * autoSetMargin return early.
     */
    float width, height;

    public AutoRadiusLinearLayout(Context context) {
        super(context, null);
        init(context, null);
    }

    public AutoRadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public AutoRadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Gives the view a ColorDrawable. With no XML color, this transparent drawable is what
        // drawRadius later copies.
        this.setBackgroundColor(Color.TRANSPARENT);
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoRadiusLinearLayout);
            if (t != null) {
                radius = t.getDimensionPixelOffset(R.styleable.AutoRadiusLinearLayout_radius, defaultRadius);
                leftTopRadius = t.getDimensionPixelOffset(R.styleable.AutoRadiusLinearLayout_left_top_radius, defaultRadius);
                rightTopRadius = t.getDimensionPixelOffset(R.styleable.AutoRadiusLinearLayout_right_top_radius, defaultRadius);
                rightBottomRadius = t.getDimensionPixelOffset(R.styleable.AutoRadiusLinearLayout_right_bottom_radius, defaultRadius);
                leftBottomRadius = t.getDimensionPixelOffset(R.styleable.AutoRadiusLinearLayout_left_bottom_radius, defaultRadius);
                backgroundColor = t.getColor(R.styleable.AutoRadiusLinearLayout_background_color, defBackgroundColor);
                this.setBackgroundColor(backgroundColor);
                headTailMode = t.getInteger(R.styleable.AutoRadiusLinearLayout_head_tail_mode, defHeadTailMode);

                // A corner left at 0, whether unset or explicitly 0, takes the shared radius. For
                // example, radius 8dp with only left_top_radius 4dp gives 4dp top-left and 8dp on
                // the other corners.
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
                // radiusf is built here only when attributes exist, so a view created in code
                // stays square until a setter calls updateUi.
                initDate();
                t.recycle();
            }
        }
        mClipPath = new Path();
        mAreaRegion = new Region();

    }

    private void initDate() {
        // Negative radii are clamped to 0 before packing, so the setters accept any int.
        leftTopRadius = leftTopRadius < 0 ? 0 : leftTopRadius;
        rightTopRadius = rightTopRadius < 0 ? 0 : rightTopRadius;
        rightBottomRadius = rightBottomRadius < 0 ? 0 : rightBottomRadius;
        leftBottomRadius = leftBottomRadius < 0 ? 0 : leftBottomRadius;

        radiusf = new float[] { leftTopRadius, leftTopRadius,
                                rightTopRadius, rightTopRadius,
                                rightBottomRadius, rightBottomRadius,
                                leftBottomRadius, leftBottomRadius };

    }

    /**
     * Every invalidate recomputes the clip path and the child margins from the current size before
     * the redraw is scheduled.
     */
    @Override
    public void invalidate() {
        clipPath();
        autoSetMargin();
        super.invalidate();
    }

    private void clipPath() {
        if (radiusf != null && radiusf.length > 0) {
            int w = this.getWidth();
            int h = this.getHeight();
            mClipPath.reset();
            // The rect lies inside the padding, so the padding area falls outside the rounded
            // shape and is clipped away in onDraw.
            RectF rectf = new RectF();
            rectf.left = getPaddingLeft();
            rectf.top = getPaddingTop();
            rectf.right = w - getPaddingRight();
            rectf.bottom = h - getPaddingBottom();
            mClipPath.addRoundRect(rectf, radiusf, Path.Direction.CW);// 生成路径
            // setPath limits the path to its bounding rect, giving the region inside the rounded
            // corners that dispatchTouchEvent tests against.
            Region rect = new Region((int) rectf.left, (int) rectf.top,
                                     (int) rectf.right, (int) rectf.bottom);
            mAreaRegion.setPath(mClipPath, rect);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down event outside the shape, such as in a cut-off corner, is refused. Returning
            // false for ACTION_DOWN means the rest of that gesture does not reach this view or its
            // children. The test uses the region from the last clipPath call.
            if (radiusf != null && !mAreaRegion.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // 刷新Drawable的状态
            this.refreshDrawableState();
        }
        // A cancelled gesture must not leave the view in its pressed state.
        if (action == MotionEvent.ACTION_CANCEL) {
            this.setPressed(false);
            this.refreshDrawableState();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
         width = getWidth();
         height = getHeight();
        drawRadius();
        // setLayoutParams inside autoSetMargin requests another layout. clipPath runs last so the
        // path matches this pass's size.
        autoSetMargin();
        clipPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mClipPath != null && radiusf != null) {
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }

    private void drawRadius() {
        if (radiusf != null && radiusf.length > 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A ColorDrawable's color is forced opaque and its alpha moved onto the
            // GradientDrawable, so translucency survives: 0x80FF0000 becomes opaque red drawn at
            // alpha 0x80. After this, the background is a GradientDrawable, so later calls use
            // backgroundColor until setBackgroundColor installs a ColorDrawable again.
            if (getBackground() instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) getBackground();
                gradientDrawable.setColor(cd.getColor() | 0xFF000000);
                gradientDrawable.setAlpha(cd.getAlpha());
            } else {
                gradientDrawable.setColor(backgroundColor);
            }
            gradientDrawable.setCornerRadii(radiusf);
            setBackground(gradientDrawable);
        }
    }

    /**
     * 自动让head和tail，或者两个view之间自动高度均分
     */
    private void autoSetMargin() {
        if(headTailMode == defHeadTailMode){
            return ;
        }
        // useLength sums the main-axis sizes of the visible children, using the laid-out size when
        // the measured one is 0, and split counts those children. Margins are not part of these
        // sizes, so margins set by an earlier pass are not counted again.
        int useLength = 0;
        int split = 0;
        switch (getOrientation()){
            case LinearLayout.HORIZONTAL:
                for (int i = 0; i < getChildCount(); i++){
                    View v = getChildAt(i);
                    if(v.getVisibility() != View.GONE){
                        split ++;
                        useLength += v.getMeasuredWidth() > 0? v.getMeasuredWidth() : v.getWidth();
                    }
                }
                break;
            case LinearLayout.VERTICAL:
                for (int i = 0; i < getChildCount(); i++){
                    View v = getChildAt(i);
                    if(v.getVisibility() != View.GONE){
                        split ++;
                        useLength += v.getMeasuredHeight() > 0? v.getMeasuredHeight() : v.getHeight();
                    }
                }
                break;
            default:
                return ;
        }

        if(useLength <= 0 || split <= 0){
            return ;
        }

        float totalLength;
        switch (getOrientation()){
            case LinearLayout.HORIZONTAL:
                // The children already fill the full size, padding included, so there is nothing
                // to share out.
                if(useLength >= width){
                    return ;
                }
                totalLength = width - getPaddingLeft() - getPaddingRight();
                break;
            case LinearLayout.VERTICAL:
                if(useLength >= height){
                    return ;
                }
                totalLength = height - getPaddingTop() - getPaddingBottom();
                break;
            default:
                return ;
        }

        if(totalLength <= 0){
            return ;
        }

        switch (headTailMode){
            case MARGIN://head和tail都有，所以view数量要加1
                split ++;
                break;
            case NO_MARGIN://只有两个之间，所以view数量要减1
                split --;
                break;
            default:
                return ;
        }
        // 剩余长度按间隔数均分
        if(split <= 0){
            return ;
        }
        // Example, vertical with height 300, no padding and three visible 60px children. The free
        // 120px gives 30 per gap in mode 2 (four gaps) and 60 in mode 1 (two gaps). The division
        // truncates, so a few pixels may stay unused.
        int itemMargin = (int) ((totalLength - useLength) / split);
        if(itemMargin <= 0){
            return ;
        }
        // This loop covers every child, GONE ones included, and the head is the first child
        // that is not GONE.
        int first = 0;
        // The scan stops at the last child even if it is GONE, so first is always a valid index.
        while (first < getChildCount() - 1 && getChildAt(first).getVisibility() == View.GONE) {
            first++;
        }
        for (int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            // Only main-axis margins are rewritten. Cross-axis margins are copied from the
            // existing params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            switch (getOrientation()){
                case LinearLayout.HORIZONTAL:
                    // In mode 2 the first child gets the gap on both sides and each later child
                    // only after itself (30+child+30+child+30+child+30). In mode 1 the first child
                    // gets none and each later child gets the gap before itself.
                    if(i  == first){
                        if(headTailMode == MARGIN){
                            params.setMargins(itemMargin, params.topMargin, itemMargin, params.bottomMargin);
                        }else{
                            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
                        }
                    }else{
                        if(headTailMode == MARGIN){
                            params.setMargins(0, params.topMargin, itemMargin, params.bottomMargin);
                        }else{
                            params.setMargins(itemMargin, params.topMargin, 0, params.bottomMargin);
                        }
                    }
                    break;
                case LinearLayout.VERTICAL:
                    if(i == first){
                        if(headTailMode == MARGIN){
                            params.setMargins(params.leftMargin, itemMargin, params.rightMargin, itemMargin);
                        }else{
                            params.setMargins(params.leftMargin, 0, params.rightMargin, 0);
                        }
                    }else{
                        if(headTailMode == MARGIN){
                            params.setMargins(params.leftMargin, 0, params.rightMargin, itemMargin);
                        }else{
                            params.setMargins(params.leftMargin, itemMargin, params.rightMargin, 0);
                        }
                    }
                    break;
            }
            child.setLayoutParams(params);
        }
    }

    /**
     * Sets all four corners at once, overriding any per-corner values.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        leftTopRadius = radius;
        rightTopRadius = radius;
        leftBottomRadius = radius;
        rightBottomRadius = radius;
        updateUi();
    }

    /**
     * For a view built without attributes, a corner setter also creates radiusf, and the other
     * corners keep their current values (0 unless set).
     */
    public void setLeftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        updateUi();
    }

    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        updateUi();
    }

    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        updateUi();
    }

    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        updateUi();
    }

    /**
     * Repacks the radii and replaces the background, then invalidates, which rebuilds the clip
     * path and the touch region for the current size.
     */
    private void updateUi(){
        initDate();
        drawRadius();
        invalidate();
    }
}
