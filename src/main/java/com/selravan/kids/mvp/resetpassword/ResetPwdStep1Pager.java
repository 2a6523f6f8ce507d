package com.selravan.kids.mvp.resetpassword;

import android.content.Context;

import com.selravan.kids.mvp.newresetpassword.NewResetPwdStep1Pager;

/**
 * First step of the phone reset flow: the phone number and its country.
 */
public class ResetPwdStep1Pager extends NewResetPwdStep1Pager {

    public ResetPwdStep1Pager(Context ct) {
        super(ct);
    }

}
