package cn.brinobex.product.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnimatorRes;

/**
 * Activity 生命周期回调接口
 */
public interface ProductActivity extends Product {
    /**
     * 初始化界面
     */
    void onInit();

    /**
     * 加载布局Activity
     */
    void onLoad(Bundle savedInstanceState);

    /**
     * 页面携带的数据Activity
     */
    void onIntent(Intent intent);

    /**
     * 当用户进入页面可见Activity
     */
    void onShow();

    /**
     * 当用户离开页面Activity
     */
    void onHide();

    /**
     * 页面销毁Activity
     */
    void onFinish();

    /**
     * 入场动画效果
     */
    @AnimRes
    @AnimatorRes
    int getInAnimRes();

    /**
     * 返回上一个页面时的入场动画
     */
    @AnimRes
    @AnimatorRes
    int getLastInAnimRes();

    /**
     * 上一个页面的出场动画
     */
    @AnimRes
    @AnimatorRes
    int getLastOutAnimRes();

    /**
     * 出场动画
     */
    @AnimRes
    @AnimatorRes
    int getOutAnimRes();

}
