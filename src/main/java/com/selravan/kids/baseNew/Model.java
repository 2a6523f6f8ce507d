package com.selravan.kids.baseNew;

/**
 * 定义所有Model层事件都必须实现的生命周期 也可以用于方便模块间的通信
 */
public interface Model extends LifeCycle {
}
