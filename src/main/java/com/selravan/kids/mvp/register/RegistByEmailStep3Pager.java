package com.selravan.kids.mvp.register;

import android.content.Context;

import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;

/**
 * Third email-registration page, where the user sets the password of the new account.
 */
public class RegistByEmailStep3Pager extends RegisterStep3Pager {

    public RegistByEmailStep3Pager(Context context) {
        super(context);
    }

    @Override
    protected void submit(String password) {
        if (ct instanceof RegisterActivity) {
            ((RegisterActivity) ct).nextPage(3, password, "");
        } else {
            ((EmailRegistActivity) ct).nextPage(3, password, "");
        }
    }
}
