/*
 * Shows the user agreement layout under a fixed title, and the back icon closes the screen.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

/**
 * Shows the user agreement.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.user_agreement);
        // Only the back icon is wired, and closing sets no result for the caller.
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
