package cn.brinobex.product.base;

import android.os.Bundle;
import android.view.View;

/**
 * 零壹标准 Fragment
 */
public interface ProductFragment extends Product {

    /**
     * 初始化数据
     */
    void onInit();

    /**
     * 有可能调用很多次
     */
    View onLoad(Bundle savedInstanceState);


    /**
     * 当页面可见
     */
    void onShow();

    /**
     * 当页面离开
     */
    void onHide();

    /**
     * 页面销毁
     */
    void onFinish();

}
