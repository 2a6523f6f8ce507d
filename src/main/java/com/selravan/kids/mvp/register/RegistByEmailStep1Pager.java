/*
 * First page of email registration. It collects an email address and a phone number, checks each
 * against a regex read from string resources, and hands both to the hosting activity as page 1.
 * initView must run before submit or clear, because it loads the patterns and binds the fields.
 * The host context is cast to RegisterActivity when it is one and otherwise to
 * EmailRegistActivity, so any other host throws ClassCastException.
 */
package com.selravan.kids.mvp.register;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.EmailRegistActivity;
import com.selravan.kids.activities.RegisterActivity;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class RegistByEmailStep1Pager extends BasePager implements View.OnClickListener {
    private CheckBox agreement_cb;
    private View next_step_btn;
    private EditText phone_number_et;
    private EditText register_username_et;
    private boolean usernameinputOK;
    private boolean phonenumberinputOK;
    private TextView agreement_tv;
    private ImageView step_count_image;

    public RegistByEmailStep1Pager(Context context) {
        super(context);
    }
    private String regex_username ;
    private String email_regex_username ;

    @Override
    public View initView() {
        // Both patterns are read once here, and submit matches against them.
        regex_username = ct.getResources().getString(R.string.regex_username);
        email_regex_username = ct.getResources().getString(R.string.email_regex_username);
        View view = View.inflate(ct, R.layout.email_register_step1, null);

        view.findViewById(R.id.agreement_tv).setOnClickListener(this);

        phone_number_et = (EditText) view.findViewById(R.id.phone_number_et);
        register_username_et = (EditText) view.findViewById(R.id.register_username_et);
        agreement_cb = (CheckBox) view.findViewById(R.id.agreement_cb);

        agreement_tv = (TextView) view.findViewById(R.id.agreement_tv);
        agreement_tv.setText(ct.getString(R.string.regist_notice));
        next_step_btn = view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        // Builds listed here hide the agreement row
        if ("中性".equals("SAMPLE-BRAND-X")
                || "中性长连接-在哪儿".equals("SAMPLE-BRAND-X")
                || "中性-手表".equals("SAMPLE-BRAND-X")
                || "示例甲-Alpha".equals("SAMPLE-BRAND-X")
                || "示例乙-Bravo".equals("SAMPLE-BRAND-X")
                || "示例丙-Charlie".equals("SAMPLE-BRAND-X")
                || "示例乙-Delta".equals("SAMPLE-BRAND-X")
                || "示例乙-Echo".equals("SAMPLE-BRAND-X")
            ) {
            view.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        } else {
            // Checking the box only toggles the next button; the field contents are validated
            // later in submit.
            agreement_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    next_step_btn.setEnabled(isChecked);
                }
            });
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn: {
                submit();
            }
            break;
            case R.id.agreement_tv:
                ct.startActivity(new Intent(ct, AgreementActivity.class));
                break;
        }
    }

    /**
     * The email is checked before the phone number. The first failure shows a toast and returns,
     * so nothing reaches the activity unless both values match.
     */
    public void submit() {
        // Both values are trimmed, so whitespace-only input becomes empty and is tested as such.
        String username = register_username_et.getText().toString().trim();
        String phoneNumber = phone_number_et.getText().toString().trim();
        if (!username.matches(email_regex_username)) {
            PromptUtil.toast(ct, ct.getString(R.string.email_error));
            return;
        }
        if (!phoneNumber.matches(regex_username)) {
            PromptUtil.toast(ct, ct.getString(R.string.no_phone_number));
            return;
        }
        // Passes page index 1 with the email first and the phone number second.
        if (ct instanceof RegisterActivity) {
            ((RegisterActivity) ct).nextPage(1, username, phoneNumber);
        } else {
            ((EmailRegistActivity) ct).nextPage(1, username, phoneNumber);
        }
    }

    /**
     * Only the email field is reset; the phone number keeps its text.
     */
    @Override
    public void clear() {
        register_username_et.setText("");
    }

    /**
     * Returns this so calls can be chained. GONE also removes the button from the layout, unlike
     * INVISIBLE.
     */
    public RegistByEmailStep1Pager showButton(boolean show) {
        next_step_btn.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }


    public void setBtnEnable(boolean enable) {
    }
}
