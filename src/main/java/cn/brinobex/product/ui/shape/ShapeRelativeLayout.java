/*
 * Gives an AppCompat-free RelativeLayout a shape background held in a ShapeBean. Each constructor
 * calls init, which builds the bean either from XML attributes read against the
 * ShapeRelativeLayout styleable or from the context alone when there are no attributes. Every
 * ShapeImp getter and setter forwards to that bean. The view asks the bean to reapply its
 * background each time it is attached to a window and after every layout pass. The bean is the
 * only state, and this view owns it.
 */
package cn.brinobex.product.ui.shape;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.brinobex.product.R;

public class ShapeRelativeLayout extends RelativeLayout implements ShapeImp {

  /**
   * The explicit null initializer runs after the superclass constructor returns and before init,
   * so any accessor reached before init falls back to 0, 0f or false instead of failing.
   */
  private ShapeBean mShapeBean = null;

  /**
   * Code-only construction: attrs is null here, so init takes the two-argument ShapeBean path.
   */
  public ShapeRelativeLayout(Context context) {
    super(context);
    init(context, null);
  }

  public ShapeRelativeLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * defStyleAttr reaches only the superclass; the bean is built from attrs and the styleable array
   * without it.
   */
  public ShapeRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * Reapplies the background once a window exists, so properties set between construction and
   * attachment are picked up.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setBackgroundDrawable();
  }

  /**
   * super runs first so children are placed before the background is reapplied; this happens on
   * every pass, not only when changed is true.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    setBackgroundDrawable();
  }

  /**
   * Clears and then rebuilds the bean, so calling init again discards every earlier shape setting.
   * For example, inflating from XML passes non-null attrs and reads
   * R.styleable.ShapeRelativeLayout, while new ShapeRelativeLayout(context) passes null and uses
   * ShapeBean(this, context).
   */
  @Override public void init(Context context, AttributeSet attrs) {
    this.mShapeBean = null;
    if (attrs != null) {
      this.mShapeBean = new ShapeBean(this, context, attrs, R.styleable.ShapeRelativeLayout);
    } else {
      this.mShapeBean = new ShapeBean(this, context);
    }
  }

  /**
   * This no-argument ShapeImp method differs in signature from
   * View.setBackgroundDrawable(Drawable). It is the call made by the attach and layout hooks.
   */
  @Override public void setBackgroundDrawable() {
    if (this.mShapeBean != null) {
      this.mShapeBean.setBackgroundDrawable();
    }
  }

  /**
   * A result of 0 can mean either a stored zero or a bean that does not exist yet; callers cannot
   * tell the two apart.
   */
  @Override public int getShapeType() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getShapeType();
    }
    return 0;
  }

  /**
   * Setters only hand the value to the bean. This class reapplies the background itself only from
   * onAttachedToWindow and onLayout, so a caller may need setBackgroundDrawable or requestLayout
   * to see a change.
   */
  @Override public void setShapeType(int shapeType) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setShapeType(shapeType);
    }
  }

  /**
   * The single radius and the four per-corner radii are stored separately; how they combine is
   * left to the bean.
   */
  @Override public int getRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getRadius();
    }
    return 0;
  }

  @Override public void setRadius(int radius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setRadius(radius);
    }
  }

  @Override public int getLeftTopRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getLeftTopRadius();
    }
    return 0;
  }

  @Override public void setLeftTopRadius(int leftTopRadius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setLeftTopRadius(leftTopRadius);
    }
  }

  @Override public int getRightTopRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getRightTopRadius();
    }
    return 0;
  }

  @Override public void setRightTopRadius(int rightTopRadius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setRightTopRadius(rightTopRadius);
    }
  }

  @Override public int getLeftBottomRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getLeftBottomRadius();
    }
    return 0;
  }

  @Override public void setLeftBottomRadius(int leftBottomRadius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setLeftBottomRadius(leftBottomRadius);
    }
  }

  @Override public int getRightBottomRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getRightBottomRadius();
    }
    return 0;
  }

  @Override public void setRightBottomRadius(int rightBottomRadius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setRightBottomRadius(rightBottomRadius);
    }
  }

  @Override public int getShapeBackgroundColor() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getShapeBackgroundColor();
    }
    return 0;
  }

  @Override public void setShapeBackgroundColor(int shapeBackgroundColor) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setShapeBackgroundColor(shapeBackgroundColor);
    }
  }

  @Override public int getStrokeColor() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getStrokeColor();
    }
    return 0;
  }

  @Override public void setStrokeColor(int strokeColor) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setStrokeColor(strokeColor);
    }
  }

  @Override public int getStrokeWidth() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getStrokeWidth();
    }
    return 0;
  }

  @Override public void setStrokeWidth(int strokeWidth) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setStrokeWidth(strokeWidth);
    }
  }

  @Override public int getStrokeDashGap() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getStrokeDashGap();
    }
    return 0;
  }

  @Override public void setStrokeDashGap(int strokeDashGap) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setStrokeDashGap(strokeDashGap);
    }
  }

  @Override public int getStrokeDashWidth() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getStrokeDashWidth();
    }
    return 0;
  }

  @Override public void setStrokeDashWidth(int strokeDashWidth) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setStrokeDashWidth(strokeDashWidth);
    }
  }

  @Override public int getStartColor() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getStartColor();
    }
    return 0;
  }

  @Override public void setStartColor(int startColor) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setStartColor(startColor);
    }
  }

  @Override public int getCenterColor() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getCenterColor();
    }
    return 0;
  }

  @Override public void setCenterColor(int centerColor) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setCenterColor(centerColor);
    }
  }

  @Override public int getEndColor() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getEndColor();
    }
    return 0;
  }

  @Override public void setEndColor(int endColor) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setEndColor(endColor);
    }
  }

  /**
   * The boolean fallback is false rather than 0 when the bean is absent.
   */
  @Override public boolean isUseLevel() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.isUseLevel();
    }
    return false;
  }

  @Override public void setUseLevel(boolean useLevel) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setUseLevel(useLevel);
    }
  }

  @Override public int getAngle() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getAngle();
    }
    return 0;
  }

  @Override public void setAngle(int angle) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setAngle(angle);
    }
  }

  @Override public int getGradientType() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getGradientType();
    }
    return 0;
  }

  @Override public void setGradientType(int gradientType) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setGradientType(gradientType);
    }
  }

  /**
   * The int literal 0 is widened to 0f for the float return type.
   */
  @Override public float getCenterX() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getCenterX();
    }
    return 0;
  }

  @Override public void setCenterX(float centerX) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setCenterX(centerX);
    }
  }

  @Override public float getCenterY() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getCenterY();
    }
    return 0;
  }

  @Override public void setCenterY(float centerY) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setCenterY(centerY);
    }
  }

  /**
   * Like every property above, the gradient radius is forwarded unchanged, with no range or sign
   * check in this class.
   */
  @Override public int getGradientRadius() {
    if (this.mShapeBean != null) {
      return this.mShapeBean.getGradientRadius();
    }
    return 0;
  }

  @Override public void setGradientRadius(int gradientRadius) {
    if (this.mShapeBean != null) {
      this.mShapeBean.setGradientRadius(gradientRadius);
    }
  }
}
