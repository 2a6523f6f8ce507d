package cn.brinobex.product.eventBus;

/**
 * MainThread 的发送模式
 */

public class RunMode {
    /**
     * 到当前类 ( 根据指定类发送,只发送到该类,其他类均不接收)
     */
    public static final int CLASS = 1;

    /**
     * 到带有指定 tag 标签的类 ( 只发送到带该 tag 的类,其他类均不接收)
     */
    public static final int TAG = 5 * 65536;

    /**
     * 只发送到最顶层 ( 最后注册 ) 的类
     */
    public static final int TOP = 3 * 256;

    /**
     * 只发送到最底层 ( 最先注册 ) 的类
     */
    public static final int BOTTOM = 4 * 4096;

    /**
     * 发送到所有类
     */
    public static final int ALL = 2 * 16;
}
