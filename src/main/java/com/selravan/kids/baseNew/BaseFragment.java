package com.selravan.kids.baseNew;

import android.support.v4.app.Fragment;

/**
 * fragment基类：作为底部tab页时，提供tab的图标和文字
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The tab's icon resource, or -1 when the fragment is not a tab.
     */
    public abstract int getTabImageId();

    /**
     * The tab's text resource, or -1 when the fragment is not a tab.
     */
    public abstract int getTabTextId();
}
