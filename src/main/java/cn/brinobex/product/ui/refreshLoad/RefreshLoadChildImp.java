package cn.brinobex.product.ui.refreshLoad;

/**
 * RefreshLoadLayout 中自定义的滚动子控件
 */
public interface RefreshLoadChildImp {

    /** 是否已滚动到顶部 */
    boolean isTop();

    /** 是否已滚动到底部 */
    boolean isBottom();

    /** 纵向滚动 y 像素 */
    void scrollByY(int y);
}
