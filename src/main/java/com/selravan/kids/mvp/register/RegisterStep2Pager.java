/*
 * Second page of phone registration. It takes a six-digit verification code and offers a resend
 * button, and is driven only through RegisterActivity, whose nextPage here takes two arguments.
 * The next button follows whether the trimmed code is exactly six digits. After a request, the
 * resend button stays disabled until refreshLasttime reports zero or fewer seconds.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegisterStep2Pager extends BasePager implements View.OnClickListener {

	private View next_step_btn;
	private Button get_validcode_btn;
	private EditText register_validcode_et;
	private TextView username_tv;
	
	public RegisterStep2Pager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(ct, R.layout.pager_register_step2, null);
		next_step_btn = view.findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(this);
		get_validcode_btn = (Button) view.findViewById(R.id.get_validcode_btn);
		get_validcode_btn.setOnClickListener(this);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		register_validcode_et = (EditText) view.findViewById(R.id.register_validcode_et);
		register_validcode_et.addTextChangedListener(new TextWatcher() {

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
				// The whole trimmed string must match. For example, "042917" enables the button,
				// while "04291" or "04a917" disables it.
				if(s.toString().trim().matches("\\d{6}")){
					next_step_btn.setEnabled(true);
				}else{
					next_step_btn.setEnabled(false);
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			String validcode = register_validcode_et.getText().toString().trim();
			((RegisterActivity)ct).nextPage(2,validcode);
			break;
		// Disabled first so taps during the countdown cannot request another code.
		case R.id.get_validcode_btn:
			get_validcode_btn.setEnabled(false);
			((RegisterActivity)ct).getValidCodeAgain();
			break;
		}
	}

	@Override
	public void clear() {
		register_validcode_et.setText("");
		// Reset also locks resend until the countdown finishes.
		get_validcode_btn.setEnabled(false);
	}
	
	public void setUsername(String username){
		username_tv.setText(username);
	}

	/**
	 * A positive value only relabels the button, for example 30 shows "30s". Zero or less restores
	 * the label and re-enables it.
	 */
	public void refreshLasttime(int times) {
		if(times > 0){
			get_validcode_btn.setText(times+"s");
		}else{
			get_validcode_btn.setText(ct.getString(R.string.button_regist_resend));
			get_validcode_btn.setEnabled(true);
		}
	}
}
