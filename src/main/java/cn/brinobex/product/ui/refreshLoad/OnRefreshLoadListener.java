package cn.brinobex.product.ui.refreshLoad;

/**
 * 刷新与加载更多回调
 */
public interface OnRefreshLoadListener {

    /** 下拉松开后开始刷新 */
    void onRefresh();

    /** 上拉松开后开始加载更多 */
    void onLoadMore();
}
