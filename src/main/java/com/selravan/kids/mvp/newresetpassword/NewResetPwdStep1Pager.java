/*
 * Builds the first screen of the phone-based reset, where the user picks a country and types an
 * account name. A text watcher checks whether the trimmed name is 2 to 24 characters. It enables
 * next only when the name fits and the agreement checkbox is checked; setBtnEnable can also set
 * the button directly. Tapping the country row opens a chooser for a result, and onCountryChooded
 * shows the chosen name and code. Next requires a shown code, strips its first character, disables
 * itself and hands "name:code" to the hosting NewGetPassword activity as step 1.
 */
package com.selravan.kids.mvp.newresetpassword;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.AgreementActivity;
import com.selravan.kids.activities.NewGetPassword;
import com.selravan.kids.activities.RChooseCountryActivity_;
import com.selravan.kids.view.BasePager;

import common.utils.PromptUtil;

public class NewResetPwdStep1Pager extends BasePager implements
        OnClickListener {
    private View next_step_btn;
    private CheckBox agreement_cb;
    private TextView choosed_contry_name_tv,
            choosed_contry_number_et;
    private EditText register_username_et;
    private boolean inputOK;

    public NewResetPwdStep1Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step1, null);
        next_step_btn = v.findViewById(R.id.next_step_btn);
        next_step_btn.setVisibility(View.VISIBLE);
        next_step_btn.setOnClickListener(this);
        v.findViewById(R.id.agreement_tv).setOnClickListener(this);
        v.findViewById(R.id.choose_country_rl).setOnClickListener(this);
        choosed_contry_name_tv = (TextView) v
                .findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et = (TextView) v
                .findViewById(R.id.choosed_contry_number_et);
        register_username_et = (EditText) v
                .findViewById(R.id.register_username_et);
        register_username_et.requestFocus();
        // The watcher reads agreement_cb, which is assigned further down in initView. This works
        // because the watcher runs only on text changes, after the field is assigned.
        register_username_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // Any characters count: "ab" and a 24-character name pass, while "a" or 25
                // characters fail and disable next. A passing name still leaves next off unless
                // the checkbox is checked.
                if (content.matches(".{2,24}")) {
                    inputOK = true;
                    if (agreement_cb.isChecked()) {
                        next_step_btn.setEnabled(true);
                    }
                } else {
                    inputOK = false;
                    next_step_btn.setEnabled(false);
                }
            }
        });
        agreement_cb = (CheckBox) v.findViewById(R.id.agreement_cb);
        v.findViewById(R.id.agreement_ll).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.description_tv).setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_country_rl:
                Intent in = new Intent(ct, RChooseCountryActivity_.class);
                ((NewGetPassword) ct).startActivityForResult(in, 10000);
                break;
            case R.id.agreement_tv:
                Intent intent = new Intent(ct, AgreementActivity.class);
                ct.startActivity(intent);
                break;
            case R.id.next_step_btn:
                String username = register_username_et.getText().toString()
                        .trim();
                String number = choosed_contry_number_et.getText().toString()
                        .trim();
                // An empty code field means no country has been shown yet, or onCountryChooded
                // received a code of one character or less.
                if ("".equals(number)) {
                    PromptUtil.toast(ct, ct.getString(R.string.select_contury));
                    return;
                }
                // This drops the first character, so a shown "+98" yields "98". The empty check
                // above keeps substring(1) from throwing on an empty string.
                String countycode = number.substring(1, number.length());
                // Further taps are ignored until setBtnEnable(true) is called or the watcher turns
                // the button back on.
                next_step_btn.setEnabled(false);
                ((NewGetPassword) ct).nextPage(1, username + ":" + countycode);
                break;

        }
    }

    @Override
    public void clear() {
        register_username_et.setText("");

    }

    public void setBtnEnable(boolean b) {
        next_step_btn.setEnabled(b);

    }

    public void onCountryChooded(String Country, String countrycode) {
        choosed_contry_name_tv.setText(Country);
        choosed_contry_number_et
                .setText((countrycode.length() > 1) ? countrycode : "");
        register_username_et.requestFocus();
    }

    public void setUsername(String name) {
        register_username_et.setText(name);
        register_username_et.setSelection(name.length());
    }

}
