/*
 * Base AppCompatActivity that maps platform lifecycle calls onto the simpler ProductActivity
 * hooks. onCreate sets the entry transition, registers the page with EventBusManager and
 * ProductActivityUtil, then calls onInit, onLoad and onIntent in that order. Each new intent runs
 * onIntent again, window focus changes drive onShow and onHide, and finish sets the exit
 * transition. onDestroy calls onFinish and then undoes both registrations. Subclasses override the
 * empty hooks and the four animation getters, which all return 0 here.
 */
package cn.brinobex.product.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnimatorRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.brinobex.product.eventBus.EventBusManager;
import cn.brinobex.product.eventBus.EventBusUtil;
import cn.brinobex.product.eventBus.MainThread;
import cn.brinobex.product.util.ProductActivityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 零壹框架
 * Activity 基类
 * 处理流程生命周期
 */
public class ProductBaseActivity extends AppCompatActivity implements ProductActivity {

    /**
     * Each tag method passes this page as owner to the EventBusManager singleton and returns its
     * result unchanged.
     */
    @Override
    public final boolean addTag(String tag) {
        return EventBusManager.getInstance().addTag(this, tag);
    }

    @Override
    public final boolean removeTag(String tag) {
        return EventBusManager.getInstance().removeTag(this, tag);
    }

    @Override
    public final void cleanTag() {
        EventBusManager.getInstance().cleanTag(this);
    }


    /**
     * The transition is set before anything else, with getInAnimRes for this page and
     * getLastOutAnimRes for the page it covers; with the default values of 0 no animation is
     * played.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //配置入场动画
        overridePendingTransition(getInAnimRes(), getLastOutAnimRes());
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate, so the hooks it calls can already build the window, for
        // example by calling setContentView in onLoad.
        resetCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化activity数据
     */
    private void resetCreate(Bundle savedInstanceState) {
        //注册事件总线
        EventBusManager.getInstance().register(this);
        ProductActivityUtil.getInstance().addActivity(this);
        //初始化元素，例如变量
        onInit();
        //加载布局
        onLoad(savedInstanceState);
        //获取携带数据
        onIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so onIntent gets the new intent as its parameter while
        // getIntent() still returns the intent that first started the page.
        onIntent(intent);
    }

    @Override
    protected void onStart() {
        // Activity刚可见，还不能交互
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is the trigger, so any loss of window focus, such as a dialog coming to the front,
        // calls onHide, and getting focus back calls onShow again.
        if (hasFocus) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void finish() {
        // Applied right after super.finish: getLastInAnimRes for the page shown again and
        // getOutAnimRes for this one.
        super.finish();
        //关闭动画（由后到前）
        overridePendingTransition(getLastInAnimRes(), getOutAnimRes());
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then onFinish, so the page is still registered with both
        // managers while onFinish runs.
        super.onDestroy();
        onFinish();
        EventBusManager.getInstance().unregister(this);
        ProductActivityUtil.getInstance().removeActivity(this);
    }

    /**
     * 在主线程分发事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainEventBus(MainThread mainThread) {
        // Final, so every subclass keeps this single subscriber; each MainThread event goes to
        // EventBusUtil.disEventBus with this page as both context and receiver.
        EventBusUtil.disEventBus(this, this, mainThread);
    }

    @Override
    public void onEventBus(MainThread mainThread) {

    }

    /**
     * 初始化数据
     */
    @Override
    public void onInit() {

    }

    /**
     * 加载布局
     */
    @Override
    public void onLoad(Bundle savedInstanceState) {

    }

    /**
     * 提取携带数据
     */
    @Override
    public void onIntent(Intent intent) {

    }

    /**
     * 当用户进入页面可见
     */
    @Override
    public void onShow() {

    }

    /**
     * 当用户离开页面
     */
    @Override
    public void onHide() {

    }

    /**
     * 页面销毁
     */
    @Override
    public void onFinish() {

    }

    /**
     * 新页面进场动画
     */
    @Override
    @AnimRes
    @AnimatorRes
    public int getInAnimRes() {
        // 默认无
        return 0;
    }

    /**
     * 返回上一个页面时的入场动画
     */
    @Override
    @AnimRes
    @AnimatorRes
    public int getLastInAnimRes() {
        // 默认是无的
        return 0;
    }

    /**
     * 上一个页面的退出动画
     */
    @Override
    @AnimRes
    @AnimatorRes
    public int getLastOutAnimRes() {
        // 默认是无的
        return 0;
    }


    /**
     * 关闭当前页面出场动画
     */
    @Override
    @AnimRes
    @AnimatorRes
    public int getOutAnimRes() {
        // 默认是无的
        return 0;
    }
}
