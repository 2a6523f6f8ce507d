/*
 * First page of phone registration. It collects a username and a country calling code and hands
 * "username:code" to RegisterActivity as page 1. The next button is enabled only when the trimmed
 * username is 2 to 24 characters and the agreement box is checked. The text watcher and the
 * checkbox listener share inputOK to combine those two conditions. Picking a country starts a
 * chooser with request code 10000, and the host returns the result through onCountryChooded.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.RChooseCountryActivity_;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class RegisterStep1Pager extends BasePager implements View.OnClickListener {
	private CheckBox agreement_cb;
	private View next_step_btn;
	private Context context;
	private EditText register_username_et;
	/**
	 * Written by the username watcher and read by the checkbox listener.
	 */
	private boolean inputOK;
	private TextView agreement_tv;
	private TextView choosed_contry_number_et;
	private TextView choosed_contry_name_tv;

	public RegisterStep1Pager(Context context) {
		super(context);
	}


	@Override
	public View initView() {
		View view = View.inflate(ct, R.layout.pager_register_step1, null);
		next_step_btn = view.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		agreement_tv = (TextView) view.findViewById(R.id.agreement_tv);
		agreement_tv.setOnClickListener(this);
		view.findViewById(R.id.choose_country_rl).setOnClickListener(this);

		choosed_contry_name_tv = (TextView) view.findViewById(R.id.choosed_contry_name_tv);
		choosed_contry_number_et = (TextView) view.findViewById(R.id.choosed_contry_number_et);

		register_username_et = (EditText) view.findViewById(R.id.register_username_et);
		register_username_et.requestFocus();
		// agreement_cb is assigned further down, so this watcher relies on no text change firing
		// before initView finishes.
		register_username_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, "ab" and a 24-character name pass, while "a" or 25 characters fail.
				// Dot does not match line terminators.
				if (s.toString().trim().matches(".{2,24}")) {
					inputOK = true ;
					// Valid input enables the button only if the box is already checked; invalid
					// input always disables it.
					if(agreement_cb.isChecked()){
						next_step_btn.setEnabled(true);
					}
				} else {
					inputOK = false ;
					next_step_btn.setEnabled(false);
				}
			}
		});
        agreement_tv.setText(ct.getString(R.string.regist_notice));
        agreement_cb = (CheckBox) view.findViewById(R.id.agreement_cb);
        // Builds listed here hide the agreement row
        if ("中性-手表".equals("SAMPLE-BRAND-X")
                ||"示例甲_Foxtrot".equals("SAMPLE-BRAND-X")
                ||"示例丁_Golf".equals("SAMPLE-BRAND-X")
                || "示例乙-Delta".equals("SAMPLE-BRAND-X")
                || "示例乙-Echo".equals("SAMPLE-BRAND-X")) {
            view.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        } else {
            agreement_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While input is invalid the button is already disabled, so toggling the box
                    // is ignored.
                    if(inputOK){
                        next_step_btn.setEnabled(isChecked);
                    }
                }
            });
        }

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.next_step_btn:
			submit();
			break;
		case R.id.agreement_tv:
			ct.startActivity(new Intent(ct, AgreementActivity.class));
			break;
		// Request code 10000 identifies this chooser result in the host activity.
		case R.id.choose_country_rl:
			//选择国家
			((RegisterActivity)ct).startActivityForResult(new Intent(ct, RChooseCountryActivity_.class),10000);
			break;
		}
	}


	@Override
	public void clear() {
		register_username_et.setText("");
	}

	public void setBtnEnable(boolean enable) {
		next_step_btn.setEnabled(enable);
	}

	public void onCountryChooded(String countryName ,String countryNumber){
		choosed_contry_name_tv.setText(countryName);
		// A value of one character or less is treated as no code and cleared, so submit then asks
		// the user to pick a country.
		if (countryNumber.length() > 1) {
			choosed_contry_number_et.setText(countryNumber);
		}else {
			choosed_contry_number_et.setText("");
		}
		// Focus returns to the username once a country is chosen.
		register_username_et.requestFocus();
	}

	public void submit() {
		String username = register_username_et.getText().toString().trim();
		String countrynumber = choosed_contry_number_et.getText().toString().trim();
		// An empty code shows a toast and stops. Otherwise the first character of the displayed
		// code is dropped, so "+49" becomes "49" and user "alice" sends "alice:49".
		if ("".equals(countrynumber)) {
			PromptUtil.toast(ct, ct.getString(R.string.regist_choice_country));
			return;
		}
		//这里得到国家代码
		countrynumber = countrynumber.substring(1, countrynumber.length());
		// Disabled before handing off so a second tap cannot resubmit; the host can re-enable it
		// with setBtnEnable.
		next_step_btn.setEnabled(false);
		((RegisterActivity) ct).nextPage(1, username + ":" + countrynumber);
	}
}
