/*
 * Springs a dragged badge back into place. start snapshots the end point and offset, then runs a
 * 0→1 animator with an overshoot interpolator. Each frame passes the interpolated top-left
 * position to BadgeView.moveBackAnimInterpolator, and the end clears the running flag and calls
 * BadgeView.backTouch. Without setDuration the duration is 0.
 */
package cn.brinobex.product.ui.badge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.animation.OvershootInterpolator;

/**
 * 小圆点松手后弹回原位的动画: 面板左上角从 animEnd + distance 移到 animEnd, 结束后 BadgeView.backTouch()
 */
public class BadgeMoveBackAnim {

    private BadgeView mBadgeView;
    private Point mAnimEnd;
    private Point mDistance;
    private int mDuration = 0;
    private boolean isRunning = false;

    public BadgeMoveBackAnim(BadgeView view, Point animEnd, Point distance) {
        this.mBadgeView = view;
        this.mAnimEnd = animEnd;
        this.mDistance = distance;
    }

    public void setAnimEnd(Point animEnd) {
        this.mAnimEnd = animEnd;
    }

    public void setDistance(Point distance) {
        this.mDistance = distance;
    }

    public void setDuration(int duration) {
        // Negative durations are clamped to 0.
        this.mDuration = duration < 0 ? 0 : duration;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void start() {
        if (isRunning || mBadgeView == null || mAnimEnd == null || mDistance == null) {
            return;
        }
        isRunning = true;
        // Copies, so setAnimEnd or setDistance during a run cannot move the running animation.
        final Point animEnd = new Point(mAnimEnd);
        final Point distance = new Point(mDistance);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDuration);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // back runs 1→0, moving from animEnd+distance to animEnd; e.g. animEnd (100,100)
                // and distance (50,−20) at value 0.5 give (125,90). Overshoot pushes value above
                // 1, so back turns negative and the badge briefly passes animEnd.
                float back = 1f - (float) animation.getAnimatedValue();
                mBadgeView.moveBackAnimInterpolator((int) (animEnd.x + distance.x * back), (int) (animEnd.y + distance.y * back));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isRunning = false;
                mBadgeView.backTouch();
            }
        });
        animator.start();
    }
}
