/*
 * Builds the password page from its layout and keeps the next button enabled only while the
 * trimmed password is non-empty. A click disables the button and passes the trimmed password to
 * submit, which subclasses override to reach their own host activity.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selravan.kids.R;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

/**
 * Third phone-registration page, where the user sets the password of the new account.
 */
public class RegisterStep3Pager extends BasePager implements View.OnClickListener {

    private View next_step_btn;
    private EditText register_password_et;

    public RegisterStep3Pager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(ct, R.layout.pager_register_step3, null);
        next_step_btn = view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        register_password_et = (EditText) view.findViewById(R.id.register_password_et);
        register_password_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone counts as empty: "  " trims to length 0 and disables the
                // button.
                next_step_btn.setEnabled(s.toString().trim().length() > 0);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step_btn) {
            // Disabled until the host calls setBtnEnable(true) after a failed request.
            next_step_btn.setEnabled(false);
            // The same trimmed text that decided whether the button was enabled is what gets
            // submitted.
            submit(register_password_et.getText().toString().trim());
        }
    }

    /**
     * Hands the password to the host as the page 3 data; each flow overrides it for its host.
     */
    protected void submit(String password) {
        ((RegisterActivity) ct).nextPage(3, password);
    }

    @Override
    public void clear() {
        // Setting empty text fires afterTextChanged, so clearing also disables the next button.
        register_password_et.setText("");
    }

    /**
     * Besides typing, this is the only way the button comes back after a click has disabled it.
     */
    public void setBtnEnable(boolean enable) {
        next_step_btn.setEnabled(enable);
    }
}
