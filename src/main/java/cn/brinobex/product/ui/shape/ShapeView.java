/*
 * Custom View whose shape and gradient attributes live entirely in a ShapeBean. The bean is built
 * from the XML attributes, or from the context alone when the view is created in code. Every
 * getter and setter forwards to that bean. While the bean is absent, getters return 0 or false and
 * setters do nothing. The view itself pushes the bean's background only at three points: when it
 * is attached to a window, on every layout pass, and when setBackgroundDrawable is called
 * directly.
 */
package cn.brinobex.product.ui.shape;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.brinobex.product.R;

/**
 * Implements ShapeImp, so callers can drive a ShapeView through the same attribute methods the
 * bean offers. The bean also receives this view as its first constructor argument.
 */
public class ShapeView extends View implements ShapeImp{

    /**
     * shape 实体类
     */
    private ShapeBean mShapeBean = null;

    /**
     * Used when the view is built in code: attrs is null, so init takes the branch that builds the
     * bean without styled attributes.
     */
    public ShapeView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Inflation path from XML: attrs carries the values the bean reads against
     * R.styleable.ShapeView.
     */
    public ShapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defStyleAttr is handed only to View; the bean is built from context and attrs without it.
     */
    public ShapeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Applies the background once the view joins a window, so the bean's current values are shown
     * at least from attach time on.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackgroundDrawable();
    }

    /**
     * Runs on every layout pass, including those where changed is false. Values set through the
     * setters since the last pass are therefore applied no later than the next layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setBackgroundDrawable();
    }

    /**
     * Called from each constructor. It resets the field and then always assigns a new bean, so
     * calling it again later replaces the bean and drops values set through the setters.
     */
    @Override
    public void init(Context context, AttributeSet attrs) {
        mShapeBean = null;
        if (attrs != null){
            // The styleable array tells the bean which attribute set to read from attrs.
            mShapeBean = new ShapeBean(this, context, attrs, R.styleable.ShapeView);
        }else {
            mShapeBean = new ShapeBean(this, context);
        }
    }

    /**
     * Public entry to re-apply the background at once, for example after several setters, instead
     * of waiting for the next layout.
     */
    @Override
    public void setBackgroundDrawable(){
        if (mShapeBean != null){
            mShapeBean.setBackgroundDrawable();
        }
    }

    /**
     * Getters fall back to 0 (false for isUseLevel) while no bean exists, so a 0 here does not by
     * itself show that a value was set.
     */
    @Override
    public int getShapeType() {
        if (mShapeBean != null){
            return mShapeBean.getShapeType();
        }
        return 0;
    }

    @Override
    public void setShapeType(int shape) {
        if (mShapeBean != null){
            mShapeBean.setShapeType(shape);
        }
    }

    /**
     * Reads the single radius value; the four per-corner radii below have their own getters and
     * setters.
     */
    @Override
    public int getRadius() {
        if (mShapeBean != null){
            return mShapeBean.getRadius();
        }
        return 0;
    }

    @Override
    public void setRadius(int radius) {
        if (mShapeBean != null){
            mShapeBean.setRadius(radius);
        }
    }

    @Override
    public int getLeftTopRadius() {
        if (mShapeBean != null){
            return mShapeBean.getLeftTopRadius();
        }
        return 0;
    }

    @Override
    public void setLeftTopRadius(int leftTopRadius) {
        if (mShapeBean != null){
            mShapeBean.setLeftTopRadius(leftTopRadius);
        }
    }

    @Override
    public int getRightTopRadius() {
        if (mShapeBean != null){
            return mShapeBean.getRightTopRadius();
        }
        return 0;
    }

    @Override
    public void setRightTopRadius(int rightTopRadius) {
        if (mShapeBean != null){
            mShapeBean.setRightTopRadius(rightTopRadius);
        }
    }

    @Override
    public int getLeftBottomRadius() {
        if (mShapeBean != null){
            return mShapeBean.getLeftBottomRadius();
        }
        return 0;
    }

    @Override
    public void setLeftBottomRadius(int leftBottomRadius) {
        if (mShapeBean != null){
            mShapeBean.setLeftBottomRadius(leftBottomRadius);
        }
    }

    @Override
    public int getRightBottomRadius() {
        if (mShapeBean != null){
            return mShapeBean.getRightBottomRadius();
        }
        return 0;
    }

    @Override
    public void setRightBottomRadius(int rightBottomRadius) {
        if (mShapeBean != null){
            mShapeBean.setRightBottomRadius(rightBottomRadius);
        }
    }

    @Override
    public int getShapeBackgroundColor() {
        if (mShapeBean != null){
            return mShapeBean.getShapeBackgroundColor();
        }
        return 0;
    }

    @Override
    public void setShapeBackgroundColor(int backgroundColor) {
        if (mShapeBean != null){
            mShapeBean.setShapeBackgroundColor(backgroundColor);
        }
    }

    @Override
    public int getStrokeColor() {
        if (mShapeBean != null){
            return mShapeBean.getStrokeColor();
        }
        return 0;
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        if (mShapeBean != null){
            mShapeBean.setStrokeColor(strokeColor);
        }
    }

    @Override
    public int getStrokeWidth() {
        if (mShapeBean != null){
            return mShapeBean.getStrokeWidth();
        }
        return 0;
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        if (mShapeBean != null){
            mShapeBean.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public int getStrokeDashGap() {
        if (mShapeBean != null){
            return mShapeBean.getStrokeDashGap();
        }
        return 0;
    }

    @Override
    public void setStrokeDashGap(int strokeDashGap) {
        if (mShapeBean != null){
            mShapeBean.setStrokeDashGap(strokeDashGap);
        }
    }

    @Override
    public int getStrokeDashWidth() {
        if (mShapeBean != null){
            return mShapeBean.getStrokeDashWidth();
        }
        return 0;
    }

    @Override
    public void setStrokeDashWidth(int strokeDashWidth) {
        if (mShapeBean != null){
            mShapeBean.setStrokeDashWidth(strokeDashWidth);
        }
    }

    @Override
    public int getStartColor() {
        if (mShapeBean != null){
            return mShapeBean.getStartColor();
        }
        return 0;
    }

    @Override
    public void setStartColor(int startColor) {
        if (mShapeBean != null){
            mShapeBean.setStartColor(startColor);
        }
    }

    @Override
    public int getCenterColor() {
        if (mShapeBean != null){
            return mShapeBean.getCenterColor();
        }
        return 0;
    }

    @Override
    public void setCenterColor(int centerColor) {
        if (mShapeBean != null){
            mShapeBean.setCenterColor(centerColor);
        }
    }

    @Override
    public int getEndColor() {
        if (mShapeBean != null){
            return mShapeBean.getEndColor();
        }
        return 0;
    }

    @Override
    public void setEndColor(int endColor) {
        if (mShapeBean != null){
            mShapeBean.setEndColor(endColor);
        }
    }

    @Override
    public boolean isUseLevel() {
        if (mShapeBean != null){
            return mShapeBean.isUseLevel();
        }
        return false;
    }

    @Override
    public void setUseLevel(boolean useLevel) {
        if (mShapeBean != null){
            mShapeBean.setUseLevel(useLevel);
        }
    }

    @Override
    public int getAngle() {
        if (mShapeBean != null){
            return mShapeBean.getAngle();
        }
        return 0;
    }

    @Override
    public void setAngle(int angle) {
        if (mShapeBean != null){
            mShapeBean.setAngle(angle);
        }
    }

    @Override
    public int getGradientType() {
        if (mShapeBean != null){
            return mShapeBean.getGradientType();
        }
        return 0;
    }

    @Override
    public void setGradientType(int gradientType) {
        if (mShapeBean != null){
            mShapeBean.setGradientType(gradientType);
        }
    }

    /**
     * The gradient center coordinates are the only float attributes here; their fallback 0 comes
     * back as 0.0f.
     */
    @Override
    public float getCenterX() {
        if (mShapeBean != null){
            return mShapeBean.getCenterX();
        }
        return 0;
    }

    @Override
    public void setCenterX(float centerX) {
        if (mShapeBean != null){
            mShapeBean.setCenterX(centerX);
        }
    }

    @Override
    public float getCenterY() {
        if (mShapeBean != null){
            return mShapeBean.getCenterY();
        }
        return 0;
    }

    @Override
    public void setCenterY(float centerY) {
        if (mShapeBean != null){
            mShapeBean.setCenterY(centerY);
        }
    }

    @Override
    public int getGradientRadius() {
        if (mShapeBean != null){
            return mShapeBean.getGradientRadius();
        }
        return 0;
    }

    @Override
    public void setGradientRadius(int gradientRadius) {
        if (mShapeBean != null){
            mShapeBean.setGradientRadius(gradientRadius);
        }
    }
}
