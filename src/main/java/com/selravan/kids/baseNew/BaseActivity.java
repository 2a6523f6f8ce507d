/*
 * Binds a Model and a ViewDelegate to the activity lifecycle. Each callback runs the superclass
 * first, then the view delegate, then the model, and onDestroy disposes the tracked disposables
 * before any of that. onCreate also registers a receiver that finishes the activity on
 * EXIT_ACTION, and onDestroy removes it. Rx disposables passed to addDisposable are held together
 * and disposed when the activity is destroyed.
 */
package com.selravan.kids.baseNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * activity基类
 * 注意：只有一个目的就是绑定生命周期，除绑定生命周期，不要添加其他公共方法，代码
 */
public abstract  class BaseActivity extends ThemedActivity  {

    /**
     * Created lazily by addDisposable and set back to null by disposeDisposable, so null means
     * nothing is tracked.
     */
    private CompositeDisposable mCompositeDisposable=null;
    /**
     * A broadcast with this action finishes every BaseActivity whose receiver is registered, that
     * is, every one between onCreate and onDestroy.
     */
    public static final String EXIT_ACTION="com.eiot.kids.exit.app.action";

    /**
     * 返回当前activity绑定的mvp逻辑控制层对象，不能为空
     * @return
     */
    public abstract Model getModel();

    /**
     * 返回当前activity绑定的mvp渲染层对象，不能为空
     * @return
     */
    public abstract ViewDelegate getViewDelegate();

    /**
     * 由于View的特殊性，无法提供基类方法，所以子类覆写实现
     */
    protected void handleMessage(Message msg){}


    //重新onCreate方法，方便打开一个activity就绑定生命周期
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //=====如果有绑定Disposable，一定要先销毁所有的Disposable
        if(mCompositeDisposable!=null)
            mCompositeDisposable.clear();
        //=========================================================
        super.onCreate(savedInstanceState);
        // The content view is set before the delegate's onCreate, so views from getLayoutId
        // already exist when it runs.
        setContentView(getViewDelegate().getLayoutId());
        getViewDelegate().onCreate(savedInstanceState);
        getModel().onCreate(savedInstanceState);
        // One receiver is registered per onCreate and unregistered in onDestroy.
        registerExitBroadcast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getViewDelegate().onStart();
        getModel().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getViewDelegate().onResume();
        getModel().onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getViewDelegate().onPause();
        getModel().onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getViewDelegate().onStop();
        getModel().onStop();
    }

    /**
     * Set at the start of onDestroy and never cleared; it is package-private, so only this package
     * reads it.
     */
    boolean isDestroyed;
    @Override
    protected void onDestroy() {
        isDestroyed=true;
        //=====活动销毁解绑Disposable
        disposeDisposable();
        //=========================
        super.onDestroy();
        // The delegate and model are destroyed after their disposables are disposed, so
        // subscriptions added through addDisposable no longer deliver to them.
        getViewDelegate().onDestroy();
        getModel().onDestroy();
        unregisterExitBroadcast();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getViewDelegate().onSaveInstanceState(outState);
        getModel().onSaveInstanceState(outState);
    }

    //注册退出通知，这里是退出注册的地方
    private void registerExitBroadcast(){
        exitReceiver =new ExitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXIT_ACTION);
        registerReceiver(exitReceiver,filter);
    }

    ExitReceiver exitReceiver;
    class ExitReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals(EXIT_ACTION)){
                finish();
            }
        }
    }

    private  void unregisterExitBroadcast(){
        // Skips unregisterReceiver when no receiver was ever registered.
        if(exitReceiver!=null)
            unregisterReceiver(exitReceiver);
    }

    //添加disposable
    public void addDisposable(Disposable disposable){
        // Null disposables are ignored rather than added.
        if(disposable==null)return;
        // A fresh container is made after disposeDisposable. Adding to an already disposed
        // CompositeDisposable would dispose the new item at once.
        if(mCompositeDisposable==null){
            mCompositeDisposable=new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    //销毁Disposable
    public void disposeDisposable(){
        if(this.mCompositeDisposable!=null&&!this.mCompositeDisposable.isDisposed()){
            // Disposing cancels every tracked item, and nulling the field lets a later
            // addDisposable start a new container.
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable=null;
        }
    }

}
