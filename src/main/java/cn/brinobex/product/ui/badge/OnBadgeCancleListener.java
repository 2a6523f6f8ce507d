package cn.brinobex.product.ui.badge;

/**
 * 小圆点取消监听
 */
public interface OnBadgeCancleListener {

    /** 小圆点被拖走取消后 */
    void onCancle();
}
