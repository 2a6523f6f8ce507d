/*
 * setupViews runs once the tabs are bound and either creates the three history pages or finds them
 * by the tag "history_" plus their type. Each tab click goes to showType, which shows one page and
 * hides the rest in a single transaction and then marks the tab through selectTab. TYPES drives
 * those loops, but the click handlers and selectTab name 1, 2 and 3 directly, so adding a type
 * means editing both.
 */
package com.selravan.kids.ui.healthy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.baseNew.BaseActivity;
import com.selravan.kids.baseNew.Model;
import com.selravan.kids.baseNew.SimpleModel;
import com.selravan.kids.baseNew.SimpleViewDelegate;
import com.selravan.kids.baseNew.ViewDelegate;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.ui.bloodMon.history.HistoryFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The watch's health history: one HistoryFragment each for heart rate (type 1), blood pressure
 * (type 2) and blood oxygen (type 3), one shown at a time by its tab.
 */
@EActivity
public class HealthyActivity extends BaseActivity {
    /**
     * The order matters: TYPES[0] is the page shown first, and the pages are added in this order.
     */
    static final int[] TYPES = {1, 2, 3};

    /**
     * Passed to each HistoryFragment.newInstance call; this only happens on the path that creates
     * the pages.
     */
    @Extra("terminal")
    TerminallistResult.Terminal terminal;

    @ViewById(R.id.healthy_heart_rate_tab)
    TextView heartRateTab;
    @ViewById(R.id.healthy_blood_pressure_tab)
    TextView bloodPressureTab;
    @ViewById(R.id.healthy_blood_oxygen_tab)
    TextView bloodOxygenTab;

    /**
     * The only override supplies the activity's layout id.
     */
    private final ViewDelegate viewDelegate = new SimpleViewDelegate() {
        @Override
        public int getLayoutId() {
            return R.layout.activity_healthy;
        }
    };
    private final Model model = new SimpleModel();

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    /**
     * Adds the three pages once, the first one shown; after a recreation the fragment manager has
     * them back already, and the tab of the shown one is selected again.
     */
    @AfterViews
    void setupViews() {
        FragmentManager fm = getSupportFragmentManager();
        int shown = TYPES[0];
        // Only the first type's tag is checked to decide whether the pages exist. After a rotation
        // "history_1" is found, so nothing is added and the container does not get a second set of
        // pages.
        if (fm.findFragmentByTag(tag(shown)) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (int type : TYPES) {
                Fragment fragment = HistoryFragment.newInstance(type, terminal);
                ft.add(R.id.healthy_container, fragment, tag(type));
                // A page is hidden in the same transaction that adds it, so only type 1 appears at
                // first.
                if (type != shown) {
                    ft.hide(fragment);
                }
            }
            // commit only schedules the transaction, so a lookup made right after may not find the
            // pages yet; showType skips any that are missing.
            ft.commit();
        } else {
            for (int type : TYPES) {
                Fragment fragment = fm.findFragmentByTag(tag(type));
                // If several pages are visible, the last one in TYPES wins; if none is, shown
                // stays TYPES[0]. For example, when a restore brings back type 3 visible, shown
                // becomes 3.
                if (fragment != null && !fragment.isHidden()) {
                    shown = type;
                }
            }
        }
        selectTab(shown);
    }

    private static String tag(int type) {
        // For example, type 2 gives "history_2". Restored pages are found by this tag, so it must
        // stay the same across recreation.
        return "history_" + type;
    }

    @Click(R.id.healthy_heart_rate_tab)
    void showHeartRate() {
        showType(1);
    }

    @Click(R.id.healthy_blood_pressure_tab)
    void showBloodPressure() {
        showType(2);
    }

    @Click(R.id.healthy_blood_oxygen_tab)
    void showBloodOxygen() {
        showType(3);
    }

    @Click(R.id.title_bar_left_iv)
    void goFinish() {
        finish();
    }

    /**
     * Shows the page of the type and hides the others; its tab is selected.
     */
    void showType(int type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int t : TYPES) {
            Fragment fragment = fm.findFragmentByTag(tag(t));
            // A missing page is skipped; this happens, for example, on a tap that arrives before
            // the first commit has run.
            if (fragment == null) {
                continue;
            }
            if (t == type) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commit();
        selectTab(type);
    }

    private void selectTab(int type) {
        // For type 1 to 3 exactly one tab ends up selected; any other value leaves none selected.
        heartRateTab.setSelected(type == 1);
        bloodPressureTab.setSelected(type == 2);
        bloodOxygenTab.setSelected(type == 3);
    }
}
