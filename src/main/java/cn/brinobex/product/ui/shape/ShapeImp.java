/*
 * Contract for views whose background is built from shape attributes: init reads XML attributes,
 * each getter and setter pair exposes one value, and setBackgroundDrawable rebuilds the background
 * from the current values. ShapeBean holds the same set of fields and can back an implementation.
 */
package cn.brinobex.product.ui.shape;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 用属性生成背景 ( GradientDrawable ) 的控件; 数值都是 px, 颜色是 ARGB
 */
public interface ShapeImp {

    /** 读取 XML 属性 ( attrs 可为 null ) */
    void init(Context context, AttributeSet attrs);

    /** 按当前属性生成并设置背景 */
    void setBackgroundDrawable();

    /** GradientDrawable.RECTANGLE / OVAL / LINE / RING */
    int getShapeType();

    /**
     * In ShapeBean each setter only stores the value; the background changes at the next
     * setBackgroundDrawable.
     */
    void setShapeType(int shapeType);

    int getRadius();

    /**
     * In ShapeBean, radius fills each corner whose own radius is 0 or less.
     */
    void setRadius(int radius);

    int getLeftTopRadius();

    void setLeftTopRadius(int leftTopRadius);

    int getRightTopRadius();

    void setRightTopRadius(int rightTopRadius);

    int getLeftBottomRadius();

    void setLeftBottomRadius(int leftBottomRadius);

    int getRightBottomRadius();

    void setRightBottomRadius(int rightBottomRadius);

    int getShapeBackgroundColor();

    void setShapeBackgroundColor(int shapeBackgroundColor);

    int getStrokeColor();

    void setStrokeColor(int strokeColor);

    int getStrokeWidth();

    void setStrokeWidth(int strokeWidth);

    int getStrokeDashGap();

    void setStrokeDashGap(int strokeDashGap);

    int getStrokeDashWidth();

    void setStrokeDashWidth(int strokeDashWidth);

    int getStartColor();

    void setStartColor(int startColor);

    int getCenterColor();

    void setCenterColor(int centerColor);

    int getEndColor();

    void setEndColor(int endColor);

    boolean isUseLevel();

    void setUseLevel(boolean useLevel);

    /** 渐变角度, 45 的倍数 */
    int getAngle();

    /**
     * ShapeBean maps the angle to one of eight orientations in 45-degree steps, rounding down.
     */
    void setAngle(int angle);

    /** GradientDrawable.LINEAR_GRADIENT / RADIAL_GRADIENT / SWEEP_GRADIENT */
    int getGradientType();

    void setGradientType(int gradientType);

    /** 渐变中心 ( 0..1 ) */
    float getCenterX();

    void setCenterX(float centerX);

    float getCenterY();

    void setCenterY(float centerY);

    int getGradientRadius();

    void setGradientRadius(int gradientRadius);
}
