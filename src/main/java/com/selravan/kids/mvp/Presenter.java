package com.selravan.kids.mvp;

/**
 * A presenter holds at most one view between attachView and detachView.
 */
public interface Presenter<V> {
    void attachView(V view);

    void detachView();
}
