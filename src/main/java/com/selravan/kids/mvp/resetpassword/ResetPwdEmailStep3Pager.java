package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.view.BasePager;

/**
 * Third step of the email reset flow. The user sets the new password.
 */
public class ResetPwdEmailStep3Pager extends BasePager implements OnClickListener {
    private View next_step_btn;
    private EditText register_password_et;

    public ResetPwdEmailStep3Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step3, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_password_et = (EditText) v.findViewById(R.id.register_password_et);
        register_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                next_step_btn.setEnabled(s.toString().trim().length() > 0);
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                // Disabled until the activity calls setBtnEnable(true) after a failed request.
                next_step_btn.setEnabled(false);
                ((ResetPasswordByEmail) ct).nextPage(3, register_password_et.getText().toString().trim());
                break;
        }
    }

    @Override
    public void clear() {
        register_password_et.setText("");
    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);
    }

}
