/*
 * Base support Fragment that turns view creation, visibility changes and pause and start into the
 * ProductFragment hooks onInit, onLoad, onShow, onHide and onFinish. onCreateView resets the state
 * flags, runs onInit and onLoad, and registers with EventBusManager. setUserVisibleHint,
 * onHiddenChanged, onPause and onStart all go through visibleStatus, which uses laseFunctionFlag
 * to stop onShow or onHide from firing twice in a row. isShow decides visibility on start, either
 * from an attached ViewPager's adapter or from isVisible(). onDetach calls onFinish and clears the
 * flags, so a reattached fragment starts over.
 */
package cn.brinobex.product.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brinobex.product.eventBus.EventBusManager;
import cn.brinobex.product.eventBus.EventBusUtil;
import cn.brinobex.product.eventBus.MainThread;
import cn.brinobex.product.ui.adapter.ViewPagerFragmentAdapter;
import cn.brinobex.product.util.Plog;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * base基础Fragment
 */
public class ProductBaseFragment extends Fragment implements ProductFragment {

    /***
     * 页面需要携带的数据
     */
    public JSONObject pageDate = new JSONObject();

    /**
     * pageDate starts as an empty fastjson JSONObject; setPageDate replaces the whole object,
     * while addPageDate puts one key into whichever object is current.
     */
    public JSONObject getPageDate() {
        return pageDate;
    }

    public void setPageDate(JSONObject pageDate) {
        this.pageDate = pageDate;
    }

    public void addPageDate(String key, Object data) {
        pageDate.put(key, data);
    }

    /**
     * 当使用动态加载的Fragment需要设置ViewPager，用于判断当前页面是否可见
     */
    private ViewPager viewPager = null;

    /**
     * Needed only when the fragment lives in a ViewPager; while it stays null, isShow falls back
     * to isFirstResume and isVisible().
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 最后执行生命周期
     */
    public String laseFunctionFlag = "";

    public final String ON_LOAD = "ON_LOAD";
    public final String ON_SHOW = "ON_SHOW";
    public final String ON_HIDE = "ON_HIDE";
    public final String ON_SAVE = "ON_SAVE";
    public final String ON_FINISH = "ON_FINISH";
    public final String SAVE_DATA = "SAVE_DATA_FRAGMENT";

    /**
     * isLoading is true once the view is built and gates every onShow and onHide; isPause marks
     * that onPause ran; isFirstStart and isFirstResume let the first onStart after onCreateView
     * report the page as visible.
     */
    private boolean isLoading = false;
    private boolean isPause = false;
    private boolean isFirstStart = false;
    private boolean isFirstResume = false;

    @Override
    public void onInit() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // resetDate clears isLoading just before the check, so the block below runs on every
        // onCreateView call.
        resetDate();
        if (!isLoading) {
            isLoading = true;
            isFirstStart = true;
            isFirstResume = true;
            onInit();
            // Whatever onLoad returns becomes the fragment's view; with the default null return
            // the fragment has no view.
            view = onLoad(savedInstanceState);
            EventBusManager.getInstance().register(this);
        }
        return view;
    }

    @Override
    public View onLoad(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView; visibleStatus then does nothing, because isLoading
        // is still false.
        visibleStatus(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is inverted because visibleStatus takes "is visible".
        visibleStatus(!hidden);
    }

    @Override
    public void onStart() {
        // Only the first start after onCreateView, or a start after onPause, checks isShow and may
        // call onShow; both flags are then cleared, so an onStart without an earlier pause does
        // nothing.
        super.onStart();
        //回到Fragment可见状态的时候
        if (isPause || isFirstStart) {
            if (this.isShow()) {
                visibleStatus(true);
            }
            if (isPause) {
                isPause = false;
            }
            if (isFirstStart) {
                isFirstStart = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visibleStatus(false);
        // Set after visibleStatus(false), so the next onStart knows the page is coming back from a
        // pause.
        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFinish();
        // Called after onFinish so the flags are back to their start values before any new
        // onCreateView.
        resetDate();
    }

    /**
     * 监听是否显示
     *
     * @param status 是否可见
     */
    private void visibleStatus(boolean status) {
        if (status) {
            // The flag only ever holds the empty string, ON_SHOW or ON_HIDE. For example, after
            // setUserVisibleHint(true) runs onShow, a following onStart that also finds the page
            // visible is skipped, while onPause then runs onHide and sets ON_HIDE.
            if (isLoading && laseFunctionFlag != ON_SHOW) {
                laseFunctionFlag = ON_SHOW;
                onShow();
            }
        } else {
            if (isLoading && laseFunctionFlag != ON_HIDE) {
                laseFunctionFlag = ON_HIDE;
                onHide();
            }
        }
    }

    @Override
    public void onEventBus(MainThread mainThread) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFinish() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainEventBus(MainThread mainThread) {
        // Passes the host context from getContext() together with this fragment to
        // EventBusUtil.disEventBus on the main thread.
        EventBusUtil.disEventBus(getContext(), this, mainThread);
    }

    @Override
    public final boolean addTag(String tag) {
        return EventBusManager.getInstance().addTag(this, tag);
    }

    @Override
    public final boolean removeTag(String tag) {
        return EventBusManager.getInstance().removeTag(this, tag);
    }

    @Override
    public final void cleanTag() {
        EventBusManager.getInstance().cleanTag(this);
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * 页面回到初始状态
     */
    private void resetDate() {
        laseFunctionFlag = "";
        isLoading = false;
        isPause = false;
        isFirstStart = false;
        isFirstResume = false;
    }

    /**
     * 判断当前页面是否是可见
     * viewpage页面是否显示
     *
     * @return 是否可见
     */
    private boolean isShow() {
        try {
            if (null != viewPager) {

                // If the adapter is not a ViewPagerFragmentAdapter, the cast throws
                // ClassCastException; the catch below logs it and falls back to isVisible().
                ViewPagerFragmentAdapter fragmentAdapter = (ViewPagerFragmentAdapter) viewPager.getAdapter();
                if (null != fragmentAdapter) {
                    Fragment nowShowFragment = fragmentAdapter.getPositionFragment();
                    return this == nowShowFragment;
                } else {
                    return this.isVisible();
                }
            } else {
                // Without a ViewPager, the first call after onCreateView returns true once without
                // consulting isVisible(); later calls use isVisible().
                if (isFirstResume) {
                    isFirstResume = false;
                    return true;
                } else {
                    return this.isVisible();
                }
            }
        } catch (Exception e) {
            Plog.e(e);
            return this.isVisible();
        }
    }
}
