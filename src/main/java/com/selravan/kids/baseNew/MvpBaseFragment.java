/*
 * Fragment counterpart of BaseActivity. Each lifecycle callback runs after the superclass and goes
 * first to its ViewDelegate, then to its Model. Delegate and model creation is tied to the first
 * inflation of a cached root view.
 */
package com.selravan.kids.baseNew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.R;

/**
 * MvpBaseFragment:用于mvp模式的fragment基类
 */
public abstract class MvpBaseFragment extends BaseFragment{

    boolean isDestroyed;
    /**
     * Once set it is never cleared, so later onCreateView calls return the same view and skip the
     * delegate and model onCreate.
     */
    private View rootView=null;

    public MvpBaseFragment() {

    }

    /**
     * 返回当前fragment绑定的mvp逻辑控制层对象，不能为空
     * @return
     */
    public abstract Model getModel();

    /**
     * 返回当前fragment绑定的mvp渲染层对象，不能为空
     * @return
     */
    public abstract ViewDelegate getViewDelegate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView!=null){
            return rootView;
        }
        int layoutId=getViewDelegate().getLayoutId();//如果不需要重载fragment的布局，直接返回-1,框架会用一个空页作为rootview
        // For example, a getLayoutId of -1 or any negative value inflates layout_empty, while 0 or
        // more is used as given. Passing a null parent means the container's layout params are not
        // applied at inflation.
        rootView = inflater.inflate(layoutId>-1?layoutId:R.layout.layout_empty,null);
        // Delegate and model onCreate run here rather than in onCreate; the view is kept and reused
        // when rebuilt, so they run once per fragment, matching onDestroy.
        getViewDelegate().onCreate(savedInstanceState);
        getModel().onCreate(savedInstanceState);
        return rootView;
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getTabImageId() {
        // Returns -1 unless a subclass overrides it, and getTabTextId does the same.
        return -1;
    }

    @Override
    public int getTabTextId() {
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        getViewDelegate().onStart();
        getModel().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getViewDelegate().onResume();
        getModel().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getViewDelegate().onPause();
        getModel().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        getViewDelegate().onStop();
        getModel().onStop();
    }

    @Override
    public void onDestroy() {
        // Set before any teardown and never reset.
        isDestroyed=true;
        super.onDestroy();
        getViewDelegate().onDestroy();
        getModel().onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getViewDelegate().onSaveInstanceState(outState);
        getModel().onSaveInstanceState(outState);
    }
}
