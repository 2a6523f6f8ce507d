/*
 * RuntimeException subclass that only passes its message to the superclass.
 */
package cn.brinobex.product.ui.refreshLoad;

/**
 * RefreshLoadLayout 使用错误 ( 子控件不止一个, 头尾布局没有实现对应接口 )
 */
public class OnRefreshLoadException extends RuntimeException {

    public OnRefreshLoadException(String message) {
        super(message);
    }
}
