/*
 * Login screen where the user enters an email or phone account and a password, switches between
 * the two modes, picks a country code, and signs in through a background service. A click on the
 * login button checks the fields, then loading() shows progress and starts the service; its answer
 * comes back in onReceiveResult, and success opens the main screen. The flags isLoginByPhone and
 * isShowPhoneLogin are shared by changeLogin, onClick, resetPassword and onActivityResult, so the
 * mode decides which fields are read and which screen opens. The country picker, register and
 * password screens report back through onActivityResult, which either fills in the fields or goes
 * straight on to login or the main screen.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;

import common.utils.DensityUtil;
import common.utils.PermissionUtils;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private EditText username_et;
	private EditText password_et;
	
	private View login_btn;
	private NetworkModel model;
	private View account_iv;
	/**
	 * True while the phone form is active; it decides which branch the login and reset-password
	 * handlers take.
	 */
	private boolean isLoginByPhone=true;
	TextView choose_login_tv;
	private EditText email_password_edt;
	/**
	 * Tells changeLogin which form to switch to next; it is always the opposite of the form
	 * currently shown.
	 */
	private boolean isShowPhoneLogin=false;
	private View email_account_iv;
	private View phone_pwd_ll;
	private View email_pwd_ll;
	private ImageView logo_iv;
	private View app_name_tv;
	private View root_view;
	private View input_rl;
	/**
	 * Top margin of the input block in pixels when the keyboard is closed, taken from 200dp in
	 * initView.
	 */
	private int marginTop;
	/**
	 * Records whether the collapsed keyboard layout is applied, so each keyboard change is handled
	 * only once.
	 */
	private boolean isShowSoftInput;
	private View bottom_layout;
	/**
	 * Top margin of the input block in pixels while the keyboard is open, taken from 48dp.
	 */
	private int marginTopWhenSoftInput;
	/**联网选择国家改变的View*/
	private TextView choosed_contry_name_tv;
	private TextView choosed_contry_number_tv;
	private View choosed_contry_number_et;
	private View choose_country_rl;
	private View country_hint_tv;
	
	
	/**更换语言的view*/
	private View language_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		initView();
		model = new NetworkModel();
		findViewById(R.id.choose_country_rl).setOnClickListener(this);
		choosed_contry_name_tv=(TextView) findViewById(R.id.choosed_contry_name_tv);
		choosed_contry_number_tv=(TextView) findViewById(R.id.choosed_contry_number_et);
		country_hint_tv=findViewById(R.id.country_hint_tv);
		// Asks for the storage permissions with request code 3; the answer is passed to
		// PermissionUtils in onRequestPermissionsResult.
		PermissionUtils.CheckPermission(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE},3);
	}
	
	
	private void initView() {
		username_et = (EditText) findViewById(R.id.username_et);
		password_et = (EditText) findViewById(R.id.email_password_et);
		email_account_iv=findViewById(R.id.email_account_iv);
		account_iv=findViewById(R.id.account_iv);
		
		username_et.addTextChangedListener(this);
		password_et.addTextChangedListener(this);
		login_btn = findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		phone_pwd_ll = findViewById(R.id.phone_pwd_ll);
		email_pwd_ll = findViewById(R.id.email_pwd_ll);
		
		email_password_edt=(EditText) findViewById(R.id.email_password_et);
		email_password_edt.addTextChangedListener(this);
		
		findViewById(R.id.forgotPassword_tv).setOnClickListener(this);
		findViewById(R.id.rigister_tv).setOnClickListener(this);
		
		input_rl = findViewById(R.id.input_rl);
		logo_iv = (ImageView) findViewById(R.id.logo_iv);
        app_name_tv = findViewById(R.id.app_name_tv);
		bottom_layout = findViewById(R.id.bottom_layout);
		if("Brand-Alpha".equals("Brand-Beta")){
			 logo_iv.setImageResource(R.drawable.about_image);
		}
		marginTop = DensityUtil.dip2px(this, 200);
		marginTopWhenSoftInput = DensityUtil.dip2px(this, 48);
		choose_country_rl=findViewById(R.id.choose_country_rl);
		choosed_contry_number_et=findViewById(R.id.choosed_contry_number_et);
		//切换登录方式
		choose_login_tv = (TextView) findViewById(R.id.choose_login_tv);
		choose_login_tv.setOnClickListener(this);
		// With isShowPhoneLogin set to true, changeLogin takes its email branch, so the screen
		// opens in email mode and the first toggle moves it to phone mode.
		isLoginByPhone = false;
		isShowPhoneLogin = true;
		changeLogin();
		if ("Brand-Alpha-T".equals("Brand-Gamma-C")) {
			choose_login_tv.setVisibility(View.INVISIBLE);
		}
		if ("Brand-Alpha-T".equals("Brand-Delta-K")) {
			choose_login_tv.setVisibility(View.INVISIBLE);
			logo_iv.setImageResource(R.drawable.about_image);
		}
		root_view = findViewById(R.id.root);
		root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				//高度差较大说明软键盘已弹出
				int heightDiff = root_view.getRootView().getHeight() - root_view.getHeight();
                // The threshold is 300 pixels, not dp, so the same gap means a different physical
                // size on screens of different density.
                if (heightDiff > 300) {
                	// Returns early if the collapsed layout is already in place, because this
                	// listener fires on every layout pass.
                	if(isShowSoftInput) return;
        			logo_iv.setVisibility(View.INVISIBLE);
        			app_name_tv.setVisibility(View.INVISIBLE);
					bottom_layout.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)input_rl.getLayoutParams()); 
					params.topMargin = marginTopWhenSoftInput;
					input_rl.setLayoutParams(params);
					isShowSoftInput = true;
                } else {
                	// The full layout is not restored while isProgressShow() reports true, so the
                	// screen keeps its collapsed form during a login attempt.
                	if(!isShowSoftInput||isProgressShow()) return;
					logo_iv.setVisibility(View.VISIBLE);
					app_name_tv.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)input_rl.getLayoutParams()); 
					params.topMargin = marginTop;
					input_rl.setLayoutParams(params);
					isShowSoftInput = false;
                }
			}
		});
		findViewById(R.id.language_tv).setOnClickListener(this);
	}



	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.choose_country_rl:
			intent = new Intent(this, RChooseCountryActivity_.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.choose_login_tv:
			changeLogin();
			break;
		case R.id.login_btn:
			if (isLoginByPhone) {
				// The phone branch needs a country code; an empty code stops here with a toast
				// before the account is checked.
				String code = choosed_contry_number_tv.getText().toString();
				if("".equals(code)){
					PromptUtil.toast(LoginActivity.this, getString(R.string.select_contury));
					return;
				}
				// Drops the first character of the shown code, so "+44" becomes "44".
				code = code.substring(1, code.length());
				String account = username_et.getText().toString().trim();
				String pwd = password_et.getText().toString().trim();
				// Both fields are trimmed first, so input made only of spaces counts as empty.
				if (!account.equals("") && !pwd.equals("")) {
					AppDefault ad = new AppDefault();
					ad.setUsername(account);
					ad.setPassword(pwd);
					ad.setCountry(code);
					// The AppDefault object built above is not passed on; loading() only starts
					// the service.
					loading();
				} else {
					PromptUtil.toast(getApplicationContext(),R.string.input_empty);
				}
			}else {
				// The email branch passes an empty country, so a code left over from phone mode is
				// not sent.
				String account = username_et.getText().toString().trim();
				String pwd = password_et.getText().toString().trim();
				if (!account.equals("") && !pwd.equals("")) {
					AppDefault ad = new AppDefault();
					ad.setUsername(account);
					ad.setPassword(pwd);
					ad.setCountry("");
					loading();
				} else {
					PromptUtil.toast(getApplicationContext(), R.string.input_empty);
				}
			}
			break;
		case R.id.rigister_tv:
			if("Brand-Epsilon-C".equals("Brand-Alpha-T")||
					"Brand-Alpha-T".equals("Brand-Alpha-T")
					||"Brand-Alpha-M".equals("Brand-Alpha-T")||
					"Brand-Zeta".equals("Brand-Alpha-T")||
					"Brand-Alpha-W".equals("Brand-Alpha-T")){
				intent = new Intent(this, RegisterActivity.class);
				startActivityForResult(intent, 2);
			}else {
				intent = new Intent(this, EmailRegistActivity.class);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.forgotPassword_tv:
			resetPassword();
			break;
		case R.id.language_tv:
			intent=new Intent(this,AppLanguageActivity_.class);
			intent.putExtra("from","login");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each branch clears both password fields and the account field, so text typed in one mode
	 * never carries over to the other.
	 */
	private void changeLogin() {
		if (isShowPhoneLogin) {
			isLoginByPhone = false;
			username_et.setText("");
			password_et.setText("");
			email_password_edt.setText("");
			choose_login_tv.setText(getString(R.string.login_phone_notice));
			username_et.setHint(R.string.login_by_email);
			email_account_iv.setVisibility(View.VISIBLE);
			account_iv.setVisibility(View.GONE);
			choosed_contry_number_et.setVisibility(View.GONE);
			// TODO 邮箱 以明文方式显示
			username_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			//隐藏选择国家
			choose_country_rl.setVisibility(View.GONE);
			choosed_contry_number_et.setVisibility(View.GONE);
			phone_pwd_ll.setVisibility(View.GONE);
			email_pwd_ll.setVisibility(View.VISIBLE);
			isShowPhoneLogin = false;
		} else {
			isLoginByPhone = true;
			username_et.setText("");
			password_et.setText("");
			email_password_edt.setText("");
			choose_login_tv.setText(getString(R.string.login_email_notice));
			username_et.setInputType(InputType.TYPE_CLASS_PHONE);
			username_et.setHint(R.string.app_user_account);
			//显示选择国家
			choose_country_rl.setVisibility(View.VISIBLE);
			choosed_contry_number_et.setVisibility(View.VISIBLE);
			account_iv.setVisibility(View.VISIBLE);
			email_account_iv.setVisibility(View.GONE);
			isShowPhoneLogin = true;
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		if("Brand-Epsilon-C".equals("Brand-Alpha-T")||
				"Brand-Alpha-T".equals("Brand-Alpha-T")
				||"Brand-Alpha-M".equals("Brand-Alpha-T")||
				"Brand-Beta-C".equals("Brand-Alpha-T")||
				"Brand-Beta-I".equals("Brand-Alpha-T")||
				"Brand-Zeta".equals("Brand-Alpha-T")
				||"Brand-Alpha-W".equals("Brand-Alpha-T")||
				"Brand-Beta-I".equals("Brand-Alpha-T")){
			String account = username_et.getText().toString().trim();
			Intent intent = new Intent(this, NewGetPassword.class);
			intent.putExtra("username", account);
			startActivityForResult(intent, 1);
		}else {
			// In phone mode the reset screen gets the phone number, plus the country code and name
			// when a code has been chosen.
			if (isLoginByPhone) {				
				String username = username_et.getText().toString().trim();
				Intent intent = new Intent(this, GetMessageActivity.class);
				intent.putExtra("phoneNumber", username);
				//将所选择的的国家区号传过去
				String code = choosed_contry_number_tv.getText().toString();
				if(!"".equals(code)){
					String choosedCountry = choosed_contry_name_tv.getText().toString();
					intent.putExtra("countryCode", code);
					intent.putExtra("countryName", choosedCountry);
				}
				startActivityForResult(intent, 1);
			}else {
				String account = username_et.getText().toString().trim();
				Intent intent = new Intent(this, ResetPasswordByEmail.class);
				intent.putExtra("username", account);
				startActivityForResult(intent, 1);
			}
		}
		
	}
	
	

	/**
	 * The MyResultReceiver wraps a Handler made on this thread, so the service's answer is
	 * delivered there and reaches onReceiveResult.
	 */
	private void loading() {
		showProgress();
		Intent intent = new Intent(this, InitContextIntentService.class);
		intent.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
		startService(intent);
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		hideProgress();
		// Code 200 means success; any other code hides the progress and shows the
		// wrong-account-or-password toast.
		if (resultCode == 200) {
			jumpToMainAct();
		}else{
			PromptUtil.toast(getApplicationContext(), R.string.account_password_wrong);
		}
	}
	
	/**
	 * Saves the window width and height through AppDefault, then opens the main screen and
	 * finishes this one so Back does not return to login.
	 */
	private void jumpToMainAct(){
		int windowWidth = PlatformUtil.windowWidth(this);
		int windowHeight = PlatformUtil.windowHeight(this);
		AppDefault ad = new AppDefault();

		ad.setWindowWidth(windowWidth);
		ad.setWindowHeight(windowHeight);
	
		startActivity(SBMainActivity_.class);
		finish();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the NetworkModel made in onCreate whenever the screen stops.
		model.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning 100 asks for a login straight away; 200 means it already signed
		// in, so the main screen opens.
		if (resultCode == 100) {
			loading();
			return;
		}
		if (resultCode == 200) {
			jumpToMainAct();
			return;
		}
		// Register (request 2) and password reset (request 1) return their own code on success,
		// along with the account to fill in.
		if (requestCode == 2&&resultCode==2||
				requestCode==1&&resultCode==1) {
			String username = data.getStringExtra("username");
			// Without a username the result is ignored and the fields stay as they were.
			if(username==null) return;
			String password = data.getStringExtra("password");
			String country=data.getStringExtra("countryName");
			String countryNumber=data.getStringExtra("countryCode");
			
			(isLoginByPhone ? password_et : email_password_edt).setText(password);
			username_et.setText(username);
			choosed_contry_name_tv.setText(country);
			choosed_contry_number_tv.setText(countryNumber);
			country_hint_tv.setVisibility(View.INVISIBLE);
			username_et.setSelection(username.length());
			return;
		}
		// 10001 is the country picker's success code for request 10000.
		if (requestCode == 10000&&resultCode==10001) {
			String countryNumber = data.getStringExtra("number");
			String choosedCountry = data.getStringExtra("name");
			//重置国家数据
			choosed_contry_name_tv.setText(choosedCountry);
			// A number of one character or less is shown as empty, so a later phone login stops at
			// the choose-country toast.
			if(countryNumber.length()>1){
				choosed_contry_number_tv.setText(countryNumber);
			}else{
				choosed_contry_number_tv.setText("");
			}		
			country_hint_tv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Enables login once the account field and either password field have text; all three
		// watched fields run this check.
		if((username_et.getText().length()>0&&password_et.getText().length()>0)||
				(username_et.getText().length()>0&&email_password_edt.getText().length()>0)){
			login_btn.setEnabled(true);
		}else{
			login_btn.setEnabled(false);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to PermissionUtils together with the request code 3 used in onCreate.
		PermissionUtils.onRequestPermissionsResult(this,requestCode,grantResults);
	}
}
