package cn.brinobex.product.base;

import cn.brinobex.product.eventBus.MainThread;

/**
 * 零壹标准 ( Activity / Fragment / Server 共用 ): EventBus 标签与事件回调
 */
public interface Product {

    /**
     * 添加 tag 标签, RunMode.TAG 的事件按标签投递
     */
    boolean addTag(String tag);

    /**
     * 移除 tag 标签
     */
    boolean removeTag(String tag);

    /**
     * 清除所有 tag 标签
     */
    void cleanTag();

    /**
     * 按 RunMode 选中后在主线程收到的事件
     */
    void onEventBus(MainThread mainThread);
}
