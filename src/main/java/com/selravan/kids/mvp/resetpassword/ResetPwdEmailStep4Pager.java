/*
 * Shows the inherited success page with the password-reset title and routes its button to
 * ResetPasswordByEmail.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep4Pager;

/**
 * Last step of the email reset flow, finishing ResetPasswordByEmail.
 */
public class ResetPwdEmailStep4Pager extends NewResetPwdEmailStep4Pager {

    public ResetPwdEmailStep4Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        // The parent builds the view first, and only its title text is replaced afterwards.
        View v = super.initView();
        ((TextView) v.findViewById(R.id.success_title_tv))
                .setText(ct.getString(R.string.reset_pwd_success));
        return v;
    }

    @Override
    public void onClick(View v) {
        // The button's own label is sent as the page 4 data.
        if (v.getId() == R.id.next_step_btn) {
            ((ResetPasswordByEmail) ct).nextPage(4, ((TextView) v).getText().toString());
        }
    }

}
