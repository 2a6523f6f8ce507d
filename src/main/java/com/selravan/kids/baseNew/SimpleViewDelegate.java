/*
 * No-op ViewDelegate. Every callback does nothing and the layout is the shared empty layout, so
 * subclasses override only what they need.
 */
package com.selravan.kids.baseNew;

import android.os.Bundle;

import com.selravan.kids.R;

/**
 * 与BaseApdater类似，只需要实现自己想要实现的接口，不需要ViewDelegate全部都实现
 */
public class SimpleViewDelegate implements ViewDelegate {

    /**
     * Subclasses that need their own layout override this; otherwise MvpBaseFragment inflates
     * layout_empty.
     */
    public int getLayoutId() {
        return R.layout.layout_empty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onServerError(int eventType, int code) {

    }

    @Override
    public void onNetworkError(int event) {

    }
}
