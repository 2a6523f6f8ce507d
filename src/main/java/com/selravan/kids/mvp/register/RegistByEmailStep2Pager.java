/*
 * Second page of email registration. It takes a six-digit verification code and offers a resend
 * button that shows a countdown. A text watcher keeps the next button enabled only while the
 * trimmed input is exactly six digits. The code goes to the host through nextPage(2, code, ""),
 * with the host treated as RegisterActivity or otherwise EmailRegistActivity. The host is expected
 * to drive refreshLasttime with the remaining seconds so the resend button becomes usable again.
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
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegistByEmailStep2Pager extends BasePager implements View.OnClickListener {

    private View next_step_btn;
    private Button get_validcode_btn;
    private EditText register_validcode_et;
    private TextView username_tv;

    public RegistByEmailStep2Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(ct, R.layout.email_register_step2, null);
        next_step_btn = view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        get_validcode_btn = (Button) view.findViewById(R.id.get_validcode_btn);
        get_validcode_btn.setOnClickListener(this);
        username_tv = (TextView) view.findViewById(R.id.username_tv);
        register_validcode_et = (EditText) view
                .findViewById(R.id.register_validcode_et);
        register_validcode_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole trimmed string must match. For example, "123456" or " 123456 " enables
                // the button, while "12345", "1234567" or "12a456" disables it.
                if (s.toString().trim().matches("\\d{6}")) {
                    next_step_btn.setEnabled(true);
                } else {
                    next_step_btn.setEnabled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn: {
                String validcode = register_validcode_et.getText().toString().trim();
                if (ct instanceof RegisterActivity) {
                    ((RegisterActivity) ct).nextPage(2, validcode, "");
                } else {
                    ((EmailRegistActivity) ct).nextPage(2, validcode, "");
                }
            }
            break;
            case R.id.get_validcode_btn: {
                // Disabled before the request is made so repeated taps do nothing. Only
                // refreshLasttime with 0 or less re-enables it.
                get_validcode_btn.setEnabled(false);
                if (ct instanceof RegisterActivity) {
                    ((RegisterActivity) ct).getValidCodeAgain();
                } else {
                    ((EmailRegistActivity) ct).getValidCodeAgain();
                }
            }
            break;
        }
    }

    @Override
    public void clear() {
        register_validcode_et.setText("");
        // Resetting also disables resend, so it stays locked until the countdown reaches zero.
        get_validcode_btn.setEnabled(false);
    }

    public void setUsername(String username) {
        username_tv.setText(username);
    }

    /**
     * A positive value only relabels the button, for example 45 shows "45s", and leaves its
     * enabled state alone. Zero or less re-enables it and restores the resend label.
     */
    public void refreshLasttime(int times) {
        if (times > 0) {
            get_validcode_btn.setText(times + "s");
        } else {
            get_validcode_btn.setEnabled(true);
            get_validcode_btn
                    .setText(ct.getString(R.string.button_regist_resend));
        }
    }

    /**
     * Lets the host set the next button directly; the next edit of the code field recomputes the
     * state.
     */
    public void setBtnEnable(boolean enable) {
        next_step_btn.setEnabled(enable);
    }
}
