/*
 * Handles the inherited page's two buttons. One asks ResetPasswordByEmail to send the code again,
 * and the other hands it the trimmed code as the page 2 data.
 */
package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.ResetPasswordByEmail;
import com.selravan.kids.mvp.newresetpassword.NewResetPwdEmailStep2Pager;

/**
 * Second step of the email reset flow, reporting to ResetPasswordByEmail.
 */
public class ResetPwdEmailStep2Pager extends NewResetPwdEmailStep2Pager {

    public ResetPwdEmailStep2Pager(Context ct) {
        super(ct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_validcode_btn:
                // Disabled at once so repeated taps send a single request; this class never
                // enables it again.
                v.setEnabled(false);
                ((ResetPasswordByEmail) ct).getValidCodeAgain();
                break;
            case R.id.next_step_btn:
                // The code is passed on unchecked and may be empty.
                String code = ((EditText) getRootView().findViewById(R.id.register_validcode_et))
                        .getText().toString().trim();
                ((ResetPasswordByEmail) ct).nextPage(2, code);
                break;
        }
    }

}
