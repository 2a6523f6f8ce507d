/*
 * Animates the displayed number from a start value to an end value of int, float or double type.
 * Each public startAnim overload records the values and riseType. The private startAnim then
 * cancels any run, reattaches one shared update listener to one reused ValueAnimator running from
 * 0 to 1 for riseTime milliseconds, and starts it. On each frame the listener maps the animator's
 * fraction to a value and passes it to the matching set*Text method. That method skips repeats and
 * lets an optional OnRiseVarietyListener format the text. Detaching from the window stops the
 * animation.
 */
package cn.brinobex.product.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.brinobex.product.R;

/**
 * 文字显示变化，比如数字变化动画显示
 *
 */

public class RiseNumberTextView extends AppCompatTextView {

    public final static int RISE_INT = 1;
    public final static int RISE_FLOAT = 2;
    public final static int RISE_DOUBLE = 3;
    /**
     * One of RISE_INT, RISE_FLOAT or RISE_DOUBLE; it stays 0 until a startAnim overload runs, and
     * with 0 the frames set no text.
     */
    private int riseType = 0;// 整型 单精度 双精度

    /**
     * Animation length in milliseconds; 800 unless the rise_time attribute or setRiseTime changes
     * it.
     */
    private int riseTime = 800;

    private int startInt = 0;
    private int endInt = 0;
    /**
     * The last* fields hold the last value written, so identical consecutive frames do not rewrite
     * the text.
     */
    private int lastInt = 0;

    private float startFloat = 0;
    private float endFloat = 0;
    private float lastFloat = 0;


    private double startDouble = 0;
    private double endDouble = 0;
    private double lastDouble = 0;


    private ValueAnimator valueAnimator = null;
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = null;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public RiseNumberTextView(Context context) {
        this(context, null);
    }



    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RiseNumberTextView);
            if (a != null) {
                riseTime = a.getInteger(R.styleable.RiseNumberTextView_rise_time, 800);
                a.recycle();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach keeps the animator from updating this view after it leaves the
        // window.
        this.stopAnim();
        super.onDetachedFromWindow();
    }
    private OnRiseVarietyListener mOnRiseVarietyListener = null;
    public void setOnRiseVarietyListener(OnRiseVarietyListener riseVarietyListener) {
        this.mOnRiseVarietyListener = riseVarietyListener;

    }
    public interface OnRiseVarietyListener {
        /**
         * Receives the frame value in all three types, with narrowing casts for the smaller types.
         * A null return falls back to String.valueOf of the animated type.
         */
        String onVariety(int type, int objI, float objF, double objD);
    }

    public void startAnim(int s, int e) {
        this.riseType = RISE_INT;

        this.startInt = s;
        this.endInt = e;
        // Seeding the last value one above both ends puts it outside the animated range, so the
        // first frame value differs and is written: start 0, end 100 gives lastInt 101.
        lastInt = Math.max(startInt, endInt) + 1;
        this.startAnim();
    }

    public void startAnim(float s, float e) {
        this.riseType = RISE_FLOAT;

        this.startFloat = s;
        this.endFloat = e;
        lastFloat = Math.max(startFloat, endFloat) + 1;
        this.startAnim();
    }

    public void startAnim(double s, double e) {
        this.riseType = RISE_DOUBLE;
        this.startDouble = s;
        this.endDouble = e;
        lastDouble = Math.max(startDouble, endDouble) + 1;
        this.startAnim();
    }



    public void setRiseTime(int riseTime) {
        this.riseTime = riseTime;
        if (valueAnimator != null) {
            // Only an existing animator's duration changes here; a new animator takes riseTime
            // when startAnim creates it.
            valueAnimator.setDuration(this.riseTime);
        }
    }

    private void startAnim() {
        this.stopAnim();
        if (mUpdateListener == null) {
            mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedFraction is the interpolated fraction, so values follow the
                    // animator's interpolator rather than elapsed time directly.
                    float percent = animation.getAnimatedFraction();

                    // The end points are written exactly rather than through the formula, so float
                    // rounding cannot show at 0 or 1.
                    if (percent <= 0) {
                        switch (riseType) {
                            case RISE_FLOAT:
                                setFloatText(startFloat);
                                break;
                            case RISE_DOUBLE:
                                setDoubleText(startDouble);
                                break;
                            case RISE_INT:
                                setIntText(startInt);
                                break;
                        }
                    } else if (percent >= 1) {
                        switch (riseType) {
                            case RISE_FLOAT:
                                setFloatText(endFloat);
                                break;
                            case RISE_DOUBLE:
                                setDoubleText(endDouble);
                                break;
                            case RISE_INT:
                                setIntText(endInt);
                                break;
                        }
                    } else {
                        switch (riseType) {
                            case RISE_FLOAT:
                                setFloatText((endFloat - startFloat) * percent + startFloat);
                                break;
                            case RISE_DOUBLE:
                                setDoubleText((endDouble - startDouble) * percent + startDouble);
                                break;
                            case RISE_INT:
                                // The int value is truncated: from 0 to 100 at fraction 0.505 the
                                // product 50.5 shows as 50.
                                setIntText((int)((endInt - startInt) * percent + startInt));
                                break;
                        }
                    }

                }
            };
        }

        if(valueAnimator == null){
            // Created once and reused; its duration is set here and later only through
            // setRiseTime.
            valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(riseTime);
        }
        // stopAnim 会移除监听，每次启动前重新添加
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(mUpdateListener);

        valueAnimator.start();
    }

    private void setIntText(int intValue) {
        // A repeated value returns without calling the listener or setText.
        if(lastInt == intValue) {
            return ;
        }

        lastInt = intValue;
        if(mOnRiseVarietyListener != null) {
            // The same int is passed in all three slots.
            String v = mOnRiseVarietyListener.onVariety(this.riseType, intValue, intValue, intValue);
            if(v != null) {
                setText(v);
                return ;
            }
        }

        setText(String.valueOf(intValue));
    }
    private void setFloatText(float floatV) {
        if(lastFloat == floatV) {
            return;
        }

        lastFloat = floatV;
        if(mOnRiseVarietyListener != null) {
            // The int slot gets the float truncated, so 3.7f arrives as 3.
            String v = mOnRiseVarietyListener.onVariety(this.riseType, (int)floatV, floatV, floatV);
            if(v != null) {
                setText(v);
                return ;
            }
        }

        setText(String.valueOf(floatV));
    }
    private void setDoubleText(double doubleV) {
        if(lastDouble == doubleV){
            return ;
        }

        lastDouble = doubleV;
        if(mOnRiseVarietyListener != null) {
            String v = mOnRiseVarietyListener.onVariety(this.riseType, (int)doubleV, (float) doubleV, doubleV);
            if(v != null) {
                setText(v);
                return ;
            }
        }

        setText(String.valueOf(doubleV));
    }


    private void stopAnim() {
        if (valueAnimator != null) {
            // Listeners are removed even when the animator is idle; startAnim adds its listener
            // back before each start.
            valueAnimator.removeAllUpdateListeners();
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
        }
    }


}
