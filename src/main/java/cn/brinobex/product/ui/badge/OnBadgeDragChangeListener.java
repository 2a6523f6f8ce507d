package cn.brinobex.product.ui.badge;

/**
 * 小圆点拖拽监听
 */
public interface OnBadgeDragChangeListener {

    /** 拖拽中每次移动 */
    void onDragChanged();
}
