/*
 * Stores a view's shape attributes and turns them into a GradientDrawable set as that view's
 * background. The attribute constructor reads each value from XML once, keeping the field defaults
 * for missing ones. The setters only change fields, so setBackgroundDrawable must be called
 * afterwards for a change to show. setBackgroundDrawable picks a gradient or a solid fill, then
 * corner radii, then an optional stroke, and replaces the view's background each time.
 */
package cn.brinobex.product.ui.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.brinobex.product.R;

/**
 * shape 实体类: 保存 ShapeImp 的属性, 生成 GradientDrawable 作为 view 的背景
 * <p>
 * ShapeView / ShapeTextView / ShapeRelativeLayout / ShapeFrameLayout 的 styleable 属性完全相同,
 * 所以都按 R.styleable.ShapeView_* 的下标读取
 */
public class ShapeBean {

    /**
     * Target view; when null, setBackgroundDrawable does nothing.
     */
    private View mView;

    private int shapeType = GradientDrawable.RECTANGLE;
    private int radius = 0;
    private int leftTopRadius = 0;
    private int rightTopRadius = 0;
    private int leftBottomRadius = 0;
    private int rightBottomRadius = 0;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth = 0;
    private int strokeDashGap = 0;
    private int strokeDashWidth = 0;
    private int startColor = Color.TRANSPARENT;
    private int centerColor = Color.TRANSPARENT;
    private int endColor = Color.TRANSPARENT;
    private boolean useLevel = false;
    private int angle = 0;
    private int gradientType = GradientDrawable.LINEAR_GRADIENT;
    /**
     * Gradient centre as fractions of the bounds; 0.5 puts it in the middle.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private int gradientRadius = 0;

    /**
     * Keeps the defaults declared on the fields; context is not used.
     */
    public ShapeBean(View view, Context context) {
        this.mView = view;
    }

    public ShapeBean(View view, Context context, AttributeSet attrs, int[] styleable) {
        this.mView = view;
        // Without attrs or styleable each field keeps its default. The indexes always come from
        // R.styleable.ShapeView_*, whatever array is passed, so the passed styleable must list its
        // attributes in the same order as ShapeView.
        if (attrs != null && styleable != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, styleable);
            shapeType = t.getInt(R.styleable.ShapeView_shape_type, shapeType);
            radius = t.getDimensionPixelSize(R.styleable.ShapeView_radius, radius);
            leftTopRadius = t.getDimensionPixelSize(R.styleable.ShapeView_left_top_radius, leftTopRadius);
            rightTopRadius = t.getDimensionPixelSize(R.styleable.ShapeView_right_top_radius, rightTopRadius);
            leftBottomRadius = t.getDimensionPixelSize(R.styleable.ShapeView_left_bottom_radius, leftBottomRadius);
            rightBottomRadius = t.getDimensionPixelSize(R.styleable.ShapeView_right_bottom_radius, rightBottomRadius);
            backgroundColor = t.getColor(R.styleable.ShapeView_background_color, backgroundColor);
            strokeColor = t.getColor(R.styleable.ShapeView_shape_stroke_color, strokeColor);
            strokeWidth = t.getDimensionPixelSize(R.styleable.ShapeView_shape_stroke_width, strokeWidth);
            strokeDashGap = t.getDimensionPixelSize(R.styleable.ShapeView_shape_stroke_dash_gap, strokeDashGap);
            strokeDashWidth = t.getDimensionPixelSize(R.styleable.ShapeView_shape_stroke_dash_width, strokeDashWidth);
            startColor = t.getColor(R.styleable.ShapeView_start_color, startColor);
            centerColor = t.getColor(R.styleable.ShapeView_center_color, centerColor);
            endColor = t.getColor(R.styleable.ShapeView_end_color, endColor);
            useLevel = t.getBoolean(R.styleable.ShapeView_shape_use_level, useLevel);
            angle = t.getInt(R.styleable.ShapeView_shape_angle, angle);
            gradientType = t.getInt(R.styleable.ShapeView_shape_gradient_type, gradientType);
            centerX = t.getFloat(R.styleable.ShapeView_shape_center_x, centerX);
            centerY = t.getFloat(R.styleable.ShapeView_shape_center_y, centerY);
            gradientRadius = t.getDimensionPixelSize(R.styleable.ShapeView_shape_gradient_radius, gradientRadius);
            // recycle returns the TypedArray to the framework; it must come after the last read.
            t.recycle();
        }
    }

    /**
     * 生成背景: start_color 或 end_color 不透明时画渐变, 否则画 background_color 纯色;
     * 单独设置的圆角 ( > 0 ) 优先, 其余的角用 radius
     */
    public void setBackgroundDrawable() {
        if (mView == null) {
            return;
        }
        // A fresh drawable on each call, so earlier backgrounds are left unchanged.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        // The gradient branch is taken when start or end differs from Color.TRANSPARENT (value 0),
        // and then backgroundColor is ignored. Only the exact value 0 counts as unset, so start
        // 0xFFFF0000 with end left at 0 gives a red-to-transparent gradient.
        if (startColor != Color.TRANSPARENT || endColor != Color.TRANSPARENT) {
            // centerColor joins as a middle stop only when it is not 0; otherwise there are two
            // stops.
            if (centerColor != Color.TRANSPARENT) {
                drawable.setColors(new int[]{startColor, centerColor, endColor});
            } else {
                drawable.setColors(new int[]{startColor, endColor});
            }
            drawable.setGradientType(gradientType);
            // Orientation applies to linear gradients; centre and radius are used by the radial
            // and sweep types.
            drawable.setOrientation(getOrientation(angle));
            drawable.setGradientCenter(centerX, centerY);
            drawable.setGradientRadius(gradientRadius);
            drawable.setUseLevel(useLevel);
        } else {
            drawable.setColor(backgroundColor);
        }
        // Per-corner radii are used as soon as any of the four is above 0, and each corner not
        // above 0 falls back to radius. Example: radius 8 and leftTop 16 give {16,16,8,8,8,8,8,8},
        // x and y pairs in the order top-left, top-right, bottom-right, bottom-left.
        if (leftTopRadius > 0 || rightTopRadius > 0 || rightBottomRadius > 0 || leftBottomRadius > 0) {
            float lt = leftTopRadius > 0 ? leftTopRadius : radius;
            float rt = rightTopRadius > 0 ? rightTopRadius : radius;
            float rb = rightBottomRadius > 0 ? rightBottomRadius : radius;
            float lb = leftBottomRadius > 0 ? leftBottomRadius : radius;
            drawable.setCornerRadii(new float[]{lt, lt, rt, rt, rb, rb, lb, lb});
        } else {
            drawable.setCornerRadius(radius);
        }
        // No stroke when width is 0 or less; a dash width of 0 draws a solid line.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
        }
        // View.setBackground needs API 16 or later.
        mView.setBackground(drawable);
    }

    /**
     * 角度转渐变方向, 与 shape xml 的 android:angle 相同 ( 0 从左到右, 90 从下到上 )
     */
    private static GradientDrawable.Orientation getOrientation(int angle) {
        // Normalises into 0..359, negatives included: -90 becomes 270.
        angle = ((angle % 360) + 360) % 360;
        // Each 45-degree step picks one orientation, rounding down: 100 gives 2 (BOTTOM_TOP), 270
        // gives 6 (TOP_BOTTOM), and 0 to 44 fall to LEFT_RIGHT.
        switch (angle / 45) {
            case 1:
                return GradientDrawable.Orientation.BL_TR;
            case 2:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 3:
                return GradientDrawable.Orientation.BR_TL;
            case 4:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 5:
                return GradientDrawable.Orientation.TR_BL;
            case 6:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 7:
                return GradientDrawable.Orientation.TL_BR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }

    public int getShapeType() {
        return shapeType;
    }

    /**
     * Setters only store the value; call setBackgroundDrawable to apply it.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public void setLeftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
    }

    public int getShapeBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The solid fill, used only when start and end colours are both 0.
     */
    public void setShapeBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeDashGap() {
        return strokeDashGap;
    }

    public void setStrokeDashGap(int strokeDashGap) {
        this.strokeDashGap = strokeDashGap;
    }

    public int getStrokeDashWidth() {
        return strokeDashWidth;
    }

    public void setStrokeDashWidth(int strokeDashWidth) {
        this.strokeDashWidth = strokeDashWidth;
    }

    public int getStartColor() {
        return startColor;
    }

    /**
     * A non-zero start or end colour switches setBackgroundDrawable to a gradient and hides the
     * background colour.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public boolean isUseLevel() {
        return useLevel;
    }

    public void setUseLevel(boolean useLevel) {
        this.useLevel = useLevel;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Any integer is accepted; getOrientation normalises it when the background is built.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getGradientType() {
        return gradientType;
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public int getGradientRadius() {
        return gradientRadius;
    }

    public void setGradientRadius(int gradientRadius) {
        this.gradientRadius = gradientRadius;
    }
}
