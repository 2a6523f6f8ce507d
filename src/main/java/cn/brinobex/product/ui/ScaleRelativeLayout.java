/*
 * Makes a RelativeLayout keep an aspect ratio: in width mode the height follows the width, in
 * height mode the width follows the height. Settings are read from the ScaleImageView attributes
 * in init or from the setters. onMeasure turns them into an exact spec for the derived side, and
 * each setter calls updateSize to resize the measured view right away. Without a positive ratio,
 * fixWidth and fixHeight supply it. Mode 0 or an unusable ratio keeps default measuring.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.brinobex.product.R;
import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductUiUtil;

/**
 * 按宽高比缩放显示的RelativeLayout（可以是fix宽以修改高度,也可以是fix高以修改宽度）
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private static final int WIDTH = 1;
    private static final int HEIGHT = 2;

    //按宽或者按高缩放类型
    private int mScaleType = 0;
    //缩放比例
    private float mScaleRadio;
    //固定宽度
    private int fixWidth = 0;
    //固定高度
    private int fixHeight = 0;

    //按宽或者按高缩放类型enum
    public enum ImageScaleType {
        WIDTH, HEIGHT
    }

    public ScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
            if (array != null) {
                // -1 means no explicit ratio, so the fixed sizes decide it; mode 0, the default,
                // disables scaling.
                mScaleRadio = array.getFloat(R.styleable.ScaleImageView_scale_radio, -1);
                mScaleType = array.getInt(R.styleable.ScaleImageView_scale_type, 0);
                fixWidth = array.getInt(R.styleable.ScaleImageView_scale_fix_width, 0);
                fixHeight = array.getInt(R.styleable.ScaleImageView_scale_fix_height, 0);
                array.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            float scale_Radio = mScaleRadio;
            // An explicit positive ratio is used as is; otherwise height mode with fixWidth 3 and
            // fixHeight 4 gives 3 / 4 = 0.75 as width per unit of height.
            if (scale_Radio <= 0) {
                if (mScaleType == WIDTH) {
                    scale_Radio = fixHeight * 1.0f / fixWidth;
                } else if (mScaleType == HEIGHT) {
                    scale_Radio = fixWidth * 1.0f / fixHeight;
                }
            }
            // A zero fixed size makes the float division Infinity, or NaN when both are 0; these,
            // ratios of 0 or less, and mode 0 all measure normally.
            if (mScaleType == 0 || !(scale_Radio > 0) || Float.isInfinite(scale_Radio)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // The height is derived only from an exact, non-zero width: width 1080 with ratio 0.5
            // becomes an EXACTLY 540 height spec; other width modes take the else branch.
            if (mScaleType == WIDTH && widthMode == MeasureSpec.EXACTLY && widthSize != 0) {
                int layout_height = (int) (widthSize * scale_Radio);
                super.onMeasure(widthMeasureSpec , MeasureSpec.makeMeasureSpec(layout_height, MeasureSpec.EXACTLY));
            } else if (mScaleType == HEIGHT && heightMode == MeasureSpec.EXACTLY && heightSize != 0) {
                // The mirror case: height 200 with ratio 0.75 gives an EXACTLY 150 width spec.
                int layout_width = (int) (heightSize * scale_Radio);
                super.onMeasure(MeasureSpec.makeMeasureSpec(layout_width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {
            // Any exception falls back to the default measure and is passed to Plog.e.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Plog.e(e);
        }
    }

    /**
     * 更新尺寸
     */
    private void updateSize() {
        // Recomputes from the current measured size after a setter; while the view is unmeasured
        // both sizes are 0, so onMeasure applies the settings later.
        float scale_Radio = mScaleRadio;

        int layout_width = getMeasuredWidth();
        int layout_height = getMeasuredHeight();

        if (scale_Radio <= 0) {
            if (mScaleType == WIDTH) {
                scale_Radio = fixHeight * 1.0f / fixWidth;
            } else if (mScaleType == HEIGHT) {
                scale_Radio = fixWidth * 1.0f / fixHeight;
            }
        }

        if (mScaleType == 0 || !(scale_Radio > 0) || Float.isInfinite(scale_Radio)) {
            return;
        }

        // Only the dependent side changes and is truncated to int; the measure mode that onMeasure
        // checks is ignored here.
        if (mScaleType == WIDTH && layout_width != 0) {
            layout_height = (int) (layout_width * scale_Radio);
        }

        if (mScaleType == HEIGHT && layout_height != 0) {
            layout_width = (int) (layout_height * scale_Radio);
        }

        if (layout_width != getMeasuredWidth() || layout_height != getMeasuredHeight()) {
            ProductUiUtil.setViewWidthHeight(this, layout_width, layout_height);
        }
    }

    /**
     * 设置缩放方式
     *
     * @param imageScaleType
     */
    public void setScaleRadioType(ScaleImageView.ImageScaleType imageScaleType) {
        switch (imageScaleType) {
            case WIDTH:
                mScaleType = WIDTH;
                break;
            case HEIGHT:
                mScaleType = HEIGHT;
                break;
        }
        updateSize();
    }

    /**
     * 设置缩放比例
     *
     * @param mScaleRadio
     */
    public void setScaleRadio(float mScaleRadio) {
        this.mScaleRadio = mScaleRadio;
        updateSize();
    }

    /**
     * 设置固定宽度
     *
     * @param fixWidth
     */
    public void setFixWidth(int fixWidth) {
        this.fixWidth = fixWidth;
        updateSize();
    }

    /**
     * 设置固定高度
     *
     * @param fixHeight
     */
    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
        updateSize();
    }

    /**
     * 设置固定宽高
     *
     * @param fixWidth
     * @param fixHeight
     */
    public void setFixWidthHeight(int fixWidth, int fixHeight) {
        // Setting both before updateSize keeps the ratio from being computed from a half-updated
        // pair.
        this.fixWidth = fixWidth;
        this.fixHeight = fixHeight;
        updateSize();
    }

    public int getScaleRadioType() {
        return mScaleType;
    }

    /**
     * Can return -1 or 0 when the working ratio is derived from the fixed sizes.
     */
    public float getScaleRadio() {
        return mScaleRadio;
    }

    public int getFixWidth() {
        return fixWidth;
    }

    public int getFixHeight() {
        return fixHeight;
    }
}
