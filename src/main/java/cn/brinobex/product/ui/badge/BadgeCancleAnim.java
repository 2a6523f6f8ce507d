/*
 * Plays the vanish effect of a dragged badge. start runs a 0→1 ValueAnimator for the badge view's
 * animation duration, and each frame stores the fraction and invalidates the view. draw paints the
 * panel bitmap centred on the release point, growing to twice its size while fading out. When the
 * animator ends, the running flag clears and BadgeView.cancle is called.
 */
package cn.brinobex.product.ui.badge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 小圆点取消动画: 面板图片在松手处放大并淡出, 结束后 BadgeView.cancle()
 */
public class BadgeCancleAnim {

    private Bitmap mPanelBitmap;
    private PointF mStart;
    private BadgeView mBadgeView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mDrawRect = new RectF();
    /**
     * Progress from 0 to 1, written by the update listener and read by draw.
     */
    private float mFraction = 0f;
    private boolean isRunning = false;

    public BadgeCancleAnim(Bitmap panelBitmap, PointF start, BadgeView view) {
        this.mPanelBitmap = panelBitmap;
        this.mStart = start;
        this.mBadgeView = view;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void start() {
        // A second start while a run is in progress is ignored.
        if (isRunning || mBadgeView == null) {
            return;
        }
        isRunning = true;
        // Reset so a restarted run does not draw the previous end state first.
        mFraction = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mBadgeView.getAnimDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                mBadgeView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isRunning = false;
                mBadgeView.cancle();
            }
        });
        animator.start();
    }

    public void draw(Canvas canvas) {
        if (canvas == null || mPanelBitmap == null || mStart == null) {
            return;
        }
        // Example: a 40×20 bitmap at fraction 0.5 gives scale 1.5, so a 60×30 rect centred on
        // mStart, drawn at alpha (int)(255×0.5)=127.
        float scale = 1f + mFraction;
        float halfWidth = mPanelBitmap.getWidth() * scale / 2f;
        float halfHeight = mPanelBitmap.getHeight() * scale / 2f;
        mDrawRect.set(mStart.x - halfWidth, mStart.y - halfHeight, mStart.x + halfWidth, mStart.y + halfHeight);
        mPaint.setAlpha((int) (255 * (1f - mFraction)));
        canvas.drawBitmap(mPanelBitmap, null, mDrawRect, mPaint);
    }
}
