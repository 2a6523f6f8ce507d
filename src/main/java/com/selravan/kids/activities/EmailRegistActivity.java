/*
 * Runs email sign-up as a pager of steps: the user requests a code for an email, enters the code,
 * sets a password, and then sees a done page. Each step's pager calls nextPage with its step
 * number. nextPage sends the server requests and appends the next pager only after the previous
 * request succeeds. After registration succeeds, the code logs in with the same name and password,
 * saves the session in AppDefault, fetches the device list, and shows a final page whose target
 * depends on whether that list is empty. loadingPage is the request state shared by all these
 * callbacks; it blocks repeat taps and tells a retry where to resume.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.selravan.kids.mvp.register.RegisterStep3Pager;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.EmailGetValidCodeParams;
import com.selravan.kids.network.socket.request.EmailLoginParams;
import com.selravan.kids.network.socket.request.EmailRegisterParams;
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

public class EmailRegistActivity extends BaseActivity implements View.OnClickListener{
	private TextView title_bar_name;
	private List<BasePager> pages;
	private MyViewPager2 mViewPager;
	private RegisterPagerAdapter adapter;
	/**
	 * ADD_ACT and MAIN_ACT are filled from string resources in onCreate. The done page is given
	 * one of them, and nextPage(4) compares its params against ADD_ACT to pick the result code.
	 */
	public static String ADD_ACT;
	public String MAIN_ACT;
	/**
	 * Message "what" value for the one-second countdown ticks; messages are also removed by this
	 * value to stop the countdown.
	 */
	public static final int EMAIL_START_COUNT = 2;
	private View root_view;
	NetworkModel networkModel;
	private String countryName;
	private String countryCode;
	/**
	 * Request state read by nextPage and set by the callbacks: -1 means idle; 2 means the code
	 * request is running; 3 means registration, login or the device-list fetch is running. -2
	 * follows a failed login and -3 a failed device-list fetch, so a later step-3 submit resumes
	 * at the call that failed.
	 */
	private int loadingPage;
	EmailRegisterParams emailRegisterParams;
	boolean isShowSoftInput;
	/**
	 * Seconds left in the code countdown. It starts at 120 and goes back to 120 whenever the
	 * countdown ends or is cancelled.
	 */
	int lasttime;
	MyHandler validcodeHandler = new MyHandler(this);
	private RegisterParams registerParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_regist);
		networkModel = new NetworkModel();
		initView();
		loadingPage = -1;
		lasttime = 120;
		MAIN_ACT = getString(R.string.open_app_prefix) + getString(R.string.app_name);
		ADD_ACT = getString(R.string.add_watch);
	}
	
	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.new_user_title));
		mViewPager =  (MyViewPager2) findViewById(R.id.pager);
		pages = new ArrayList<BasePager>();
		RegistByEmailStep1Pager step1Pager = new RegistByEmailStep1Pager(this);
		// Only step 1 exists at first. Later pagers are appended by nextPage and terminallist as
		// each step succeeds.
		step1Pager.showButton(true);
		pages.add(step1Pager);
		adapter = new RegisterPagerAdapter(pages);
		mViewPager.setAdapter(adapter);
	}
	@Override
	protected void handleMessage(Message msg) {
		// 验证码倒计时，每秒刷新一次
		if(msg.what == EMAIL_START_COUNT){
			// Pre-decrement: starting from 120, the first tick shows 119 and ticks continue down
			// to 0. The tick after 0 drops the value to -1, resets it to 120 and does not
			// reschedule, so there are 120 refreshes in all.
			if(--lasttime>=0){
				((RegistByEmailStep2Pager)pages.get(1)).refreshLasttime(lasttime);
				validcodeHandler.sendEmptyMessageDelayed(EMAIL_START_COUNT, 1000);
			}else{
				lasttime = 120;
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		networkModel.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown stops once the activity is destroyed.
		validcodeHandler.removeMessages(EMAIL_START_COUNT);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			int currentItem = mViewPager.getCurrentItem();
			if(currentItem==0){//点击了注册界面接口
				finish();
			}else if(currentItem==2){
				Intent intent = new Intent();
				intent.putExtra("countryName", getString(R.string.regist_main_land));
				intent.putExtra("countryCode", "+86");
				setResult(2,intent);
				finish();
			}else{
				// Any other step rewinds to step 1, but not while a request is outstanding.
				// Rewinding stops the countdown, resets the timer and clears every pager's input.
				if(loadingPage != -1)return;
				validcodeHandler.removeMessages(EMAIL_START_COUNT);
				lasttime = 120;
				for(int i = 0;i<pages.size();i++)
					pages.get(i).clear();
				mViewPager.setCurrentItem(0);
				title_bar_name.setText(getString(R.string.new_user_title));
			}
			break;
		case R.id.title_next_iv:
			submitInformation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The title-bar next button hands off to step 1's own submit.
	 */
	private void submitInformation() {
		((RegistByEmailStep1Pager)pages.get(0)).submit();
	}
	
	/**
	 * Advances the flow for the given step: page 1 takes the email and a second value, page 2 the
	 * code, page 3 the password and page 4 the chosen target. The guard ignores a call whose page
	 * equals loadingPage; for example, nextPage(2) is ignored while the code request runs. Step-3
	 * calls always pass the guard, but case 3 then acts only from state -1, -2 or -3.
	 */
	public void nextPage(final int page, String params, String params2) {
		if(loadingPage == 3 || loadingPage != page){
			switch (page) {
			case 1:
				// Each code request gets a fresh params object, so values from an earlier attempt
				// are replaced.
				emailRegisterParams = new EmailRegisterParams();
				emailRegisterParams.setUsername(params);
				emailRegisterParams.setPhone(params2);
				//请求验证码
				loadingPage = 2;
				showProgress();
				networkModel.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(params), new NetworkListener<BasicResult>() {
					public void onError(VolleyError error) {
						loadingPage = -1;
						hideProgress();
						PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
						((RegistByEmailStep1Pager)pages.get(0)).setBtnEnable(true);
					}
					public void onSuccess(BasicResult result) {
						loadingPage = -1;
						hideProgress();
						int code = result.code;
						switch (code) {
						case 0:
							// Step 2 is appended only once, so after a rewind a new request reuses
							// the existing pager.
							if(pages.size()<2){
								pages.add(new RegistByEmailStep2Pager(EmailRegistActivity.this));
								adapter.notifyDataSetChanged();
							}
							((RegistByEmailStep2Pager)pages.get(1)).setUsername(emailRegisterParams.getUsername());
							mViewPager.setCurrentItem(1);
							title_bar_name.setText(getString(R.string.input_validcode_title));
							// Starts the countdown; sendEmptyMessage queues the first tick with no
							// delay.
							validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
							break;
						case 2://用户名存在
							PromptUtil.toast(getApplicationContext(), R.string.username_exists);
							break;
						default:
							break;
						}
					}
				}));
				loadingPage = 2;
				break;
			case 2:
				// Entering the code stops the countdown. The code is only stored here; the server
				// checks it when the registration is sent in step 3, and reports code 6 if it is
				// wrong.
				validcodeHandler.removeMessages(EMAIL_START_COUNT);
				emailRegisterParams.setValidcode(params);
				if(pages.size()<3){
					pages.add(new RegistByEmailStep3Pager(EmailRegistActivity.this));
					adapter.notifyDataSetChanged();
				}
				mViewPager.setCurrentItem(2);
				title_bar_name.setText(getString(R.string.register_title));
				break;
			case 3:
				// From the idle state, stores the password and sends the registration.
				if(loadingPage == -1){
					emailRegisterParams.setUserpwd(params);
					loadingPage = 3;
					MyLogger.jLog().i("邮箱注册");
					networkModel.loadDataFromServer(new SocketRequest(emailRegisterParams, new NetworkListener<BasicResult>() {
						public void onError(VolleyError error) {
							loadingPage = -1;
							PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
							((RegistByEmailStep3Pager)pages.get(2)).setBtnEnable(true);
						}
						public void onSuccess(BasicResult result) {
							int code = result.code;
							switch (code) {
							case 0://注册成功
								// On success loadingPage stays 3 while the login and device-list
								// calls follow.
								login(emailRegisterParams.getUsername(),emailRegisterParams.getUserpwd());
								break;
							case 6://验证码错误
								loadingPage = -1;
								PromptUtil.toast(getApplicationContext(), R.string.validcode_wrong);
								break;
							case 2://用户名已存在
								loadingPage = -1;
								PromptUtil.toast(getApplicationContext(), R.string.username_exists);
								break;
							default:
								loadingPage = -1;
								((RegistByEmailStep3Pager)pages.get(2)).setBtnEnable(true);
								break;
							}
						}
					}));
				}else if(loadingPage == -2){// 上次登录出错了
					// A retry after a failed login skips registering again.
					loadingPage = 3;
					login(emailRegisterParams.getUsername(),emailRegisterParams.getUserpwd());
				}else if(loadingPage == -3){//上次获取表列表出错了
					loadingPage = 4;
					loadingPage = 3;
					// A retry after a failed device-list fetch reuses the user key and id saved by
					// the earlier login.
					AppDefault appDefault = new AppDefault();
					terminallist(appDefault.getUserkey(),appDefault.getUserid());
				}
				break;
			case 4:
				// The done page passes back the target it was given: ADD_ACT returns result 200
				// and anything else returns 100.
				if(ADD_ACT.equals(params)){//点击添加按钮
					setResult(200);
					finish();
				}else{
					setResult(100);
					finish();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Country picker reply: request 10000 with result 10001 carries the chosen code and name.
		if(requestCode==10000 && resultCode == 10001){
			countryCode = data.getStringExtra("number");
			countryName = data.getStringExtra("name");
			((RegisterStep1Pager)pages.get(0)).onCountryChooded(countryName,countryCode);
		}
	}

	/**
	 * Re-requests a code for the stored username and restarts the countdown on success. An error
	 * shows a message and turns the resend button back on.
	 */
	public void getValidCodeAgain() {
		networkModel.loadDataFromServer(new SocketRequest(new EmailGetValidCodeParams(emailRegisterParams.getUsername()), new NetworkListener<BasicResult>() {
			public void onError(VolleyError error) {
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				((RegistByEmailStep2Pager)pages.get(1)).refreshLasttime(0);
			}
			public void onSuccess(BasicResult result) {
				validcodeHandler.sendEmptyMessage(EMAIL_START_COUNT);
			}
		}));
	}
	
	/**
	 * Login with a country. On success it saves the session, including the country, and then
	 * fetches the device list.
	 */
	private void login(final String tel,final String pwd,final String country){
		networkModel.loadDataFromServer(new SocketRequest(new LoginParams(tel,pwd,country), new NetworkListener<LoginResult>() {
			public void onError(VolleyError error) {
				loadingPage = -2;
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				((RegisterStep3Pager)pages.get(3)).setBtnEnable(true);
			}
			public void onSuccess(LoginResult result) {
				if(result.code==0){
					AppDefault appDefault = new AppDefault();
					appDefault.setUserid(result.result.userid);
					appDefault.setUserkey(result.result.userkey);
					appDefault.setProducts(result.result.products);
					appDefault.setUsername(tel);
					appDefault.setPassword(pwd);
					appDefault.setCountry(country);
					terminallist(result.result.userkey,result.result.userid);
				}
			}
		}));
	}
	
	//注册完成之后 自动登录
	private void login(final String username,final String pwd){
		// Any failure, whether a network error or a non-zero code, leaves loadingPage at -2, so
		// the next step-3 submit retries only this login.
		networkModel.loadDataFromServer(new SocketRequest(new EmailLoginParams(username,pwd), new NetworkListener<LoginResult>() {
			public void onError(VolleyError error) {
				loadingPage = -2;
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				((RegistByEmailStep3Pager)pages.get(2)).setBtnEnable(true);
			}
			public void onSuccess(LoginResult result) {
				if(result.code==0){
					// Saves the user id, key, products, name and password, then fetches the device
					// list with the new key.
					AppDefault appDefault = new AppDefault();
					appDefault.setUserid(result.result.userid);
					appDefault.setUserkey(result.result.userkey);
					appDefault.setProducts(result.result.products);
					appDefault.setUsername(username);
					appDefault.setPassword(pwd);
					terminallist(result.result.userkey,result.result.userid);
				}else{
					loadingPage = -2;
					((RegistByEmailStep3Pager)pages.get(2)).setBtnEnable(true);
				}
			}
		}));
	}
	
	/**
	 * Last network step: builds the done page, choosing ADD_ACT when the account has no devices
	 * and MAIN_ACT otherwise, and passes it the username and password. A failure sets -3 so that
	 * step 3 can retry just this call. On success loadingPage stays 3, which lets the step-4 call
	 * pass the guard in nextPage.
	 */
	private void terminallist(String userkey, String userid) {
		networkModel.loadDataFromServer(new SocketRequest(new TerminalListParams(userkey, userid), new NetworkListener<TerminallistResult>() {
			public void onError(VolleyError error) {
				loadingPage = -3;
				((RegistByEmailStep3Pager)pages.get(2)).setBtnEnable(true);
			}
			public void onSuccess(TerminallistResult result) {
				RegistByEmailStep4Pager page4 = new RegistByEmailStep4Pager(EmailRegistActivity.this);
				if(result.result.isEmpty()){
					page4.setData(ADD_ACT,emailRegisterParams.getUsername(),emailRegisterParams.getUserpwd());
				}else{
					page4.setData(MAIN_ACT,emailRegisterParams.getUsername(),emailRegisterParams.getUserpwd());
				}
				pages.add(page4);
				adapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(4);
				title_bar_name.setText(getString(R.string.regist_done_title));
			}
		}));
	}
}
