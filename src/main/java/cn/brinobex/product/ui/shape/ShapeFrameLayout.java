/*
 * A FrameLayout whose background shape is described by a single ShapeBean: the shape type,
 * per-corner radii, fill and stroke colors, dash pattern and gradient settings. Every constructor
 * builds that bean through init, reading XML attributes when they are given. Each ShapeImp getter
 * and setter forwards to the bean, so the wrapper keeps no shape values of its own. The bean's
 * setBackgroundDrawable runs after the view is attached and again after every layout pass. Setter
 * changes therefore reach the screen at the next layout or attach, or when setBackgroundDrawable
 * is called directly.
 */
package cn.brinobex.product.ui.shape;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.brinobex.product.R;

/**
 * Implements ShapeImp purely by delegation: all state and drawing logic live in mShapeBean, and
 * this class only guards against a missing bean.
 */
public class ShapeFrameLayout extends FrameLayout implements ShapeImp {

    /**
     * Created by init in every constructor. If it is still null, getters return 0 or false and
     * setters do nothing.
     */
    private ShapeBean mShapeBean = null;

    /**
     * Used when the view is created from code; with no attributes, init falls back to the
     * two-argument ShapeBean constructor and its defaults.
     */
    public ShapeFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Used when inflating from XML; init reads the shape attributes through the
     * R.styleable.ShapeFrameLayout attribute set.
     */
    public ShapeFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defStyleAttr reaches FrameLayout only; init is given just attrs, so the bean reads shape
     * attributes from attrs alone.
     */
    public ShapeFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first so FrameLayout's own attach work is done before the background is
        // applied to a view that now has a window.
        super.onAttachedToWindow();
        setBackgroundDrawable();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are positioned by FrameLayout first; the background is then rebuilt on every
        // pass, even when changed is false.
        super.onLayout(changed, left, top, right, bottom);
        setBackgroundDrawable();
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // Resetting to null and building a fresh bean means a second call to init discards every
        // value set through the setters since construction.
        mShapeBean = null;
        // A non-null attrs selects the XML-reading ShapeBean constructor; null selects the default
        // one, as in the code-only constructor.
        if (attrs != null) {
            mShapeBean = new ShapeBean(this, context, attrs, R.styleable.ShapeFrameLayout);
        } else {
            mShapeBean = new ShapeBean(this, context);
        }
    }

    @Override
    public void setBackgroundDrawable() {
        // Does nothing while no bean exists, so an early call from a layout or attach callback
        // cannot fail.
        if (mShapeBean != null) {
            mShapeBean.setBackgroundDrawable();
        }
    }

    @Override
    public int getShapeType() {
        // Every getter below follows this pattern: the bean's value when present, otherwise a zero
        // default.
        if (mShapeBean != null) {
            return mShapeBean.getShapeType();
        }
        // 0 is returned for a missing bean, so callers cannot tell it apart from a real value of
        // 0.
        return 0;
    }

    @Override
    public void setShapeType(int shapeType) {
        // Setters only store the value in the bean. The background is not rebuilt here; that
        // happens in onLayout, onAttachedToWindow or an explicit setBackgroundDrawable call.
        if (mShapeBean != null) {
            mShapeBean.setShapeType(shapeType);
        }
    }

    @Override
    public int getRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getRadius();
        }
        return 0;
    }

    @Override
    public void setRadius(int radius) {
        if (mShapeBean != null) {
            mShapeBean.setRadius(radius);
        }
    }

    @Override
    public int getLeftTopRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getLeftTopRadius();
        }
        return 0;
    }

    @Override
    public void setLeftTopRadius(int radius) {
        if (mShapeBean != null) {
            mShapeBean.setLeftTopRadius(radius);
        }
    }

    @Override
    public int getRightTopRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getRightTopRadius();
        }
        return 0;
    }

    @Override
    public void setRightTopRadius(int radius) {
        if (mShapeBean != null) {
            mShapeBean.setRightTopRadius(radius);
        }


    }

    @Override
    public int getLeftBottomRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getLeftBottomRadius();
        }
        return 0;
    }

    @Override
    public void setLeftBottomRadius(int radius) {
        if (mShapeBean != null) {
            mShapeBean.setLeftBottomRadius(radius);
        }
    }

    @Override
    public int getRightBottomRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getRightBottomRadius();
        }
        return 0;
    }

    @Override
    public void setRightBottomRadius(int radius) {
        if (mShapeBean != null) {
            mShapeBean.setRightBottomRadius(radius);
        }


    }

    @Override
    public int getShapeBackgroundColor() {
        if (mShapeBean != null) {
            return mShapeBean.getShapeBackgroundColor();
        }
        return 0;
    }

    @Override
    public void setShapeBackgroundColor(int color) {
        if (mShapeBean != null) {
            mShapeBean.setShapeBackgroundColor(color);
        }
    }

    @Override
    public int getStrokeColor() {
        if (mShapeBean != null) {
            return mShapeBean.getStrokeColor();
        }
        return 0;
    }

    @Override
    public void setStrokeColor(int color) {
        if (mShapeBean != null) {
            mShapeBean.setStrokeColor(color);
        }
    }

    @Override
    public int getStrokeWidth() {
        if (mShapeBean != null) {
            return mShapeBean.getStrokeWidth();
        }
        return 0;
    }

    @Override
    public void setStrokeWidth(int width) {
        if (mShapeBean != null) {
            mShapeBean.setStrokeWidth(width);
        }
    }

    @Override
    public int getStrokeDashGap() {
        if (mShapeBean != null) {
            return mShapeBean.getStrokeDashGap();
        }
        return 0;
    }

    @Override
    public void setStrokeDashGap(int gap) {
        if (mShapeBean != null) {
            mShapeBean.setStrokeDashGap(gap);
        }
    }

    @Override
    public int getStrokeDashWidth() {
        if (mShapeBean != null) {
            return mShapeBean.getStrokeDashWidth();
        }
        return 0;
    }

    @Override
    public void setStrokeDashWidth(int width) {
        if (mShapeBean != null) {
            mShapeBean.setStrokeDashWidth(width);
        }
    }

    @Override
    public int getStartColor() {
        if (mShapeBean != null) {
            return mShapeBean.getStartColor();
        }
        return 0;
    }

    @Override
    public void setStartColor(int color) {
        if (mShapeBean != null) {
            mShapeBean.setStartColor(color);
        }
    }

    @Override
    public int getCenterColor() {
        if (mShapeBean != null) {
            return mShapeBean.getCenterColor();
        }
        return 0;
    }

    @Override
    public void setCenterColor(int color) {
        if (mShapeBean != null) {
            mShapeBean.setCenterColor(color);
        }
    }

    @Override
    public int getEndColor() {
        if (mShapeBean != null) {
            return mShapeBean.getEndColor();
        }
        return 0;
    }

    @Override
    public void setEndColor(int color) {
        if (mShapeBean != null) {
            mShapeBean.setEndColor(color);
        }
    }

    @Override
    public boolean isUseLevel() {
        if (mShapeBean != null) {
            return mShapeBean.isUseLevel();
        }
        // Boolean default for a missing bean, matching the zero defaults of the int getters.
        return false;
    }

    @Override
    public void setUseLevel(boolean useLevel) {
        if (mShapeBean != null) {
            mShapeBean.setUseLevel(useLevel);
        }
    }

    @Override
    public int getAngle() {
        if (mShapeBean != null) {
            return mShapeBean.getAngle();
        }
        return 0;
    }

    @Override
    public void setAngle(int angle) {
        if (mShapeBean != null) {
            mShapeBean.setAngle(angle);
        }
    }

    @Override
    public int getGradientType() {
        if (mShapeBean != null) {
            return mShapeBean.getGradientType();
        }
        return 0;
    }

    @Override
    public void setGradientType(int gradientType) {
        if (mShapeBean != null) {
            mShapeBean.setGradientType(gradientType);
        }
    }

    @Override
    public float getCenterX() {
        if (mShapeBean != null) {
            return mShapeBean.getCenterX();
        }
        // The int literal 0 widens to 0.0f for this float getter; getCenterY works the same way.
        return 0;
    }

    @Override
    public void setCenterX(float centerX) {
        if (mShapeBean != null) {
            mShapeBean.setCenterX(centerX);
        }
    }

    @Override
    public float getCenterY() {
        if (mShapeBean != null) {
            return mShapeBean.getCenterY();
        }
        return 0;

    }

    @Override
    public void setCenterY(float centerY) {
        if (mShapeBean != null) {
            mShapeBean.setCenterY(centerY);
        }
    }

    @Override
    public int getGradientRadius() {
        if (mShapeBean != null) {
            return mShapeBean.getGradientRadius();
        }
        return 0;
    }

    /**
     * Last delegated property, forwarded like the others; gradient values take effect only when
     * the bean next builds the background.
     */
    @Override
    public void setGradientRadius(int gradientRadius) {
        if (mShapeBean != null) {
            mShapeBean.setGradientRadius(gradientRadius);
        }
    }


}
