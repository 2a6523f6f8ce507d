package com.selravan.kids.baseNew;

public interface ViewDelegate extends LifeCycle {

    /**
     * MvpBaseFragment treats a negative id as the empty layout; BaseActivity passes the value
     * straight to setContentView.
     */
    int getLayoutId();

    /**
     * 服务端访问错误
     * @param eventType 当前页请求的数据的事件id
     * @param code
     */
    void onServerError(int eventType, int code);

    /**
     * 网络连接错误
     * @param eventType 当前页请求的数据的事件id
     */
    void onNetworkError(int eventType);
}
