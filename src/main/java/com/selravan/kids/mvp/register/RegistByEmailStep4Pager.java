/*
 * Final page of email registration. It shows the new account name and password, and puts the
 * device id on the button's label. Clicking the button sends that label text back to the host as
 * page 4 data, through RegisterActivity or otherwise EmailRegistActivity.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

public class RegistByEmailStep4Pager extends BasePager implements View.OnClickListener {

    private Button next_step_btn;
    private TextView register_username_tv;
    private TextView register_password_tv;

    public RegistByEmailStep4Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(ct, R.layout.email_register_step4, null);
        next_step_btn = (Button) view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_username_tv = (TextView) view.findViewById(R.id.register_username_tv);
        register_password_tv = (TextView) view.findViewById(R.id.register_password_tv);
        return view;
    }

    /**
     * The device id is kept only as the button text, and onClick reads it back from there, so
     * relabelling the button changes what is sent. The name and password are each prefixed with a
     * resource label.
     */
    public void setData(String devId, String username, String password) {
        next_step_btn.setText(devId);
        register_username_tv.setText(ct.getString(R.string.your_account) + username);
        register_password_tv.setText(ct.getString(R.string.your_password) + password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step_btn) {
            if (ct instanceof RegisterActivity) {
                ((RegisterActivity) ct).nextPage(4, next_step_btn.getText().toString(), "");
            } else {
                ((EmailRegistActivity) ct).nextPage(4, next_step_btn.getText().toString(), "");
            }
        }
    }

}
