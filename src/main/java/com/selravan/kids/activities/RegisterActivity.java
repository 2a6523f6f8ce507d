/*
 * Runs a two-flow sign-up screen, by phone or by email, inside one pager whose page list both
 * flows share. Indices 0 and 1 hold the email and phone step-1 pages, and the active flow appends
 * its step 2, 3 and 4 pages at indices 2 to 4 as server replies arrive. Each step requests a
 * validation code, registers, logs in, stores the session in AppDefault and fetches the watch list
 * before showing a final page. The integer loadingPage tracks which request is pending or which
 * retry applies, and it gates the back key, the tabs and repeated steps. A handler ticks a
 * once-per-second countdown on the code page, and step 4 closes the screen with result 200 or 100.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.register.RegistByEmailStep1Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep2Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep3Pager;
import com.selravan.kids.mvp.register.RegistByEmailStep4Pager;
import com.selravan.kids.mvp.register.RegisterPagerAdapter;
import com.selravan.kids.mvp.register.RegisterStep1Pager;
import com.selravan.kids.mvp.register.RegisterStep2Pager;
import com.selravan.kids.mvp.register.RegisterStep3Pager;
import com.selravan.kids.mvp.register.RegisterStep4Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailGetValidCodeParams;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.request.EmailRegisterParams;
import com.selravan.kids.network.socket.request.GetValidCodeParams;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.request.RegisterParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.BasePager;
import com.selravan.kids.view.MyViewPager2;

import common.utils.MyLogger;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the back icon, the two tab labels and the next
 * button. The public nextPage overloads and getValidCodeAgain take input from outside the
 * activity: the three-argument overload serves the email flow and the two-argument one the phone
 * flow.
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {


    /**
     * Created at email step 1, then filled with username, phone, code and password over steps 1 to
     * 3. The code resend and the email login read it back.
     */
    EmailRegisterParams emailRegisterParams;
    /**
     * Index of the phone step-1 page. Phone steps 2, 3 and 4 sit at PHONE_START_COUNT plus 1, 2
     * and 3, that is indices 2, 3 and 4.
     */
    public static final int PHONE_START_COUNT = 1;
    /**
     * Index of the email step-2 page, not of email step 1, which is EMAIL_START_COUNT minus 2,
     * that is 0. Email steps 3 and 4 sit at 3 and 4. The value 2 doubles as the handler message
     * code for the email countdown.
     */
    public static final int EMAIL_START_COUNT = 2;

    /**
     * Nothing removes indices 0 and 1, so they always hold the two step-1 pages. Every cast by
     * index therefore assumes the active flow built the pages from index 2 on.
     */
    private List<BasePager> pages;
    private RegisterPagerAdapter adapter;
    private MyViewPager2 mViewPager;
    private Button title_next_iv;
    private TextView title_bar_name;
    private TextView phone_regist_tv;
    private TextView email_regist_tv;
    /**
     * -1 means idle. 1 and 2 mark a pending phone or email code request, and 3 and 4 mark phone or
     * email registration, login and list loading. -2 means registration worked but login failed,
     * and -3 means login worked but the watch list failed.
     */
    private int loadingPage;// 加载注册信息时防止多次连接服务器
    private String countryName;// 国家名
    private String countryCode;// 国家代码

    /**
     * Created at phone step 1 from the split message, then given the code at step 2 and the
     * password at step 3.
     */
    private RegisterParams registerParams;
    boolean isShowSoftInput;
    private View root_view;
    /**
     * The two flags change together in the tab handlers and start as email, so exactly one of them
     * is true at any time.
     */
    private boolean isRegistByPhone = false;
    private boolean isRegistByEmail = true;


    public static String ADD_ACT;
    public String MAIN_ACT;

    NetworkModel networkModel;
    /**
     * Seconds shown on the code page. It starts at 120 and is set back to 120 when a countdown
     * finishes, when one is cancelled and when the tabs are switched.
     */
    int lasttime;// 验证码有效时间 s
    /**
     * Carries the countdown ticks, code 1 for the phone flow and code 2 for the email flow, which
     * handleMessage consumes. onDestroy, the back key and the tabs remove both codes to stop a
     * running count.
     */
    MyHandler validcodeHandler = new MyHandler(this);

    /**
     * Each tick decrements first. From 120 the first tick shows 119 and reposts after 1000 ms, and
     * so on down to a shown 0. The next tick drops lasttime to -1, so nothing is reposted and
     * lasttime returns to 120: 120 ticks in all.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (--lasttime >= 0) {
                    ((RegisterStep2Pager) pages
                            .get(PHONE_START_COUNT + 1)).refreshLasttime(lasttime);
                    validcodeHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // The reset after the count passes zero is what lets a resend start cleanly
                    // again from 119.
                    lasttime = 120;
                }
                break;
            case 2:
                // Same countdown for the email flow, refreshing the email code page at index 2.
                if (--lasttime >= 0) {
                    ((RegistByEmailStep2Pager) pages.get(EMAIL_START_COUNT))
                            .refreshLasttime(lasttime);
                    validcodeHandler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    lasttime = 120;
                }
                break;
            default:
                break;
        }
    }

    /**
     * loadingPage starts idle and lasttime at 120, before any click can start a request or a
     * countdown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        networkModel = new NetworkModel();
        initView();
        loadingPage = -1;
        lasttime = 120;
        MAIN_ACT = getString(R.string.open_app_prefix)
                + getString(R.string.app_name);
        // ADD_ACT is static, so it holds the string loaded by the most recently created instance.
        ADD_ACT = getString(R.string.add_watch);
    }

    /**
     * Builds only the two step-1 pages: email at index 0, created with showButton(false), and
     * phone at index 1. The email tab starts selected, matching the flag defaults.
     */
    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.new_user_title));
        phone_regist_tv = (TextView) findViewById(R.id.phone_regist_tv);
        email_regist_tv = (TextView) findViewById(R.id.email_regist_tv);
        title_next_iv = (Button) findViewById(R.id.title_next_iv);
        title_next_iv.setOnClickListener(this);
        phone_regist_tv.setOnClickListener(this);
        email_regist_tv.setOnClickListener(this);

        phone_regist_tv.setSelected(false);
        email_regist_tv.setSelected(true);

        mViewPager = (MyViewPager2) findViewById(R.id.pager);
        pages = new ArrayList<BasePager>();
        pages.add(new RegistByEmailStep1Pager(this).showButton(false));
        pages.add(new RegisterStep1Pager(this));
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
        // Both countdown codes are removed so that no delayed tick reaches the pages after the
        // activity is destroyed.
        validcodeHandler.removeMessages(1);
        validcodeHandler.removeMessages(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                int index = mViewPager.getCurrentItem();
                // && binds tighter than ||, so this reads (email and index 0) or (phone and index
                // 1). Back on a flow's first page closes the screen.
                if (isRegistByEmail && index == 0 || isRegistByPhone && index == PHONE_START_COUNT) {
                    finish();
                } else if (index == PHONE_START_COUNT + 2) {
                    if (isRegistByPhone) {
                        Intent intent = new Intent();
                        intent.putExtra("countryName", getString(R.string.regist_main_land));// 大陆
                        intent.putExtra("countryCode", "+86");
                        setResult(2, intent);
                    } else if (isRegistByEmail) {
                        Intent intent = new Intent();
                        intent.putExtra("countryName", getString(R.string.regist_main_land));// 大陆
                        intent.putExtra("countryCode", "+86");
                        setResult(2, intent);
                    }
                    finish();

                } else {
                    // Back is ignored while a request is in flight. Otherwise both countdowns
                    // stop, every page is cleared and the pager returns to step 1 of the selected
                    // tab.
                    if (loadingPage != -1)
                        return;
                    validcodeHandler.removeMessages(1);
                    validcodeHandler.removeMessages(2);
                    lasttime = 120;
                    for (int i = 0; i < pages.size(); i++) {
                        pages.get(i).clear();
                    }
                    // Phone returns to index 1 and email to index 0. Unlike a tab switch, the
                    // later pages stay in the list and are only cleared.
                    mViewPager.setCurrentItem(isRegistByPhone ? PHONE_START_COUNT : 0);
                    title_next_iv.setVisibility(View.VISIBLE);
                    title_bar_name.setText(getString(R.string.new_user_title));
                }
                break;
            case R.id.phone_regist_tv:
                // Phone tab: shows index 1, wipes the input held by every page and drops the later
                // steps of the email flow. Ignored unless loadingPage is idle (-1).
                if (loadingPage != -1)
                    return;
                // The tab reacts only when loadingPage is -1, so after a pending request it does
                // nothing until the reply resets the state.
                mViewPager.setCurrentItem(PHONE_START_COUNT);
                isRegistByPhone = true;
                isRegistByEmail = false;
                phone_regist_tv.setSelected(true);
                email_regist_tv.setSelected(false);
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).clear();
                }
                dropLaterSteps();
                break;
            case R.id.email_regist_tv:
                if (loadingPage != -1)
                    return;
                // EMAIL_START_COUNT - 2 evaluates to 0, the email step-1 page.
                mViewPager.setCurrentItem(EMAIL_START_COUNT - 2);
                isRegistByPhone = false;
                isRegistByEmail = true;
                phone_regist_tv.setSelected(false);
                email_regist_tv.setSelected(true);
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).clear();
                }
                dropLaterSteps();
                break;
            case R.id.title_next_iv:
                submitInformation();
                break;
            default:
                break;
        }
    }

    /**
     * Stops both countdowns and removes the pages after the two step 1 pages, so the flow of the
     * selected tab adds its own steps at indices 2 to 4.
     */
    private void dropLaterSteps() {
        validcodeHandler.removeMessages(1);
        validcodeHandler.removeMessages(2);
        lasttime = 120;
        // subList(2, size) covers every page from step 2 onward. With only the two step-1 pages
        // present the range is empty and nothing is removed.
        pages.subList(PHONE_START_COUNT + 1, pages.size()).clear();
        adapter.notifyDataSetChanged();
        title_next_iv.setVisibility(View.VISIBLE);
        title_bar_name.setText(getString(R.string.new_user_title));
    }

    /**
     * Passes the next-button tap to the step-1 page of the active flow, phone at index 1 or email
     * at index 0. What gets submitted then depends on that page.
     */
    private void submitInformation() {
        if (isRegistByPhone) {
            ((RegisterStep1Pager) pages.get(1)).submit();
        } else if (isRegistByEmail) {
            ((RegistByEmailStep1Pager) pages.get(EMAIL_START_COUNT - 2)).submit();
        }
    }

    /**
     * Phone flow. Step 1 requests a code, step 2 stores it, step 3 registers or retries, and step
     * 4 closes the screen. The guard drops a call whose step equals the pending loadingPage, so a
     * second step-1 call before the reply returns at once.
     */
    public void nextPage(int step, String msg) {

        if (loadingPage == step)// 防止多次点击
            return;

        switch (step) {
            case 1:// 获取验证码
                // msg must have the form username:country. For "u1:c1", datas[0] is "u1" and
                // datas[1] is "c1". Only the first two parts are used.
                String[] datas = msg.split(":");
                registerParams = new RegisterParams();
                registerParams.setUsername(datas[0]);
                registerParams.setCountry(datas[1]);
                showProgress();
                loadingPage = 1;
                networkModel.loadDataFromServer(new SocketRequest(
                        new GetValidCodeParams(datas[0], datas[1]),
                        new NetworkListener<BasicResult>() {
                            @Override
                            public void onSuccess(BasicResult result) {
                                loadingPage = -1;
                                hideProgress();
                                // Only code 0 hides the next button and advances. Code 2 shows the
                                // username-exists message, and any other code only clears the
                                // loading state.
                                if (result.code == 0) {
                                    title_next_iv.setVisibility(View.GONE);
                                }
                                if (result.code == 0) {
                                    // The size check adds the phone step-2 page only while the
                                    // list holds fewer than three pages, so returning to this step
                                    // reuses the page already built.
                                    if (pages.size() < PHONE_START_COUNT + 2) {
                                        pages.add(new RegisterStep2Pager(
                                                RegisterActivity.this));
                                        adapter.notifyDataSetChanged();
                                    }

                                    ((RegisterStep2Pager) pages
                                            .get(PHONE_START_COUNT + 1))
                                            .setUsername(registerParams
                                                    .getUsername());
                                    mViewPager
                                            .setCurrentItem(PHONE_START_COUNT + 1);
                                    title_bar_name
                                            .setText(getString(R.string.input_validcode_title));
                                    // Starts the phone countdown at once. The first tick takes
                                    // lasttime from 120 to 119.
                                    validcodeHandler.sendEmptyMessage(1);
                                } else if (result.code == 2) {
                                    PromptUtil.toast(
                                            getApplicationContext(),
                                            R.string.username_exists);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                loadingPage = -1;
                                hideProgress();
                                // A failed request turns the phone step-1 button back on so the
                                // user can try again.
                                PromptUtil
                                        .toast(getApplicationContext(),
                                                R.string.app_no_connection);
                                ((RegisterStep1Pager) pages
                                        .get(PHONE_START_COUNT)).setBtnEnable(true);
                            }
                        }));
                break;
            case 2:// 验证码验证通过
                // The code is only stored here. The server checks it with the registration at step
                // 3, where code 6 reports a wrong code.
                validcodeHandler.removeMessages(1);
                registerParams.setValidcode(msg);
                // Adds the step-3 page only while the list holds fewer than four pages, then shows
                // index 3.
                if (pages.size() < PHONE_START_COUNT + 3) {
                    pages.add(new RegisterStep3Pager(this));
                    adapter.notifyDataSetChanged();
                }
                mViewPager.setCurrentItem(PHONE_START_COUNT + 2);
                title_bar_name.setText(getString(R.string.register_title));
                break;
            case 3:// 注册
                // -1 starts registration, -2 repeats only the login and -3 repeats only the
                // watch-list fetch. The guard already drops a call while loadingPage is 3, and any
                // other value falls through with no effect.
                if (loadingPage == -1) {
                    registerParams.setUserpwd(msg);
                    loadingPage = 3;
                    networkModel
                            .loadDataFromServer(new SocketRequest(
                                    registerParams,
                                    new NetworkListener<BasicResult>() {
                                        @Override
                                        public void onSuccess(BasicResult result) {
                                            // Code 0 chains into login and code 6 means a wrong
                                            // validation code. Any other code lets the user
                                            // submit again.
                                            if (result.code == 0) {
                                                // loadingPage stays 3 through login and the list
                                                // fetch, so back, the tabs and repeated submits stay
                                                // blocked meanwhile.
                                                login(registerParams
                                                                .getUsername(),
                                                        registerParams
                                                                .getUserpwd(),
                                                        registerParams.getCountry());
                                            } else if (result.code == 6) {
                                                loadingPage = -1;
                                                PromptUtil.toast(
                                                        getApplicationContext(),
                                                        R.string.validcode_wrong);
                                            } else {
                                                loadingPage = -1;
                                                ((RegisterStep3Pager) pages
                                                        .get(PHONE_START_COUNT + 2))
                                                        .setBtnEnable(true);
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            loadingPage = -1;
                                            PromptUtil
                                                    .toast(getApplicationContext(),
                                                            R.string.app_no_connection);
                                            ((RegisterStep3Pager) pages
                                                    .get(PHONE_START_COUNT + 2))
                                                    .setBtnEnable(true);
                                        }
                                    }));

                } else if (loadingPage == -2) {// 注册成功,但登录时出现网络问题，点击重新登录
                    loadingPage = 3;
                    login(registerParams.getUsername(),
                            registerParams.getUserpwd(),
                            registerParams.getCountry());
                } else if (loadingPage == -3) {// 注册成功且登录成功,
                    // 获取手表列表时发生网络问题，且用户点击重试
                    loadingPage = 3;
                    // Reads the key and user id that the earlier successful login saved into
                    // AppDefault.
                    AppDefault appDefault = new AppDefault();
                    terminallist(appDefault.getUserkey(),
                            appDefault.getUserid());
                }

                break;
            case 4:
                // Step 4 closes with result 200 when msg equals ADD_ACT. Any other message, null
                // included, gives 100.
                if (ADD_ACT.equals(msg)) {
                    setResult(200);
                    finish();
                } else {
                    setResult(100);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Email flow, with the same four steps as the phone overload. The phone argument is used only
     * at step 1.
     */
    public void nextPage(int step, String msg, String phone) {
        // The exception for 4 matters. After a successful email registration, loadingPage stays 4,
        // so without it the final step-4 call would still be dropped whenever the state is 4.
        if (loadingPage != 4 && loadingPage == step)// 防止多次点击
            return;

        switch (step) {
            case 1:// 获取验证码
                emailRegisterParams = new EmailRegisterParams();
                emailRegisterParams.setUsername(msg);
                emailRegisterParams.setPhone(phone);
                // 2 marks the email code request as pending, which keeps back and the tabs
                // inactive until a reply sets loadingPage to -1.
                loadingPage = 2;
                showProgress();
                networkModel.loadDataFromServer(new SocketRequest(
                        new EmailGetValidCodeParams(msg), new NetworkListener<BasicResult>() {
                    @Override
                    public void onSuccess(BasicResult result) {
                        loadingPage = -1;
                        hideProgress();
                        if (result.code == 0) {
                            title_next_iv.setVisibility(View.GONE);
                        }
                        if (result.code == 0) {
                            // After a tab switch the list holds two pages. The check then adds the
                            // email step-2 page at index 2, and only once.
                            if (pages.size() < EMAIL_START_COUNT + 1) {
                                pages.add(new RegistByEmailStep2Pager(RegisterActivity.this));
                                adapter.notifyDataSetChanged();
                            }

                            ((RegistByEmailStep2Pager) pages.get(EMAIL_START_COUNT))
                                    .setUsername(emailRegisterParams.getUsername());
                            mViewPager.setCurrentItem(EMAIL_START_COUNT);
                            title_bar_name.setText(getString(R.string.input_validcode_title));
                            // EMAIL_START_COUNT is 2, the message code that handleMessage treats
                            // as the email countdown.
                            validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
                        } else if (result.code == 2) {
                            PromptUtil.toast(getApplicationContext(), R.string.username_exists);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingPage = -1;
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        ((RegistByEmailStep1Pager) pages.get(EMAIL_START_COUNT - 2))
                                .setBtnEnable(true);
                    }
                }));
                loadingPage = 2;
                break;
            case 2:// 验证码验证通过
                // Stops the email countdown. The code is sent to the server only with the
                // registration at step 3.
                validcodeHandler.removeMessages(EMAIL_START_COUNT);
                emailRegisterParams.setValidcode(msg);
                // Adds the email step-3 page only while fewer than four pages exist, then shows
                // index 3.
                if (pages.size() < EMAIL_START_COUNT + 2) {
                    pages.add(new RegistByEmailStep3Pager(this));
                    adapter.notifyDataSetChanged();
                }
                mViewPager.setCurrentItem(EMAIL_START_COUNT + 1);
                title_bar_name.setText(getString(R.string.register_title));
                break;
            case 3:// 注册
                // Registration sets loadingPage to 4. The guard lets 4 through, so further step-3
                // calls reach this chain and fall through every branch until a reply resets the
                // state.
                if (loadingPage == -1) {
                    emailRegisterParams.setUserpwd(msg);
                    loadingPage = 4;
                    MyLogger.jLog().i("邮箱注册");
                    networkModel.loadDataFromServer(new SocketRequest(
                            emailRegisterParams,
                            new NetworkListener<BasicResult>() {
                                @Override
                                public void onSuccess(BasicResult result) {
                                    // Code 0 goes on to the email login, code 6 reports a wrong
                                    // code and code 2 an existing username. Any other code turns
                                    // the step-3 button back on.
                                    if (result.code == 0) {
                                        login(emailRegisterParams.getUsername(),
                                                emailRegisterParams.getUserpwd());
                                    } else if (result.code == 6) {
                                        loadingPage = -1;
                                        PromptUtil.toast(getApplicationContext(),
                                                R.string.validcode_wrong);
                                    } else if (result.code == 2) {
                                        loadingPage = -1;
                                        PromptUtil.toast(getApplicationContext(),
                                                R.string.username_exists);
                                    } else {
                                        loadingPage = -1;
                                        ((RegistByEmailStep3Pager) pages.get(EMAIL_START_COUNT + 1))
                                                .setBtnEnable(true);
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    loadingPage = -1;
                                    PromptUtil.toast(getApplicationContext(),
                                            R.string.app_no_connection);
                                    ((RegistByEmailStep3Pager) pages.get(EMAIL_START_COUNT + 1))
                                            .setBtnEnable(true);
                                }
                            }));

                } else if (loadingPage == -2) {// 注册成功,但登录时出现网络问题，点击重新登录
                    loadingPage = 4;
                    login(emailRegisterParams.getUsername(),
                            emailRegisterParams.getUserpwd());
                } else if (loadingPage == -3) {// 注册成功且登录成功,
                    // 获取手表列表时发生网络问题，且用户点击重试
                    loadingPage = 4;
                    // loadingPage ends at 3. The guard then drops further step-3 calls while the
                    // list fetch is pending.
                    loadingPage = 3;
                    AppDefault appDefault = new AppDefault();
                    terminallist(appDefault.getUserkey(),
                            appDefault.getUserid());
                }

                break;
            case 4:
                if (ADD_ACT.equals(msg)) {
                    setResult(200);
                    finish();
                } else {
                    setResult(100);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only the pair of request code 10000 and result code 10001. The extras number and
     * name go to the phone step-1 page, whose cast holds because index 1 always contains it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && resultCode == 10001) {
            countryCode = data.getStringExtra("number");
            countryName = data.getStringExtra("name");
            ((RegisterStep1Pager) pages.get(PHONE_START_COUNT))
                    .onCountryChooded(countryName, countryCode);
        }
    }

    /**
     * Requests a new code for the flow in use and restarts the countdown on success. A failure
     * shows a message and turns the resend button back on. Expects the previous countdown to have
     * ended.
     */
    public void getValidCodeAgain() {
        if (isRegistByPhone) {
            networkModel.loadDataFromServer(new SocketRequest(
                    new GetValidCodeParams(registerParams.getUsername(),
                            registerParams.getCountry()),
                    new NetworkListener<BasicResult>() {
                        @Override
                        public void onSuccess(BasicResult result) {
                            // lasttime was set back to 120 when the previous count ended, so this
                            // tick restarts the display at 119.
                            validcodeHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                            ((RegisterStep2Pager) pages.get(PHONE_START_COUNT + 1)).refreshLasttime(0);
                        }
                    }));
        } else if (isRegistByEmail) {
            networkModel.loadDataFromServer(new SocketRequest(
                    new EmailGetValidCodeParams(emailRegisterParams.getUsername()),
                    new NetworkListener<BasicResult>() {
                        @Override
                        public void onSuccess(BasicResult result) {
                            // EMAIL_START_COUNT + 0 is 2, the email countdown code.
                            validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT + 0);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                            ((RegistByEmailStep2Pager) pages.get(EMAIL_START_COUNT)).refreshLasttime(0);
                        }
                    }));
        }
    }

    // 注册成功,登录
    private void login(final String username, final String userpwd,
                       final String country) {
        // On code 0 the session and credentials go into AppDefault before the watch list is
        // fetched with the new key. Other codes set -2, so the next submit repeats only the login.
        networkModel.loadDataFromServer(new SocketRequest(new LoginParams(
                username, userpwd, country),
                new NetworkListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        if (result.code == 0) {
                            AppDefault appDefault = new AppDefault();
                            appDefault.setUserid(result.result.userid);
                            appDefault.setUserkey(result.result.userkey);
                            appDefault.setProducts(result.result.products);
                            appDefault
                                    .setVideouserid(result.result.videouserid);
                            appDefault.setUsername(username);
                            appDefault.setPassword(userpwd);
                            appDefault.setCountry(country);

                            terminallist(result.result.userkey, result.result.userid);
                        } else {
                            // This overload is called only from the phone flow, so both failure
                            // paths turn back on the phone step-3 page at index 3.
                            loadingPage = -2;
                            ((RegisterStep3Pager) pages.get(PHONE_START_COUNT + 2))
                                    .setBtnEnable(true);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingPage = -2;
                        PromptUtil.toast(getApplicationContext(),
                                R.string.app_no_connection);
                        ((RegisterStep3Pager) pages.get(PHONE_START_COUNT + 2))
                                .setBtnEnable(true);
                    }
                }));
    }

    /**
     * Email counterpart of the phone login. It sends no country, saves the same AppDefault fields
     * except country, and on failure sets -2 and turns back on the email step-3 page at index 3.
     */
    private void login(final String username, final String userpwd) {
        networkModel.loadDataFromServer(new SocketRequest(new EmailLoginParams(
                username, userpwd),
                new NetworkListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        if (result.code == 0) {
                            AppDefault appDefault = new AppDefault();
                            appDefault.setUserid(result.result.userid);
                            appDefault.setUserkey(result.result.userkey);
                            appDefault.setProducts(result.result.products);
                            appDefault
                                    .setVideouserid(result.result.videouserid);
                            appDefault.setUsername(username);
                            appDefault.setPassword(userpwd);

                            // The new key and user id go straight into the list fetch. They are
                            // also saved in AppDefault, where a -3 retry reads them.
                            terminallist(result.result.userkey, result.result.userid);
                        } else {
                            loadingPage = -2;
                            ((RegistByEmailStep3Pager) pages.get(EMAIL_START_COUNT + 1))
                                    .setBtnEnable(true);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingPage = -2;
                        PromptUtil.toast(getApplicationContext(),
                                R.string.app_no_connection);
                        ((RegistByEmailStep3Pager) pages.get(EMAIL_START_COUNT + 1))
                                .setBtnEnable(true);
                    }
                }));
    }

    /**
     * Final step of both flows. It loads the watch list and appends the step-4 page of the active
     * flow. A failure sets -3 so the next step-3 submit retries only this fetch.
     */
    private void terminallist(String userkey, String userid) {
        networkModel.loadDataFromServer(new SocketRequest(
                new TerminalListParams(userkey, userid),
                new NetworkListener<TerminallistResult>() {
                    @Override
                    public void onSuccess(TerminallistResult result) {
                        // A non-zero code changes no state or page. loadingPage keeps its
                        // in-flight value.
                        if (result.code == 0) {
                            MyLogger.kLog().i("isRegistByPhone:" + isRegistByPhone + "isRegistByEmail:" + isRegistByEmail);
                            if (isRegistByPhone) {
                                RegisterStep4Pager pager = new RegisterStep4Pager(
                                        RegisterActivity.this);
                                // An empty list gives the page ADD_ACT, which the step-4 branch of
                                // nextPage maps to result 200. A non-empty list gives MAIN_ACT.
                                if (result.result.isEmpty()) {
                                    pager.setData(ADD_ACT,
                                            registerParams.getUsername(),
                                            registerParams.getUserpwd());
                                } else {
                                    pager.setData(MAIN_ACT,
                                            registerParams.getUsername(),
                                            registerParams.getUserpwd());
                                }

                                // No size check here. After steps 1 to 3 the list holds four
                                // pages, so the new pager lands at index 4, the index selected
                                // next.
                                pages.add(pager);
                                adapter.notifyDataSetChanged();
                                mViewPager.setCurrentItem(PHONE_START_COUNT + 3);
                                title_bar_name
                                        .setText(getString(R.string.regist_done_title));
                            } else {
                                MyLogger.kLog().i("RegistByEmailStep4Pager");
                                RegistByEmailStep4Pager pager = new RegistByEmailStep4Pager(
                                        RegisterActivity.this);
                                if (result.result.isEmpty()) {
                                    pager.setData(ADD_ACT,
                                            emailRegisterParams.getUsername(),
                                            emailRegisterParams.getUserpwd());
                                } else {
                                    pager.setData(MAIN_ACT,
                                            emailRegisterParams.getUsername(),
                                            emailRegisterParams.getUserpwd());
                                }

                                pages.add(pager);
                                adapter.notifyDataSetChanged();
                                // EMAIL_START_COUNT + 2 is 4, the same slot the phone flow uses
                                // for its final page.
                                mViewPager.setCurrentItem(EMAIL_START_COUNT + 2);
                                title_bar_name
                                        .setText(getString(R.string.regist_done_title));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Registration and login have both succeeded by now. Only the list fetch
                        // is repeated on the next step-3 submit, using the key saved in
                        // AppDefault.
                        loadingPage = -3;
                        if (isRegistByPhone) {
                            ((RegisterStep3Pager) pages.get(PHONE_START_COUNT + 2))
                                    .setBtnEnable(true);
                        } else {
                            ((RegistByEmailStep3Pager) pages.get(EMAIL_START_COUNT + 1))
                                    .setBtnEnable(true);
                        }
                    }
                }));
    }
}
