package com.selravan.kids.mvp.resetpassword;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.BasePager;

/**
 * First step of the phone reset flow: the phone number and its country.
 */
public class ResetPwdStep1Pager extends BasePager {

    private TextView choosed_contry_name_tv, choosed_contry_number_et;

    public ResetPwdStep1Pager(Context ct) {
        super(ct);
    }

    @Override
    public View initView() {
        View v = View.inflate(ct, R.layout.pager_register_step1, null);
        choosed_contry_name_tv = (TextView) v.findViewById(R.id.choosed_contry_name_tv);
        choosed_contry_number_et = (TextView) v.findViewById(R.id.choosed_contry_number_et);
        return v;
    }

    public void onCountryChooded(String countryName, String countryCode) {
        choosed_contry_name_tv.setText(countryName);
        choosed_contry_number_et.setText((countryCode.length() > 1) ? countryCode : "");
    }

}
