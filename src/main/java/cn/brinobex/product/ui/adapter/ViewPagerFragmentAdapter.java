/*
 * Feeds a fixed list of Fragments to a ViewPager and records the one the pager last made its
 * primary page, so callers can ask for the visible page through getPositionFragment.
 */
package cn.brinobex.product.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, 记住当前显示的 Fragment ( ProductBaseFragment 用它判断是否可见 )
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * 当前显示的 Fragment
     */
    private Fragment mPositionFragment = null;

    /**
     * A null list keeps the empty default, so getCount returns 0; otherwise the caller's list
     * object itself is used.
     */
    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        if (fragments != null) {
            mFragments = fragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // FragmentPagerAdapter passes the object its instantiateItem returned, which is the
        // Fragment from getItem, so the cast holds.
        mPositionFragment = (Fragment) object;
    }

    /**
     * 当前页的 Fragment, 未显示任何页时为 null
     */
    public Fragment getPositionFragment() {
        return mPositionFragment;
    }
}
