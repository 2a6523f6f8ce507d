package com.selravan.kids.view;

import android.content.Context;
import android.view.View;

/**
 * One page of a wizard. The constructor builds the page's view through initView, so a subclass
 * can be used right after construction.
 */
public abstract class BasePager {

    protected Context ct;
    private View rootView;

    public BasePager(Context context) {
        ct = context;
        rootView = initView();
    }

    public abstract View initView();

    /**
     * Empties what the user typed on this page. Pages without input keep this default.
     */
    public void clear() {
    }

    public View getRootView() {
        return rootView;
    }
}
