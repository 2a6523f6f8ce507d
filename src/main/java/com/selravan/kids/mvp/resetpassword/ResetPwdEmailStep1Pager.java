package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

/**
 * First step of the email reset flow. It takes the account email and hands it to the activity as
 * the page 1 data.
 */
public class ResetPwdEmailStep1Pager extends BasePager implements OnClickListener {
    private View next_step_btn;
    private EditText register_username_et;
    private String email_regex_username;

    public ResetPwdEmailStep1Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        email_regex_username = ct.getResources().getString(R.string.email_regex_username);
        View v = View.inflate(ct, R.layout.email_register_step1, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        next_step_btn.setEnabled(true);
        v.findViewById(R.id.phone_number_et).setVisibility(View.GONE);
        v.findViewById(R.id.phone_number_help_tv).setVisibility(View.GONE);
        v.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);
        register_username_et = (EditText) v.findViewById(R.id.register_username_et);
        register_username_et.requestFocus();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                String username = register_username_et.getText().toString().trim();
                if (!username.matches(email_regex_username)) {
                    PromptUtil.toast(ct, ct.getString(R.string.email_error));
                    return;
                }
                ((ResetPasswordByEmail) ct).nextPage(1, username);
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

    public void setUsername(String username) {
        register_username_et.setText(username);
        register_username_et.setSelection(username.length());
    }

}
