package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;

/**
 * Third step of the email reset flow. The new password is set as in the phone flow.
 */
public class NewResetPwdEmailStep3Pager extends NewResetPwdStep3Pager {

    public NewResetPwdEmailStep3Pager(Context ct) {
        super(ct);
    }

}
