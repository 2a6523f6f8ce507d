package cn.brinobex.product.ui.refreshLoad;

/**
 * 上拉加载尾布局的各个状态 ( RefreshLoadLayout 调用 )
 */
public interface FootViewImp {

    /** 尾布局出现 ( 初始状态 ) */
    void showLoad();

    /** 拉过了加载距离, 松开即加载 */
    void inLoad();

    /** 没到加载距离就松开 */
    void cancleLoad();

    /** 开始加载 */
    void startLoad();

    /** 加载结束, 尾布局收起 */
    void closeLoad();

    /** 加载成功 */
    void loadSuccess();

    /** 加载失败 */
    void loadError();
}
