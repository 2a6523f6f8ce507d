/*
 * Region picker that returns a region name and dialling prefix to its caller. Each of the four
 * rows puts its localized name under "name" and its prefix under "number", sets result code 10001
 * and finishes. The back button finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

public class ChooseCountryActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country2);
        initViews();
    }

    /**
     * Every region uses the same result code 10001, so the caller tells them apart by the extras
     * only.
     */
    private void initViews() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.china_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", getString(R.string.regist_main_land));
                intent.putExtra("number", "+86");
                // 10001 is used rather than RESULT_OK, so the caller's result check must compare
                // against this value.
                setResult(10001, intent);
                finish();
            }
        });
        findViewById(R.id.hk_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", getString(R.string.regist_Hongkong));
                intent.putExtra("number", "+852");
                setResult(10001, intent);
                finish();
            }
        });
        findViewById(R.id.am_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", getString(R.string.regist_Macao));
                intent.putExtra("number", "+853");
                setResult(10001, intent);
                finish();
            }
        });
        findViewById(R.id.tw_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", getString(R.string.regist_Taiwan));
                intent.putExtra("number", "+886");
                setResult(10001, intent);
                finish();
            }
        });

    }
}
