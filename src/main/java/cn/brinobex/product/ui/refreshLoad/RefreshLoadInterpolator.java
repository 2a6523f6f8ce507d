/*
 * Half-cosine ease-in-out: input 0 gives 0, 0.5 gives 0.5, 1 gives 1.
 */
package cn.brinobex.product.ui.refreshLoad;

import android.animation.TimeInterpolator;

public class RefreshLoadInterpolator implements TimeInterpolator{
    @Override
    public float getInterpolation(float val) {
        //val:0~1
        return (float) (Math.cos((val + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
