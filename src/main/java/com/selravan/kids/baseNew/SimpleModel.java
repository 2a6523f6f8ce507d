/*
 * Implements every Model lifecycle callback as an empty method, so a subclass overrides only the
 * callbacks it needs and the rest do nothing.
 */
package com.selravan.kids.baseNew;

import android.os.Bundle;

/**
 * 与SimpleViewDelegate类似，只需要实现自己想要实现的接口，不需要Model全部都实现
 */
public class SimpleModel implements Model {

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
}
