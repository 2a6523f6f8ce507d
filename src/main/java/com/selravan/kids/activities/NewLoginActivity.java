/*
 * Drives the login screen: it collects account and password, hands them to AppDefault, then starts
 * InitContextIntentService and waits for onReceiveResult, where code 200 opens RMainActivity_ and
 * any other code shows a wrong-password toast. changeLogin lays out the form either for phone
 * mode, with a country picker and password_et, or for account mode, with email_password_edt;
 * initView forces account mode and hides the switch link. Country choice, registration and
 * password reset screens are started for results, which onActivityResult matches by request and
 * result code to prefill fields or log in. A global layout listener shrinks the header while the
 * soft keyboard is open.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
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

public class NewLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Selects which password field and which login path onClick and resetPassword use; initView
     * leaves it false.
     */
    private boolean isLoginByPhone = true;
    private NetworkModel networkModel;
    private EditText username_et, password_et;
    private EditText email_password_edt;
    private View phone_pwd_ll, email_pwd_ll;
    private View login_btn;
    private View email_account_iv, account_iv;
    private View choose_country_rl;
    private TextView choosed_contry_name_tv, choosed_contry_number_tv;
    private View choosed_contry_number_et, country_hint_tv;
    TextView choose_login_tv;

    private View logo_iv, app_name_tv, bottom_layout;
    private View input_rl;
    private View root_view;
    /**
     * True while the layout is in its keyboard-open form, so the layout listener acts once per
     * open or close instead of on every layout pass.
     */
    private boolean isShowSoftInput;
    /**
     * Top margin of input_rl in pixels: 200dp normally, 48dp while the keyboard is open.
     */
    private int marginTop,  marginTopWhenSoftInput;
    private View language_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        initView();
        networkModel = new NetworkModel();

        findViewById(R.id.choose_country_rl).setOnClickListener(this);
        choosed_contry_name_tv = ((TextView) findViewById(R.id.choosed_contry_name_tv));
        // Uses the same view id as choosed_contry_number_et: this reference reads and writes the
        // country code text, while the other only toggles visibility.
        choosed_contry_number_tv = ((TextView) findViewById(R.id.choosed_contry_number_et));
        country_hint_tv = findViewById(R.id.country_hint_tv);

        // Asks for storage read and write access with request code 3; the answer comes back
        // through onRequestPermissionsResult.
        PermissionUtils.CheckPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    private void initView() {
        username_et = ((EditText) findViewById(R.id.username_et));
        password_et = ((EditText) findViewById(R.id.password_et));
        email_account_iv = findViewById(R.id.email_account_iv);
        account_iv = findViewById(R.id.account_iv);

        // All three text fields share afterTextChanged, so the login button state is checked again
        // after any edit.
        username_et.addTextChangedListener(this);
        password_et.addTextChangedListener(this);

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        phone_pwd_ll = findViewById(R.id.phone_pwd_ll);
        email_pwd_ll = findViewById(R.id.email_pwd_ll);
        email_password_edt = ((EditText) findViewById(R.id.email_password_et));
        email_password_edt.addTextChangedListener(this);

        findViewById(R.id.forgotPassword_tv).setOnClickListener(this);
        findViewById(R.id.rigister_tv).setOnClickListener(this);

        input_rl = findViewById(R.id.input_rl);
        logo_iv= findViewById(R.id.logo_iv);
        app_name_tv= findViewById(R.id.app_name_tv);
        bottom_layout= findViewById(R.id.bottom_layout);
        marginTop = DensityUtil.dip2px(this, 200);
        marginTopWhenSoftInput = DensityUtil.dip2px(this, 48);


        choose_country_rl = findViewById(R.id.choose_country_rl);
        choosed_contry_number_et = findViewById(R.id.choosed_contry_number_et);
        choose_login_tv = ((TextView) findViewById(R.id.choose_login_tv));
        choose_login_tv.setOnClickListener(this);
        choose_login_tv.setText(getString(R.string.login_email_notice));
        // Setting the flag to false before changeLogin makes it take its account-mode branch;
        // hiding choose_login_tv afterwards leaves that as the only mode the user can reach.
        isLoginByPhone = false;
        changeLogin();
        choose_login_tv.setVisibility(View.GONE);
        root_view = findViewById(R.id.root);
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //窗口高度与根布局高度相差超过300时视为软键盘已弹出
                if (root_view.getRootView().getHeight() - root_view.getHeight() > 300) {
                    // Layout passes fire often while the keyboard is up; returning here stops the
                    // views from being reset on each pass.
                    if (isShowSoftInput) {
                        return;
                    }
                    logo_iv.setVisibility(View.INVISIBLE);
                    app_name_tv.setVisibility(View.INVISIBLE);
                    bottom_layout.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) input_rl.getLayoutParams();
                    layoutParams.topMargin=marginTopWhenSoftInput;
                    input_rl.setLayoutParams(layoutParams);

                    isShowSoftInput = true;
                } else {

                    // Skips restoring while a progress indicator is showing, so the header stays
                    // hidden during login; isShowSoftInput stays true, so a later pass can still
                    // restore it.
                    if (!isShowSoftInput||isProgressShow()) {
                        return;
                    }

                    logo_iv.setVisibility(View.VISIBLE);
                    app_name_tv.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) input_rl.getLayoutParams();
                    layoutParams.topMargin=marginTop;
                    input_rl.setLayoutParams(layoutParams);

                    isShowSoftInput = false;
                }
            }
        });
        findViewById(R.id.language_tv).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_country_rl:
                // onActivityResult reads the chosen country only for request code 10000 together
                // with result code 10001.
                startActivityForResult(new Intent(this, RChooseCountryActivity_.class), 10000);
                break;
            case R.id.choose_login_tv:
                changeLogin();
                break;
            case R.id.forgotPassword_tv:
                resetPassword();
                break;
            case R.id.rigister_tv:
                // The first comparison pairs two identical literals, so this condition is true and
                // RegisterActivity is started; request code 2 lets onActivityResult prefill the
                // returned account when the result code is also 2.
                if ("BLUE-IDEA-TAKIT".equals("BLUE-IDEA-TAKIT")|| "BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT") || "BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT")) {
                    startActivityForResult(new Intent(this, RegisterActivity.class), 2);
                } else {
                    startActivityForResult(new Intent(this, EmailRegistActivity.class), 2);
                }
                break;
            case R.id.language_tv:
                Intent languageIntent=new Intent(this,AppLanguageActivity_.class);
                languageIntent.putExtra("from","login");
                startActivity(languageIntent);
                break;
            case R.id.login_btn:
                if (isLoginByPhone) {//手机号登录
                    String codeStr = choosed_contry_number_tv.getText().toString();
                    // An empty code means no country was picked, or the picker returned a number
                    // of one character or less.
                    if ("".equals(codeStr)) {
                        PromptUtil.toast(this, getString(R.string.select_contury));
                        return;
                    }
                    // Drops the first character, so a shown "+44" is sent as "44".
                    String code = codeStr.substring(1, (codeStr.length()));
                    String account = username_et.getText().toString().trim();
                    String pwd = password_et.getText().toString().trim();
                    if (!account.equals("") && !pwd.equals("")) {
                        // Credentials go to AppDefault before loading, because loading passes
                        // nothing but the receiver to the service.
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(account);
                        appDefault.setPassword(pwd);
                        appDefault.setCountry(code);
                        loading();
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    }
                } else {//邮箱登录
                    String account = username_et.getText().toString().trim();
                    String pwd = email_password_edt.getText().toString().trim();
                    if (!account.equals("") && !pwd.equals("")) {
                        AppDefault appDefault = new AppDefault();
                        appDefault.setUsername(account);
                        appDefault.setPassword(pwd);
                        // Account mode sends an empty country.
                        appDefault.setCountry("");
                        loading();
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.input_empty);
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables login when the username has text and either password field has text; for
        // example, username "a" with only email_password_edt holding "b" enables it. Lengths are
        // untrimmed here, so a lone space enables the button, but onClick trims it and then toasts
        // input_empty.
        if ((username_et.getText().length() > 0 && password_et.getText().length() > 0) || (username_et.getText().length() > 0 && email_password_edt.getText().length() > 0)) {
            login_btn.setEnabled(true);
        } else {
            login_btn.setEnabled(false);
        }
    }

    /**
     * Rebuilds the form for the mode held in isLoginByPhone and clears all three fields first,
     * which makes afterTextChanged disable the login button; the method never sets the flag to
     * true.
     */
    private void changeLogin() {
        if (!isLoginByPhone) {
            isLoginByPhone = false;
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_phone_notice));
            // The first comparison pairs two identical literals and is negated, so this condition
            // is false and the account hint with account_iv is shown.
            if (!"BLUE-IDEA-TAKIT".equals("BLUE-IDEA-TAKIT") && !"BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT")&& !"BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT")) {
                username_et.setHint(R.string.login_by_email);
                email_account_iv.setVisibility(View.VISIBLE);
                account_iv.setVisibility(View.GONE);
            } else {
                username_et.setHint(R.string.app_user_account);
                email_account_iv.setVisibility(View.GONE);
                account_iv.setVisibility(View.VISIBLE);
            }
            choose_country_rl.setVisibility(View.GONE);
            choosed_contry_number_et.setVisibility(View.GONE);
            phone_pwd_ll.setVisibility(View.GONE);
            email_pwd_ll.setVisibility(View.VISIBLE);
        } else {
            username_et.setText("");
            password_et.setText("");
            email_password_edt.setText("");
            choose_login_tv.setText(getString(R.string.login_email_notice));
            // Phone mode switches the username keyboard to phone input; the account-mode branch
            // does not reset it.
            username_et.setInputType(InputType.TYPE_CLASS_PHONE);
            username_et.setHint(R.string.input_your_number);
            choose_country_rl.setVisibility(View.VISIBLE);
            choosed_contry_number_et.setVisibility(View.VISIBLE);
            username_et.setGravity(Gravity.CENTER_VERTICAL);
            phone_pwd_ll.setVisibility(View.VISIBLE);
            email_pwd_ll.setVisibility(View.GONE);
        }
    }

    private void resetPassword() {
        // Phone mode passes the number to GetMessageActivity, plus the country code and name only
        // if a country has been picked.
        if (isLoginByPhone) {
            String phoneNumber = username_et.getText().toString().trim();
            Intent intent = new Intent(this, GetMessageActivity.class);
            intent.putExtra("phoneNumber", phoneNumber);
            String countryCode = choosed_contry_number_tv.getText().toString();
            if (!"".equals(countryCode)) {
                String countryName = choosed_contry_name_tv.getText().toString();
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("countryName", countryName);
            }
            // Request code 1 pairs with result code 1 in onActivityResult to prefill the returned
            // credentials.
            startActivityForResult(intent, 1);
        } else {
            String username = username_et.getText().toString().trim();
            Intent intentToReset;
            // This condition is true by the same identical-literal comparison, so NewGetPassword
            // is used.
            if ("BLUE-IDEA-TAKIT".equals("BLUE-IDEA-TAKIT")|| "BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT") || "BLUEIDEA-MobbiTrack".equals("BLUE-IDEA-TAKIT")) {
                intentToReset = new Intent(this, NewGetPassword.class);
            } else {
                intentToReset = new Intent(this, ResetPasswordByEmail.class);

            }
            intentToReset.putExtra("username", username);
            startActivityForResult(intentToReset, 1);
        }
    }

    private void loading() {
        showProgress();
        Intent inten = new Intent(this, InitContextIntentService.class);
        // Creating the Handler here ties it to the main thread's looper.
        inten.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(inten);

    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Hides progress first so the layout listener can restore the header again; 200 means
        // success, and any other code is treated as bad credentials.
        hideProgress();
        if (resultCode == 200) {
            jumpToMainAct();
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.account_password_wrong);
        }
    }

    private void jumpToMainAct() {
        // Window size is stored in AppDefault before the main screen opens; finish removes this
        // screen from the back stack.
        int windowWidth = PlatformUtil.windowWidth(this);
        int windowHeight = PlatformUtil.windowHeight(this);

        AppDefault appDefault = new AppDefault();
        appDefault.setWindowWidth(windowWidth);
        appDefault.setWindowHeight(windowHeight);
        startActivity(RMainActivity_.class);
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100 and 200 are checked before the request code, so any screen started for
        // a result can trigger a login or open the main screen with them.
        if (resultCode == 100) {
            loading();
        } else if (resultCode == 200) {
            jumpToMainAct();
        } else if ((requestCode == 2 && resultCode == 2) || (requestCode == 1 && resultCode == 1)) {
            // A missing username leaves the form unchanged; otherwise the password goes into the
            // field for the current mode, and the cursor is placed after the username.
            String userName = data.getStringExtra("username");
            if (userName != null) {
                String password = data.getStringExtra("password");
                String countryName = data.getStringExtra("countryName");
                String countryCode = data.getStringExtra("countryCode");
                (isLoginByPhone ? password_et : email_password_edt).setText(password);
                username_et.setText(userName);
                choosed_contry_name_tv.setText(countryName);
                choosed_contry_number_tv.setText(countryCode);
                country_hint_tv.setVisibility(View.INVISIBLE);
                username_et.setSelection(userName.length());
            }
        } else if (requestCode == 10000 && resultCode == 10001) {
            String number = data.getStringExtra("number");
            String name = data.getStringExtra("name");
            choosed_contry_name_tv.setText(name);
            // A number of one character or less clears the code field, so the next login attempt
            // asks the user to select a country.
            if (number.length() > 1) {
                choosed_contry_number_tv.setText(number);
            } else {
                choosed_contry_number_tv.setText("");
            }
            country_hint_tv.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission answers, including request code 3 from onCreate, to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
