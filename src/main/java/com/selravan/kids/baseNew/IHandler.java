package com.selravan.kids.baseNew;

import android.os.Message;

/**
 * 用handler必然遇见内存泄漏问题，将handler写成静态的，然后采用弱引用，避免泄漏
 * Handler的两种用途：
 * 1.延时执行一段任务
 * 2.在子线程子更新UI时候使用
 *
 */
public interface IHandler {
    /**
     * 实现该方法的时候，最好将这个方法明设置成protected,不允许外部调用，避免恶意操作
     * @param msg
     */
    void handleMessage(Message msg);
}
