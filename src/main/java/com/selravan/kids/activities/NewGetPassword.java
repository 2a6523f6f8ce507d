/*
 * Runs a password reset screen in four steps, by phone or by email, with one page per step in a
 * view pager. The step pages call nextPage with a step number, and the calls walk through the
 * steps in order. Step 1 asks the server for a verification code and starts a countdown. Step 2
 * only stores the code the user typed. Step 3 sends the new password, and a success shows the
 * final page. The pages list, loadingPage and lasttime are shared state: switching tabs or going
 * back resets them, so stale pages and timers don't carry into the other flow.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep1Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep2Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep3Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep4Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep1Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep2Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep3Pager;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep4Pager;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailGetValidCodeParams;
import com.selravan.kids.network.socket.request.EmailRegisterParams;
import com.selravan.kids.network.socket.request.GetValidCodeForResetParams;
import com.selravan.kids.network.socket.request.GetValidCodeParams;
import com.selravan.kids.network.socket.request.RegisterParams;
import com.selravan.kids.network.socket.request.ResetPwdParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.MyLogger;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager indices are fixed by role: 0 is the email step 1 page, 1 is the phone step 1 page, and 2
 * to 4 hold steps 2 to 4 of whichever flow is selected. Casts such as pages.get(2) depend on this
 * layout and on which tab is active.
 */
public class NewGetPassword extends BaseActivity implements View.OnClickListener {
    /**
     * Both prefixes are filled from string resources in onCreate. ADD_ACT is static, so every new
     * instance overwrites it.
     */
    public String MAIN_ACT;
    public static String ADD_ACT;

    private View root_view;
    private TextView title_bar_name;
    private TextView phone_regist_tv;
    private TextView email_regist_tv;
    private Button title_next_iv;
    private LinearLayout choose_phone_email_ll;
    /**
     * onClick keeps these two flags opposite each other. Email is the default, which matches the
     * selected tab set in initView.
     */
    private boolean isRegistByPhone = false;
    private boolean isRegistByEmail = true;
    private MyViewPager2 mViewPager;
    private List<BasePager> pages;
    private RegisterPagerAdapter adapter;
    /**
     * Holds -1 when no request is in flight. Otherwise it holds the step whose request is running:
     * 1 for the code request, 3 for the reset. It blocks repeat submits of the same step and tab
     * switches during a request.
     */
    private int loadingPage;
    private RegisterParams registerParams;
    private ResetPwdParams resetPwdParams;

    boolean isShowSoftInput;
    public static final int PHONE_START_COUNT = 1;
    public static final int EMAIL_START_COUNT = 2;
    /**
     * Seconds left on the resend countdown. It starts at 120 and is set back to 120 whenever the
     * countdown stops or the flow resets.
     */
    int lasttime;
    NetworkModel networkModel;

    /**
     * Countdown ticks go through this handler as message 1 for phone and message 2 for email.
     * Removing both messages is how every path stops the timer.
     */
    MyHandler validcodeHandler = new MyHandler(this);

    /**
     * Built in step 1 and kept so that getValidCodeAgain can resend the same request without
     * asking the user again.
     */
    GetValidCodeForResetParams params;
    EmailRegisterParams emailRegisterParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_reset_password);

        networkModel = new NetworkModel();

        initView();

        loadingPage = -1;
        lasttime = 120;

        MAIN_ACT = getString(R.string.open_app_prefix) + getString(R.string.app_name);
        ADD_ACT = getString(R.string.add_watch);

    }

    /**
     * Creates only the two step 1 pages. Later steps are appended as the flow reaches them, so the
     * adapter starts with two items.
     */
    private void initView() {


        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.reset_new_pwd));

        phone_regist_tv = (TextView) findViewById(R.id.phone_regist_tv);
        email_regist_tv = (TextView) findViewById(R.id.email_regist_tv);
        title_next_iv = (Button) findViewById(R.id.title_next_iv);
        choose_phone_email_ll = (LinearLayout) findViewById(R.id.choose_phone_email_ll);

        title_next_iv.setOnClickListener(this);
        phone_regist_tv.setOnClickListener(this);
        email_regist_tv.setOnClickListener(this);

        phone_regist_tv.setSelected(false);
        email_regist_tv.setSelected(true);

        mViewPager = (MyViewPager2) findViewById(R.id.pager);
        pages = new ArrayList<BasePager>();
        // The order matters: the email page must be index 0 and the phone page index 1, because
        // the tab handlers and the back button select pages by these indices.
        pages.add(new NewResetPwdEmailStep1Pager(this));
        pages.add(new NewResetPwdStep1Pager(this));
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
        // Both tick types are removed so that no delayed countdown message stays queued after the
        // activity is gone.
        validcodeHandler.removeMessages(1);
        validcodeHandler.removeMessages(2);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_regist_tv:
                // Ignored while a request is running, so a late response can't cast a page of the
                // other flow at index 0, 1 or 3.
                if (loadingPage != -1) {
                    return;
                }
                mViewPager.setCurrentItem(1);
                isRegistByPhone = true;
                isRegistByEmail = false;
                phone_regist_tv.setSelected(true);
                email_regist_tv.setSelected(false);
                // Switching tabs clears the input on every page and drops the later steps of the
                // other flow.
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).clear();
                }
                dropLaterSteps();
                break;
            case R.id.email_regist_tv:
                if (loadingPage != -1) {
                    return;
                }
                mViewPager.setCurrentItem(0);
                isRegistByPhone = false;
                isRegistByEmail = true;
                phone_regist_tv.setSelected(false);
                email_regist_tv.setSelected(true);
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).clear();
                }
                dropLaterSteps();
                break;

            case R.id.title_bar_left_iv:
                // The first-page check is per flow. For example, on the email tab at index 1 the
                // back branch resets the flow and shows index 0 instead of finishing.
                int currentItem = mViewPager.getCurrentItem();
                // Back closes the screen from the active flow's first page. From index 4 it opens
                // login instead.
                if ((isRegistByEmail && currentItem == 0) || (isRegistByPhone && currentItem == 1)) {
                    finish();
                } else if (currentItem == 4) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    if (loadingPage != -1) {
                        return;
                    }
                    // Going back mid-flow stops the countdown and clears the input on every page,
                    // but keeps pages 2 and up. addSecondPage and addThirdPage reuse them through
                    // their size checks.
                    validcodeHandler.removeMessages(1);
                    validcodeHandler.removeMessages(2);
                    lasttime = 120;
                    for (int j = 0; j < pages.size(); j++) {
                        pages.get(j).clear();
                    }
                    // Returns to the first page of the selected tab.
                    mViewPager.setCurrentItem(isRegistByPhone ? 1 : 0);

                    choose_phone_email_ll.setVisibility(View.VISIBLE);
                    title_bar_name.setText(getString(R.string.reset_new_pwd));

                }
                break;

            default:
                break;
        }
    }


    /**
     * Stops the countdown and removes the pages after the two step 1 pages, so the flow of the
     * selected tab adds its own.
     */
    private void dropLaterSteps() {
        validcodeHandler.removeMessages(1);
        validcodeHandler.removeMessages(2);
        lasttime = 120;
        // Keeps indices 0 and 1 and removes the rest. With only two pages the range is empty. With
        // five pages, indices 2 to 4 are removed, so the next pass adds pages of the right flow
        // type.
        pages.subList(2, pages.size()).clear();
        adapter.notifyDataSetChanged();
        title_bar_name.setText(getString(R.string.reset_new_pwd));
    }

    /**
     * The process number is the step that just finished on the calling page. Steps 1 and 3 go to
     * the server. Step 2 only moves on, and step 4 closes the screen.
     */
    public void nextPage(int process, final String content) {
        if (loadingPage == process) {
            return;
        }
        switch (process) {
            case 1:// 重置密码第一步
                // 手机号码注册
                if (isRegistByPhone) {
                    // Phone content must be "username:country", for example "5551234:1" gives
                    // username 5551234 and country 1. Without a colon, split[1] doesn't exist.
                    String[] split = content.split(":");
                    resetPwdParams = new ResetPwdParams();
                    resetPwdParams.setUsername(split[0]);
                    resetPwdParams.setCountry(split[1]);
                    params = new GetValidCodeForResetParams(split[0], split[1]);

                } else {// 邮箱注册
                    resetPwdParams = new ResetPwdParams();
                    resetPwdParams.setUsername(content);
                    // Email resets send an empty country, and resetPwdParams gets no country in
                    // this branch.
                    params = new GetValidCodeForResetParams(content, "");
                }
                // Set before the request so a second tap on the same step returns early until a
                // callback sets it back to -1.
                loadingPage = 1;
                networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {

                    @Override
                    public void onError(VolleyError error) {
                        // The step 1 page of the active flow gets its button back so the user can
                        // retry. The index is 1 for phone and 0 for email.
                        loadingPage = -1;
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);

                        if (isRegistByPhone) {
                            ((NewResetPwdStep1Pager) pages.get(1)).setBtnEnable(true);
                        } else {
                            ((NewResetPwdEmailStep1Pager) pages.get(0)).setBtnEnable(true);
                        }

                    }

                    @Override
                    public void onSuccess(BasicResult result) {
                        loadingPage = -1;
                        addSecondPage(result);
                    }
                }));
                break;
            case 2:// 重置密码第二步
                addThirdPage(content);
                break;
            case 3:// 重置密码第三步(重新设置密码)
                // The reset request reuses the username, country and code gathered in steps 1 and
                // 2, so steps 1 and 2 must have run first.
                resetPwdParams.setUserpwd(content);
                loadingPage = 3;
                networkModel.loadDataFromServer(new SocketRequest(resetPwdParams,
                        new NetworkListener<BasicResult>() {

                            @Override
                            public void onError(VolleyError error) {
                                loadingPage = -1;
                                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);

                                if (isRegistByPhone) {
                                    ((NewResetPwdStep3Pager) pages.get(3)).setBtnEnable(true);
                                } else {
                                    ((NewResetPwdEmailStep3Pager) pages.get(3)).setBtnEnable(true);
                                }

                            }

                            @Override
                            public void onSuccess(BasicResult result) {
                                loadingPage = -1;

                                // Code 0 means the password was reset and 6 means a wrong
                                // verification code. Any other code shows nothing and leaves the
                                // user on this page, its button on again.
                                if (result.code == 0) {
                                    AppDefault ad = new AppDefault();
                                    ad.setUsername(resetPwdParams.getUsername());

                                    ad.setPassword(resetPwdParams.getUserpwd());

                                    ad.setCountry(resetPwdParams.getCountry());

                                    // A page 4 left by an earlier reset is replaced.
                                    pages.subList(4, pages.size()).clear();
                                    if (isRegistByPhone) {
                                        NewResetPwdStep4Pager pager = new NewResetPwdStep4Pager(
                                                NewGetPassword.this);
                                        pager.setData(null, resetPwdParams.getUsername(),
                                                resetPwdParams.getUserpwd());
                                        pages.add(pager);
                                    } else {
                                        NewResetPwdEmailStep4Pager pager = new NewResetPwdEmailStep4Pager(
                                                NewGetPassword.this);
                                        pager.setData(null, resetPwdParams.getUsername(),
                                                resetPwdParams.getUserpwd());
                                        pages.add(pager);
                                    }

                                    // The adapter is told about the new page before
                                    // setCurrentItem(4), so the pager knows the fifth item exists
                                    // when it moves to it.
                                    adapter.notifyDataSetChanged();
                                    mViewPager.setCurrentItem(4);
                                    title_bar_name.setText(getString(R.string.reset_pwd_success));
                                } else {
                                    if (result.code == 6) {
                                        PromptUtil.toast(getApplicationContext(),
                                                R.string.validcode_wrong);
                                    }
                                    if (isRegistByPhone) {
                                        ((NewResetPwdStep3Pager) pages.get(3)).setBtnEnable(true);
                                    } else {
                                        ((NewResetPwdEmailStep3Pager) pages.get(3)).setBtnEnable(true);
                                    }
                                }
                            }
                        }));
                break;
            case 4:// 重置完密码点击确定
                // Result code 100 tells the calling activity that the reset finished.
                setResult(100);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10000 with result 10001 carries the chosen country as "number" and "name"
        // extras. It goes only to the phone step 1 page at index 1.
        if (requestCode == 10000 && resultCode == 10001) {
            countryCode = data.getStringExtra("number");
            countryName = data.getStringExtra("name");
            ((NewResetPwdStep1Pager) pages.get(1)).onCountryChooded(countryName, countryCode);
        }
    }

    private String countryCode;
    private String countryName;

    // Countdown ticks for the verification code: 1 = phone, 2 = email
    @Override
    protected void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                // Each tick pre-decrements and reschedules itself one second later. From 120 the
                // first tick shows 119, and the tick about 119 seconds later shows 0. The next
                // tick brings the value to -1, resets it to 120 and schedules nothing more.
                if (--lasttime >= 0) {
                    ((NewResetPwdStep2Pager) pages.get(2)).refreshLasttime(lasttime);
                    validcodeHandler.sendEmptyMessageDelayed(1, 1000L);
                } else {
                    lasttime = 120;
                }
                break;

            case 2:
                if (--lasttime >= 0) {
                    ((NewResetPwdEmailStep2Pager) pages.get(2)).refreshLasttime(lasttime);
                    validcodeHandler.sendEmptyMessageDelayed(2, 1000L);
                } else {
                    lasttime = 120;
                }
                break;

            default:
                break;
        }
    }


    /**
     * Handles the step 1 response. A code of 0 shows step 2 for the active flow and starts its
     * countdown. Any other code shows that the account doesn't exist and turns the step 1 button
     * back on.
     */
    void addSecondPage(BasicResult result) {

        loadingPage = -1;
        if (result.code == 0) {

            String tag = "手机号码找回密码";
            MyLogger.kLog().i(tag);
            if (isRegistByPhone) {
                // A step 2 page is added only if index 2 is empty, so a page kept after going back
                // is reused. Its username is refreshed either way.
                if (pages.size() < 3) {
                    pages.add(new NewResetPwdStep2Pager(this));
                    adapter.notifyDataSetChanged();
                }
                ((NewResetPwdStep2Pager) pages.get(2)).setUsername(resetPwdParams.getUsername());
                mViewPager.setCurrentItem(2);
                title_bar_name.setText(getString(R.string.input_validcode_title));
                // Sent with no delay, so the first tick lowers lasttime and shows 119 at once.
                validcodeHandler.sendEmptyMessage(1);
            } else {

                tag = "邮箱找回密码";
                MyLogger.kLog().i(tag);

                if (pages.size() < 3) {
                    pages.add(new NewResetPwdEmailStep2Pager(this));
                    adapter.notifyDataSetChanged();
                }
                ((NewResetPwdEmailStep2Pager) pages.get(2)).setUsername(resetPwdParams
                        .getUsername());
                mViewPager.setCurrentItem(2);
                title_bar_name.setText(getString(R.string.input_validcode_title));
                validcodeHandler.sendEmptyMessage(2);
            }

        } else {
            PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
            if (isRegistByPhone) {
                ((NewResetPwdStep1Pager) pages.get(1)).setBtnEnable(true);
            } else {
                ((NewResetPwdEmailStep1Pager) pages.get(0)).setBtnEnable(true);
            }
        }

    }

    /**
     * Stops the active flow's countdown, stores the typed code for the reset request, and adds or
     * reuses the step 3 page at index 3.
     */
    void addThirdPage(String vericode) {

        if (isRegistByPhone) {
            validcodeHandler.removeMessages(1);
            resetPwdParams.setValidcode(vericode);
            // Like in addSecondPage, the page is added only when index 3 is empty, so repeated
            // passes through step 2 don't grow the list.
            if (pages.size() < 4) {
                pages.add(new NewResetPwdStep3Pager(this));
                adapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(3);
            title_bar_name.setText(getString(R.string.reset_new_pwd));
        } else {
            // 邮箱注册
            validcodeHandler.removeMessages(2);
            resetPwdParams.setValidcode(vericode);

            if (pages.size() < 4) {
                pages.add(new NewResetPwdEmailStep3Pager(this));
                adapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(3);
            title_bar_name.setText(getString(R.string.reset_new_pwd));
        }

    }

    /**
     * Requests another code for the active flow. On success it posts a countdown tick without
     * resetting lasttime. A failure shows a message and turns the resend button back on.
     */
    public void getValidCodeAgain() {

        if (isRegistByPhone) {

            // Both branches send the params stored in step 1, so this must only run once step 1
            // has built them.
            networkModel.loadDataFromServer(new SocketRequest(params,
                    new NetworkListener<BasicResult>() {

                        @Override
                        public void onSuccess(BasicResult result) {
                            if (result.code == 0) {
                                validcodeHandler.sendEmptyMessage(1);
                            } else {
                                PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
                                ((NewResetPwdStep2Pager) pages.get(2)).refreshLasttime(0);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                            ((NewResetPwdStep2Pager) pages.get(2)).refreshLasttime(0);
                        }
                    }));
        } else if (isRegistByEmail) {

            networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {

                @Override
                public void onSuccess(BasicResult result) {
                    if (result.code == 0) {
                        validcodeHandler.sendEmptyMessage(2);
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.phonenumber_not_exist);
                        ((NewResetPwdEmailStep2Pager) pages.get(2)).refreshLasttime(0);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    ((NewResetPwdEmailStep2Pager) pages.get(2)).refreshLasttime(0);
                }
            }));

        }

    }

}
