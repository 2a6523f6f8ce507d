/*
 * Draws a TextView's text in a horizontal color gradient built from start, center and end color
 * attributes. Only the two-argument constructor reads these attributes. The other constructors
 * leave colors null, and onDraw then falls back to normal TextView drawing.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.brinobex.product.R;

import java.util.ArrayList;
import java.util.List;

public class GradientColorTextView extends AppCompatTextView {

    private LinearGradient mLinearGradient;
    private Paint mPaint;
    private int    mViewWidth = 0;

    private Rect   mTextBound = new Rect();

    private int startColor = Color.WHITE;
    private int centerColor = Color.WHITE;
    private int endColor = Color.WHITE;

    private int[] colors;

    public GradientColorTextView(Context context) {
        super(context);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.GradientColorTextView);
        startColor = t.getColor(R.styleable.GradientColorTextView_start_color, Color.WHITE);
        centerColor = t.getColor(R.styleable.GradientColorTextView_center_color, Color.WHITE);
        endColor = t.getColor(R.styleable.GradientColorTextView_end_color, Color.WHITE);
        t.recycle();
        List<Integer> list = new ArrayList<>();
        // White is the default, so a color explicitly set to white counts as absent. For example,
        // start red, center white and end blue gives a gradient from red to blue.
        if(startColor != Color.WHITE){
            list.add(startColor);
        }

        if(centerColor != Color.WHITE){
            list.add(centerColor);
        }

        if(endColor != Color.WHITE){
            list.add(endColor);
        }

        // LinearGradient needs at least two colors, so a lone color is repeated, which gives a
        // flat fill.
        if(list.size() == 1){
            list.add(list.get(0));
        }

        if(list.size() > 0){
            colors = new int[list.size()];
            for (int i = 0; i < list.size(); i++){
                colors[i] = list.get(i);
            }
        }
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without colors the superclass draws the text as usual.
        if(colors == null || colors.length <= 0){
            super.onDraw(canvas);
            return ;
        }
        mViewWidth = getMeasuredWidth();
        mPaint = getPaint();
        String mTipText = getText().toString();

        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);

        // The gradient spans the measured width with evenly spaced stops, and the shader stays set
        // on the paint after drawing.
        mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0, colors, null, Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);
        // Only the plain string is drawn, centered with integer math from its text bounds.
        // super.onDraw is not called on this path, so the view's gravity and padding do not affect
        // the text position.
        canvas.drawText(mTipText, getMeasuredWidth() / 2 - mTextBound.width() / 2, getMeasuredHeight() / 2
                + mTextBound.height() / 2, mPaint);
    }
}
