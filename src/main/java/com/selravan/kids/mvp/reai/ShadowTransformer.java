/*
 * Keeps the selected HeaderAdapter page at 1.4 times its size and the others at 1. It blends the
 * two scales while a swipe is in progress and snaps them when a page is selected. It registers
 * itself as the ViewPager's page-change listener and as the adapter's click listener, and forwards
 * selection changes, and clicks and long presses on the selected page, to a
 * SelectedTerminalChangeListener. Tapping another page scrolls to it only when more than a second
 * has passed since the last selection.
 */
package com.selravan.kids.mvp.reai;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer, HeaderAdapter.ItemClickListener  {
    /**
     * Starts at 0, matching the first page the adapter creates already enlarged.
     */
    int currentPosition;
    private ViewPager viewPager;
    private HeaderAdapter adapter;
    /**
     * Time of the last selection, used to ignore taps on other pages during the following second.
     */
    private long lastAnimationTime;

    public ShadowTransformer(ViewPager viewPager, HeaderAdapter adapter) {
        this.adapter = adapter;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        adapter.setItemClickListener(this);
    }

    @Override
    public void transformPage(View page, float position) {

    }

    private void setupShadowView() {

    }

    public void child() {

    }

    public void old() {

    }

    @Override
    public void onPageSelected(int position) {
        // Shrinks the previously selected page and enlarges the new one; pages whose views do not
        // exist are skipped.
        View view = adapter.getViewAt(currentPosition);
        if (view != null) {
            view.setScaleX(1);
            view.setScaleY(1);
        }
        View view2 = adapter.getViewAt(position);
        if (view2 != null) {
            view2.setScaleX(1.4f);
            view2.setScaleY(1.4f);
        }
        lastAnimationTime = System.currentTimeMillis();
        // Updated after the old value has been used to shrink the previous page.
        currentPosition = position;
        if (listener != null) listener.onChange(position);
    }


    /**
     * Offset from the previous scroll callback, used to tell the swipe direction.
     */
    private float mLastOffset;

    /*
        position 为 N1 N2 offset从N1滑到N2期间都为N1，当offset计算结束时才切换为N2
        这里两个变量curr和next，curr为缩小的页面，next为放大的页面
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int curr = position;
        int next = curr + 1;
        float offset = positionOffset;
        // A falling offset means a swipe to the left, so the right page shrinks and the left one
        // grows. Right: position 2, offset 0.3 scales page 2 to 1.28 and page 3 to 1.12. Left:
        // offset 0.7 after 0.8 gives curr 3, next 2 and offset 0.3, so page 3 is 1.28 and page 2
        // is 1.12.
        boolean left = mLastOffset > positionOffset;
        if (left) {
            curr = position + 1;
            next = curr - 1;
            offset = 1 - offset;
        }
        // At the last page next equals getCount, so nothing is scaled and mLastOffset keeps its
        // old value.
        if (next > adapter.getCount() - 1 || curr > adapter.getCount() - 1) {
            return;
        }
        {
            View currView = adapter.getViewAt(curr);
            if (currView != null) {
                float scale = (float) (1.4 - 0.4 * offset);
                currView.setScaleX(scale);
                currView.setScaleY(scale);
            }
            View nextView = adapter.getViewAt(next);
            if (nextView != null) {
                float scale = (float) (1 + 0.4 * offset);
                nextView.setScaleX(scale);
                nextView.setScaleY(scale);
            }
            mLastOffset = positionOffset;
        }
    }

    int bgId = 0;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void animationLeft() {

    }

    private void animationRight() {

    }

    public void resetHeaderView(int index) {
    }


    @Override
    public void onItemClick(int position) {
        // A tap on the selected page is forwarded; a tap on another page tries to scroll to it.
        if (currentPosition == position) {
            if (listener != null) listener.onClick(position);
        } else {
            // Taps on another page within 1000 ms of the last selection are ignored.
            if (System.currentTimeMillis() - lastAnimationTime > 1000) {
                viewPager.setCurrentItem(position, true);
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // Long presses count only on the selected page.
        if (currentPosition == position) {
            if (listener != null) listener.onLongClick(position);
        }
    }

    private SelectedTerminalChangeListener listener;

    public void setListener(SelectedTerminalChangeListener selectedTerminalChangeListener) {
        listener = selectedTerminalChangeListener;
    }


    public interface SelectedTerminalChangeListener {
        void onChange(int i);
        void onClick(int i);
        void onLongClick(int i);
    }
}
