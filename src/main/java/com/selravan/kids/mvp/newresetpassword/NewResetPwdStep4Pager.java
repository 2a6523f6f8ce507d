/*
 * Builds the last screen of the phone reset: a success title, the account and the new password,
 * and a button labelled with the completion string. Pressing the button hands step 4 and the
 * button's current label to the hosting NewGetPassword activity. setData fills the two text rows
 * and needs initView to have run first.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

public class NewResetPwdStep4Pager extends BasePager implements
        OnClickListener {
    private Button next_step_btn;
    private TextView register_username_tv, register_password_tv;

    public NewResetPwdStep4Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step4, null);
        next_step_btn = (Button) v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        next_step_btn.setText(ct.getString(R.string.button_complite));
        register_username_tv = (TextView) v
                .findViewById(R.id.register_username_tv);
        register_password_tv = (TextView) v
                .findViewById(R.id.register_password_tv);
        ((TextView) v.findViewById(R.id.success_title_tv))
                .setText(ct.getString(R.string.sblw_reset_pwd_success));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The value passed on is the completion label set in initView.
            case R.id.next_step_btn:
                ((NewGetPassword) ct).nextPage(4, next_step_btn.getText()
                        .toString());
                break;
        }
    }

    public void setData(String model, String usercode, String password) {
        ct.obtainStyledAttributes(new int[]{R.attr.bg_complete_btn_big}).recycle();
        register_username_tv.setText(ct.getString(R.string.your_account)
                + usercode);
        register_password_tv.setText(ct.getString(R.string.sblw_new_pwd)
                + " :\u00a0" + password);
    }

}
