package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;

import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.mvp.register.RegisterStep3Pager;

/**
 * Third step of the phone reset flow. The user sets the new password.
 */
public class NewResetPwdStep3Pager extends RegisterStep3Pager {

    public NewResetPwdStep3Pager(Context ct) {
        super(ct);
    }

    @Override
    protected void submit(String password) {
        ((NewGetPassword) ct).nextPage(3, password);
    }

}
