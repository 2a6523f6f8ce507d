/*
 * Keeps an image view at a fixed aspect ratio by deriving one side from the other. With scale_type
 * 1 the height follows the width, and with 2 the width follows the height. The ratio comes from
 * scale_radio when positive, and from scale_fix_width and scale_fix_height otherwise. It is
 * applied in onMeasure when the parent gives the driving side an exact size. Each setter re-runs
 * updateSize against the current measured size.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.brinobex.product.R;
import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductUiUtil;

/**
 *
 * imageView按比例缩放控件
 *
 */

public class ScaleImageView extends NiceImageView {
    /**
     * Driven-to-driving ratio; values of 0 or below, including the -1 attribute default, leave the
     * choice to fixWidth and fixHeight.
     */
    private float mScaleRadio;
    private int mScaleType = 0;
    private int fixWidth = 0;
    private int fixHeight = 0;
    /**
     * Values stored in mScaleType; 0 means no scaling.
     */
    private static final int WIDTH = 1;
    private static final int HEIGHT = 2;

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ScaleImageView(Context context) {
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
                    scaleRadio = fixWidth != 0 ? fixHeight * 1.0f / fixWidth : 0;
                } else if (this.mScaleType == HEIGHT) {
                    // For HEIGHT the ratio is width over height: fix 3 by 4 gives 0.75, while
                    // fixHeight 0 gives 0 and leaves the view unscaled.
                    scaleRadio = fixHeight != 0 ? fixWidth * 1.0f / fixHeight : 0;
                }
            }
            if (this.mScaleType == 0 || scaleRadio <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                if (this.mScaleType == WIDTH && widthMode == MeasureSpec.EXACTLY && widthSize != 0) {
                    // Example: an exact width of 400 with ratio 0.75 measures the height as
                    // exactly 300; fractional results are truncated.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (widthSize * scaleRadio), MeasureSpec.EXACTLY));
                } else if (this.mScaleType == HEIGHT && heightMode == MeasureSpec.EXACTLY && heightSize != 0) {
                    // Only an exact, non-zero height drives the width; AT_MOST or UNSPECIFIED
                    // specs go to the parent class unchanged.
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int) (heightSize * scaleRadio), MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } catch (Exception e) {
            // On any exception the unscaled measure still runs, then the error goes to Plog.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Plog.e(e);
        }
    }

    private void updateSize() {
        float scaleRadio = this.mScaleRadio;
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if (scaleRadio <= 0) {
            if (this.mScaleType == WIDTH) {
                scaleRadio = fixWidth != 0 ? fixHeight * 1.0f / fixWidth : 0;
            } else if (this.mScaleType == HEIGHT) {
                scaleRadio = fixHeight != 0 ? fixWidth * 1.0f / fixHeight : 0;
            }
        }

        // Follows the same ratio rules as onMeasure but uses measured sizes. These are 0 before
        // the first measure, so early setter calls resize nothing.
        if (this.mScaleType != 0 && !(scaleRadio <= 0)) {
            if (this.mScaleType == WIDTH && width != 0) {
                height = (int) (width * scaleRadio);
            }

            if (this.mScaleType == HEIGHT && height != 0) {
                width = (int) (height * scaleRadio);
            }

            // ProductUiUtil.setViewWidthHeight is called only when the computed size differs from
            // the measured one.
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
     * Maps the enum onto WIDTH or HEIGHT, then resizes from the current measurement.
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
     * Returns the stored ratio, which may be 0 or -1 while the fix sizes set the ratio actually
     * used.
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
