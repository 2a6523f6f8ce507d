/*
 * Builds the first screen of an email-based password reset. initView inflates the email
 * registration layout, hides the phone-number, help, agreement and description rows, and keeps a
 * username field and a next button. Pressing next trims the typed text and checks it against an
 * email pattern read from resources. A failed check shows an error toast; a passing one hands the
 * text to the hosting NewGetPassword activity as step 1. setUsername, setBtnEnable, clear and
 * onCountryChooded all use views looked up in initView, so initView must run before any of them.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class NewResetPwdEmailStep1Pager extends BasePager implements
        OnClickListener {
    private View next_step_btn;
    private CheckBox agreement_cb;
    private TextView choosed_contry_name_tv;
    private EditText phone_number_et, register_username_et;
    private TextView choosed_contry_number_et;
    private boolean inputOK;
    View reset_pwd_other_tv;
    private String regex_username;
    private String email_regex_username;

    public NewResetPwdEmailStep1Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        regex_username = ct.getResources().getString(R.string.regex_username);
        email_regex_username = ct.getResources().getString(R.string.email_regex_username);
        View v = View.inflate(ct, R.layout.email_register_step1, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        next_step_btn.setVisibility(View.VISIBLE);
        next_step_btn.setEnabled(true);
        v.findViewById(R.id.agreement_tv).setOnClickListener(this);
        choosed_contry_name_tv = (TextView) v
                .findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et = (TextView) v
                .findViewById(R.id.choosed_contry_number_et);
        phone_number_et = (EditText) v.findViewById(R.id.phone_number_et);
        phone_number_et.setVisibility(View.GONE);
        v.findViewById(R.id.phone_number_help_tv).setVisibility(View.GONE);
        v.findViewById(R.id.description_tv).setVisibility(View.GONE);
        register_username_et = (EditText) v.findViewById(R.id.register_username_et);
        register_username_et.requestFocus();
        agreement_cb = (CheckBox) v.findViewById(R.id.agreement_cb);
        v.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        // This overrides the GONE set on the same view a few lines earlier, so the description
        // stays hidden but keeps its space in the layout.
        v.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                // The trim runs before the check because String.matches needs the whole string to
                // fit the pattern, so stray spaces around an address would make it fail.
                String username = register_username_et.getText()
                        .toString().trim();

                phone_number_et.getText().toString().trim();

                // ct must be a NewGetPassword here; with any other Context the cast on the
                // hand-off line throws ClassCastException.
                if (!username.matches(email_regex_username)) {
                    PromptUtil.toast(ct, ct.getString(R.string.email_error));
                    return;
                }

                ((NewGetPassword) ct).nextPage(1, username);
                break;

        }
    }

    @Override
    public void clear() {
        register_username_et.setText("");
    }

    public void setBtnEnable(boolean enable) {
        next_step_btn.setEnabled(enable);
    }

    public void onCountryChooded(String countryName, String countryCode) {
        choosed_contry_name_tv.setText(countryName);
        // A code of one character or less is shown as empty: "+" clears the field, while "+98" is
        // shown as it is. A null countryCode throws on length().
        if (countryCode.length() > 1) {
            choosed_contry_number_et.setText(countryCode);
        } else {
            choosed_contry_number_et.setText("");
        }
        register_username_et.requestFocus();
    }

    public void setUsername(String username) {
        register_username_et.setText(username);
        // This moves the cursor to the end of the prefilled text. A null username throws here,
        // after setText has already run.
        register_username_et.setSelection(username.length());
    }

}
