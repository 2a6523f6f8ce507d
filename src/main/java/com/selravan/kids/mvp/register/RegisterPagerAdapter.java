/*
 * Adapts a list of BasePager pages to a ViewPager, using each pager's root view as the page key.
 * The list is kept by reference, so later changes to it take effect after notifyDataSetChanged.
 */
package com.selravan.kids.mvp.register;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.view.BasePager;

import java.util.List;

public class RegisterPagerAdapter extends PagerAdapter {
    private List<BasePager> pages;

    public RegisterPagerAdapter(List<BasePager> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A view whose page was removed or replaced is dropped from the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        // Linear search by identity returns the view's current index, so a page that moved in the
        // list is repositioned rather than recreated.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getRootView() == object)
                return i;
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager text = pages.get(position);
        View view = text.getRootView();
        // Adding a view that already has a parent throws IllegalStateException. The view returned
        // is the key that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }
}
