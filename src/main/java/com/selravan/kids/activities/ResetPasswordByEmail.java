/*
 * Walks a user through resetting a password by email in four pages of one view pager: enter the
 * account, enter the emailed validation code, enter a new password, then a success page. Each page
 * reports progress by calling nextPage with its step number and value. nextPage sends the server
 * requests through networkModel and appends the next page on demand, so pages grows from a single
 * entry as the user advances. resetPwdParams collects username, code and password across steps,
 * and it must be created by step 1 before step 2, step 3 or a resend use it. A countdown driven by
 * handler messages shows how long until a new code can be requested, and the back button either
 * leaves or returns to the first page.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep1Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep2Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep3Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdEmailStep4Pager;
import com.selravan.kids.mvp.resetpassword.ResetPwdStep1Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetValidCodeForResetParams;
import com.selravan.kids.network.socket.request.ResetPwdParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过邮箱找回密码
 */
public class ResetPasswordByEmail extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for one countdown tick; sending it again starts a new chain of delayed ticks.
     */
    public final static int START_COUNT = 1;
    private View root_view;
    /**
     * Step number whose server request is in flight, or -1 when idle; blocks repeat submissions of
     * that step and the back button's reset until the request ends.
     */
    private int loadingPage;
    private RegisterPagerAdapter adapter;
    private ResetPwdParams resetPwdParams;
    private MyViewPager2 mViewPager;
    private TextView title_bar_name;
    private List<BasePager> pages;
    private String countryCode, countryName;
    NetworkModel networkModel;
    /**
     * Seconds left in the resend countdown; 120 when idle and decremented once per tick.
     */
    int lasttime;
    boolean isShowSoftInput;

    /**
     * Carries the START_COUNT ticks that handleMessage counts down; queued ticks are removed on
     * back, on step 2 and on destroy.
     */
    MyHandler validcodeHandler = new MyHandler(this);

    // Counts down the seconds until the validation code can be requested again
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case START_COUNT:
                // Pre-decrement traced from 120: the first tick shows 119 and the last shown value
                // is 0. The tick after that reaches -1, stops rescheduling and restores 120 for
                // the next run.
                if (--lasttime >= 0) {
                    ((ResetPwdEmailStep2Pager) pages.get(1)).refreshLasttime(lasttime);
                    validcodeHandler.sendEmptyMessageDelayed(START_COUNT, 1000L);
                } else {
                    lasttime = 120;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_message);
        networkModel = new NetworkModel();
        initView();
        initData();
        // Starts idle, with a full 120-second countdown ready for the first code request.
        loadingPage = -1;
        lasttime = 120;
    }

    private void initData() {
        ResetPwdEmailStep1Pager resetPwdStep1Pager = (ResetPwdEmailStep1Pager) pages.get(0);
        // A username passed in by the caller pre-fills the first page; null or empty leaves it as
        // it is.
        String user = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(user)) {
            resetPwdStep1Pager.setUsername(user);
        }
    }

    @SuppressWarnings("all")
    private void initView() {

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.get_password_title));

        mViewPager = (MyViewPager2) findViewById(R.id.pager);
        pages = new ArrayList<BasePager>();

        // Only the first page exists at start; later pages are appended by nextPage as each step
        // succeeds.
        pages.add(new ResetPwdEmailStep1Pager(this));
        adapter = new RegisterPagerAdapter(pages);
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the countdown cannot touch the pages after the activity is
        // gone.
        validcodeHandler.removeMessages(START_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                int currentPage = mViewPager.getCurrentItem();
                // Back on the first page leaves, and back on the success page at index 3 leaves
                // with RESULT_FIRST_USER. From pages 1 or 2 it returns to page 0, unless a request
                // is running.
                if (currentPage == 0) {
                    finish();
                } else if (currentPage == 3) {
                    setResult(RESULT_FIRST_USER, new Intent());
                    finish();
                } else {
                    if (loadingPage == -1) {
                        // Stops the countdown and resets it to 120 so a later code request gets a
                        // full countdown. Pages are cleared but kept, so the size checks in
                        // nextPage reuse them.
                        validcodeHandler.removeMessages(START_COUNT);
                        lasttime = 120;
                        for (int i = 0; i < pages.size(); i++) {
                            pages.get(i).clear();
                        }
                        mViewPager.setCurrentItem(0);
                        title_bar_name.setText(getString(R.string.get_password_title));
                    }
                }
                break;
        }
    }

    public void nextPage(int currentPage, final String value) {
        // A second call for a step whose request is still pending is ignored; for example, a
        // double tap on step 1 sends only one code request.
        if (loadingPage == currentPage) {
            return;
        }
        switch (currentPage) {
            case 1:
                // Step 1: a fresh parameter object starts each attempt and holds the entered
                // username, which is also sent to request a validation code.
                resetPwdParams = new ResetPwdParams();
                resetPwdParams.setUsername(value);
                loadingPage = 1;
                showProgress();
                networkModel.loadDataFromServer(new SocketRequest(new GetValidCodeForResetParams(value, ""), new NetworkListener<BasicResult>() {

                    @Override
                    public void onError(VolleyError volleyError) {
                        loadingPage = -1;
                        hideProgress();
                        // On network failure the first page's button is turned back on so the user
                        // can retry.
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        ((ResetPwdEmailStep1Pager) pages.get(0)).setBtnEnable(true);
                    }

                    @Override
                    public void onSuccess(BasicResult result) {
                        loadingPage = -1;
                        hideProgress();
                        if (result.code == 0) {
                            // The step 2 page is added only the first time; after going back and
                            // retrying, the existing one is reused.
                            if (pages.size() < 2) {
                                pages.add(new ResetPwdEmailStep2Pager(ResetPasswordByEmail.this));
                                adapter.notifyDataSetChanged();
                            }
                            ((ResetPwdEmailStep2Pager) (pages.get(1))).setUsername(resetPwdParams.getUsername());// 展示邮箱
                            mViewPager.setCurrentItem(1);
                            title_bar_name.setText(getString(R.string.input_validcode_title));
                            // Starts the countdown with an immediate first tick.
                            validcodeHandler.sendEmptyMessage(START_COUNT);
                        } else {
                            // Every non-zero code gets the same not-found message.
                            PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
                            ((ResetPwdEmailStep1Pager) pages.get(0)).setBtnEnable(true);
                        }
                    }
                }));
                break;
            case 2:
                // Step 2 makes no server call: the code is only stored, to be sent with the new
                // password in step 3, and the countdown stops.
                validcodeHandler.removeMessages(START_COUNT);
                resetPwdParams.setValidcode(value);
                if (pages.size() < 3) {
                    pages.add(new ResetPwdEmailStep3Pager(this));
                    adapter.notifyDataSetChanged();
                }
                mViewPager.setCurrentItem(2);
                title_bar_name.setText(getString(R.string.reset_new_pwd));
                break;
            case 3:
                // Step 3: one request carries resetPwdParams with username, code and new password
                // together.
                resetPwdParams.setUserpwd(value);
                loadingPage = 3;
                networkModel.loadDataFromServer(new SocketRequest(resetPwdParams, new NetworkListener<BasicResult>() {

                    @Override
                    public void onError(VolleyError volleyError) {
                        loadingPage = -1;
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        ((ResetPwdEmailStep3Pager) pages.get(2)).setBtnEnable(true);
                    }

                    @Override
                    public void onSuccess(BasicResult result) {
                        loadingPage = -1;
                        if (result.code == 0) {
                            // An AppDefault is filled with the new credentials and the country
                            // held in resetPwdParams.
                            AppDefault appDefault = new AppDefault();
                            appDefault.setUsername(resetPwdParams.getUsername());
                            appDefault.setPassword(resetPwdParams.getUserpwd());
                            appDefault.setCountry(resetPwdParams.getCountry());
                            // The success page gets the username and new password, with null as
                            // its first argument.
                            BasePager pager = new ResetPwdEmailStep4Pager(ResetPasswordByEmail.this);
                            ((ResetPwdEmailStep4Pager) pager).setData(null, resetPwdParams.getUsername(), resetPwdParams.getUserpwd());
                            pages.add(pager);
                            adapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(3);
                            title_bar_name.setText(getString(R.string.reset_pwd_success));
                        } else {
                            // Code 6 gets a wrong-code message; any other failure only re-enables
                            // the button.
                            if (result.code == 6) {
                                PromptUtil.toast(getApplicationContext(), R.string.validcode_wrong);
                            }
                            ((ResetPwdEmailStep3Pager) pages.get(2)).setBtnEnable(true);
                        }
                    }
                }));

                break;
            case 4:
                // Step 4 leaves with result code 100.
                setResult(100);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result pair is handled; the returned "number" and "name" extras
        // are stored and passed to the first page.
        if (requestCode == 10000 && resultCode == 10001) {
            countryCode = data.getStringExtra("number");
            countryName = data.getStringExtra("name");
            ((ResetPwdStep1Pager) pages.get(0)).onCountryChooded(countryName, countryCode);
        }
    }

    /**
     * Needs resetPwdParams, so it is only valid after step 1 has run. On success the countdown
     * starts from the current lasttime, and a failure shows a message and turns the resend button
     * back on.
     */
    public void getValidCodeAgain() {
        // Asks for a new code for the username stored in step 1, with the same empty second
        // argument that step 1 uses.
        networkModel.loadDataFromServer(new SocketRequest(new GetValidCodeForResetParams(resetPwdParams.getUsername(), ""),
                new NetworkListener<BasicResult>() {

                    @Override
                    public void onSuccess(BasicResult result) {
                        if (result.code == 0) {
                            // Once a countdown has run out, lasttime is back at 120, so the new
                            // run again shows 119 down to 0.
                            validcodeHandler.sendEmptyMessage(START_COUNT);
                        } else {
                            PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
                            ((ResetPwdEmailStep2Pager) pages.get(1)).refreshLasttime(0);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        ((ResetPwdEmailStep2Pager) pages.get(1)).refreshLasttime(0);
                    }
                }));
    }

}
