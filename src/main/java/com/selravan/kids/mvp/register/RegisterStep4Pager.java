/*
 * Reuses the email flow's last page and only reroutes its button to RegisterActivity.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;

/**
 * Final phone-registration page, showing the new account and password.
 */
public class RegisterStep4Pager extends RegistByEmailStep4Pager {

    public RegisterStep4Pager(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // The button's own label is handed on as the page 4 data, so the button must be a
        // TextView.
        if (v.getId() == R.id.next_step_btn) {
            ((RegisterActivity) ct).nextPage(4, ((TextView) v).getText().toString());
        }
    }
}
