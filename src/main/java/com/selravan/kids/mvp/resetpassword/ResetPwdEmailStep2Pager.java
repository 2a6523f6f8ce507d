package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

/**
 * Second step of the email reset flow. The user enters the six-digit code sent by email and can
 * ask for it again.
 */
public class ResetPwdEmailStep2Pager extends BasePager implements OnClickListener {
    private View next_step_btn;
    private Button get_validcode_btn;
    private TextView username_tv;
    private EditText register_validcode_et;

    public ResetPwdEmailStep2Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.email_register_step2, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        get_validcode_btn = (Button) v.findViewById(R.id.get_validcode_btn);
        get_validcode_btn.setOnClickListener(this);
        username_tv = (TextView) v.findViewById(R.id.username_tv);
        register_validcode_et = (EditText) v.findViewById(R.id.register_validcode_et);
        register_validcode_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                next_step_btn.setEnabled(s.toString().trim().matches("\\d{6}"));
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_validcode_btn:
                get_validcode_btn.setEnabled(false);
                ((ResetPasswordByEmail) ct).getValidCodeAgain();
                break;
            case R.id.next_step_btn:
                String code = register_validcode_et.getText().toString().trim();
                ((ResetPasswordByEmail) ct).nextPage(2, code);
                break;
        }
    }

    @Override
    public void clear() {
        register_validcode_et.setText("");
        get_validcode_btn.setEnabled(false);
    }

    public void setUsername(String myusername) {
        username_tv.setText(myusername);
    }

    public void refreshLasttime(int mylastime) {
        if (mylastime > 0) {
            get_validcode_btn.setText(mylastime + "s");
        } else {
            get_validcode_btn.setText(ct.getString(R.string.button_regist_resend));
            get_validcode_btn.setEnabled(true);
        }
    }

}
