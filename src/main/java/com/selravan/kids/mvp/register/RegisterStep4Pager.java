package com.selravan.kids.mvp.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

/**
 * Final phone-registration page, showing the new account and password.
 */
public class RegisterStep4Pager extends BasePager implements View.OnClickListener {

    private Button next_step_btn;
    private TextView register_username_tv;
    private TextView register_password_tv;

    public RegisterStep4Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(ct, R.layout.pager_register_step4, null);
        next_step_btn = (Button) view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_username_tv = (TextView) view.findViewById(R.id.register_username_tv);
        register_password_tv = (TextView) view.findViewById(R.id.register_password_tv);
        return view;
    }

    /**
     * The button shows action, which the host gets back from nextPage(4, ...) on click.
     */
    public void setData(String action, String username, String password) {
        next_step_btn.setText(action);
        register_username_tv.setText(ct.getString(R.string.your_account) + username);
        register_password_tv.setText(ct.getString(R.string.your_password) + password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step_btn) {
            ((RegisterActivity) ct).nextPage(4, next_step_btn.getText().toString());
        }
    }
}
