package cn.brinobex.product.ui.scrollLayout;

/**
 * ScrollLayout 滚动监听
 */
public interface OnScrollFixListener {

    /**
     * @param maxScroll 头部最多可收起的距离
     * @param y         当前收起的距离 ( 0..maxScroll )
     */
    void scrollTop(int maxScroll, int y);
}
