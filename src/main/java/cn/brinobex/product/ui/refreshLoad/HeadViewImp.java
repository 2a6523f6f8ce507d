package cn.brinobex.product.ui.refreshLoad;

/**
 * 下拉刷新头布局的各个状态 ( RefreshLoadLayout 调用 )
 */
public interface HeadViewImp {

    /** 头布局出现 ( 初始状态 ) */
    void showRefresh();

    /** 拉过了刷新距离, 松开即刷新 */
    void inRefresh();

    /** 没到刷新距离就松开 */
    void cancleRefresh();

    /** 开始刷新 */
    void startRefresh();

    /** 刷新结束, 头布局收起 */
    void closeRefresh();

    /** 刷新成功 */
    void refreshSuccess();

    /** 刷新失败 */
    void refreshError();
}
