/*
 * On click, reads the trimmed email from the inherited layout, checks it, and passes it to
 * ResetPasswordByEmail as the page 1 data.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep1Pager;

import common.utils.PromptUtil;

/**
 * First step of the email reset flow, handing the account email to ResetPasswordByEmail.
 */
public class ResetPwdEmailStep1Pager extends NewResetPwdEmailStep1Pager {

    public ResetPwdEmailStep1Pager(Context ct) {
        super(ct);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step_btn) {
            String username = ((EditText) getRootView().findViewById(R.id.register_username_et))
                    .getText().toString().trim();
            // String.matches needs the whole trimmed text to fit the pattern. A mismatch shows a
            // toast and keeps the user on this page.
            if (!username.matches(ct.getString(R.string.email_regex_username))) {
                PromptUtil.toast(ct, ct.getString(R.string.email_error));
                return;
            }
            ((ResetPasswordByEmail) ct).nextPage(1, username);
        }
    }

}
