/*
 * Sizes a FrameLayout so one side follows the other by a fixed ratio. scale_type 1 drives height
 * from width, and 2 drives width from height. The ratio is scale_radio when positive, otherwise
 * one derived from scale_fix_width and scale_fix_height. onMeasure applies it when the parent
 * fixes the driving side, and the setters call updateSize to push a new size from the last
 * measured one. Attributes are read from the ScaleImageView styleable, so both widgets take the
 * same XML names.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.brinobex.product.R;
import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductUiUtil;

/**
 *
 * 按比例缩放的FrameLayout
 *
 */

public class ScaleFrameLayout extends FrameLayout {
    /**
     * Ratio of driven side to driving side. It is -1 when attributes exist but omit it and 0
     * without attributes; either way the fix values decide.
     */
    private float mScaleRadio;
    private int mScaleType = 0;
    /**
     * Read as plain integers; only their ratio is used.
     */
    private int fixWidth = 0;
    private int fixHeight = 0;
    private static final int WIDTH = 1;
    private static final int HEIGHT = 2;

    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ScaleFrameLayout(Context context) {
        this(context, null);
    }


    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
            if (a != null) {
                this.mScaleRadio = a.getFloat(R.styleable.ScaleImageView_scale_radio, -1f);
                this.mScaleType = a.getInt(R.styleable.ScaleImageView_scale_type, 0);
                this.fixWidth = a.getInt(R.styleable.ScaleImageView_scale_fix_width, 0);
                this.fixHeight = a.getInt(R.styleable.ScaleImageView_scale_fix_height, 0);

                a.recycle();
            }

        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            float scaleRadio = this.mScaleRadio;
            if (scaleRadio <= 0) {
                if (this.mScaleType == WIDTH) {
                    // For WIDTH the ratio is height over width: fix 16 by 9 gives 0.5625. A zero
                    // denominator yields 0, which turns scaling off.
                    scaleRadio = fixWidth != 0 ? fixHeight * 1.0f / fixWidth : 0;
                } else if (this.mScaleType == HEIGHT) {
                    scaleRadio = fixHeight != 0 ? fixWidth * 1.0f / fixHeight : 0;
                }
            }
            // Type 0 or a ratio of 0 or below falls back to normal measuring.
            if (this.mScaleType == 0 || scaleRadio <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // The driven side is forced to EXACTLY and truncated: an exact width of 1080 at
                // 0.5625 gives height 607. A driving side that is not exact, or is zero, is
                // measured normally.
                if (this.mScaleType == WIDTH && widthMode == MeasureSpec.EXACTLY && widthSize != 0) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (widthSize * scaleRadio), MeasureSpec.EXACTLY));
                } else if (this.mScaleType == HEIGHT && heightMode == MeasureSpec.EXACTLY && heightSize != 0) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int) (heightSize * scaleRadio), MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } catch (Exception e) {
            // Any exception during scaled measuring falls back to the plain measure and is logged,
            // so measuring still completes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Plog.e(e);
        }
    }

    private void updateSize() {
        float scaleRadio = this.mScaleRadio;
        // Works from the last measured size, so before the first measure both sides are 0 and
        // nothing is applied.
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if (scaleRadio <= 0) {
            if (this.mScaleType == WIDTH) {
                scaleRadio = fixWidth != 0 ? fixHeight * 1.0f / fixWidth : 0;
            } else if (this.mScaleType == HEIGHT) {
                scaleRadio = fixHeight != 0 ? fixWidth * 1.0f / fixHeight : 0;
            }
        }

        if (this.mScaleType != 0 && !(scaleRadio <= 0)) {
            if (this.mScaleType == WIDTH && width != 0) {
                height = (int) (width * scaleRadio);
            }

            if (this.mScaleType == HEIGHT && height != 0) {
                width = (int) (height * scaleRadio);
            }

            // The size goes through ProductUiUtil.setViewWidthHeight only when a side actually
            // changes.
            if (width != this.getMeasuredWidth() || height != this.getMeasuredHeight()) {
                ProductUiUtil.setViewWidthHeight(this, width, height);
            }

        }
    }


    public static enum ImageScaleType {
        WIDTH,
        HEIGHT;

        private ImageScaleType() {
        }
    }

    /**
     * Takes ScaleImageView's enum and maps it onto the int type constants before resizing.
     */
    public void setScaleRadioType(ScaleImageView.ImageScaleType type) {
        switch (type) {
            case WIDTH:
                this.mScaleType = WIDTH;
                break;
            case HEIGHT:
                this.mScaleType = HEIGHT;
                break;
        }

        this.updateSize();
    }

    public void setScaleRadio(float radio) {
        this.mScaleRadio = radio;
        this.updateSize();
    }

    public void setFixWidth(int width) {
        this.fixWidth = width;
        this.updateSize();
    }

    public void setFixHeight(int height) {
        this.fixHeight = height;
        this.updateSize();
    }

    public void setFixWidthHeight(int width, int height) {
        this.fixWidth = width;
        this.fixHeight = height;
        this.updateSize();
    }

    public int getScaleRadioType() {
        return this.mScaleType;
    }

    /**
     * Returns the stored value, not the ratio derived from the fix sizes.
     */
    public float getScaleRadio() {
        return this.mScaleRadio;
    }

    public int getFixWidth() {
        return this.fixWidth;
    }

    public int getFixHeight() {
        return this.fixHeight;
    }
}
