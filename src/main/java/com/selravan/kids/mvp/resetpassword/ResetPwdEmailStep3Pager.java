package com.selravan.kids.mvp.resetpassword;

import android.content.Context;

import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.mvp.register.RegisterStep3Pager;

/**
 * Third step of the email reset flow. The user sets the new password.
 */
public class ResetPwdEmailStep3Pager extends RegisterStep3Pager {

    public ResetPwdEmailStep3Pager(Context ct) {
        super(ct);
    }

    @Override
    protected void submit(String password) {
        ((ResetPasswordByEmail) ct).nextPage(3, password);
    }

}
