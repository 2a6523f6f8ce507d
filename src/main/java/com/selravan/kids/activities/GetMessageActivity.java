package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

/**
 * Password help for a phone account: shows the phone number given in "phoneNumber", after the
 * dial code in "countryCode" when one was chosen.
 */
public class GetMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_message_info);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.get_password_title);
        String code = getIntent().getStringExtra("countryCode");
        String phone = getIntent().getStringExtra("phoneNumber");
        ((TextView) findViewById(R.id.phone_number_tv))
                .setText((code == null ? "" : code + " ") + (phone == null ? "" : phone));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
