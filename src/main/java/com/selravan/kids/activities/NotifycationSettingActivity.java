/*
 * Lets the user pick one of four notification preferences in a radio group and stores the choice
 * in AppDefault as the strings "1" to "4". onCreate checks the button that matches the stored
 * value and only then attaches the change listener, so that initial check is not written back.
 * Each later change is saved at once.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;

public class NotifycationSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup notify_detail_group;
    private AppDefault appDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifycation_setting);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(R.string.notification_panel_title);
        appDefault = new AppDefault();
        notify_detail_group = ((RadioGroup) findViewById(R.id.notify_detail_group));
        initNotifyRadioGroup();
        notify_detail_group.setOnCheckedChangeListener(this);
    }

    private void initNotifyRadioGroup() {
        // Any stored value other than "1" to "4" leaves checkId at 0, so none of the four buttons
        // is matched.
        int checkId = 0;
        switch (appDefault.getNotifycationPref()) {
            case "1":
                checkId = R.id.notify_radioBtn1;
                break;
            case "2":
                checkId = R.id.notify_radioBtn2;
                break;
            case "3":
                checkId = R.id.notify_radioBtn3;
                break;
            case "4":
                checkId = R.id.notify_radioBtn4;
                break;
        }
        notify_detail_group.check(checkId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button back to the same string that initNotifyRadioGroup reads; ids outside
        // the four buttons store nothing.
        switch (checkedId) {
            case R.id.notify_radioBtn1:
                appDefault.setNotifycationPref("1");
                break;
            case R.id.notify_radioBtn2:
                appDefault.setNotifycationPref("2");
                break;
            case R.id.notify_radioBtn3:
                appDefault.setNotifycationPref("3");
                break;
            case R.id.notify_radioBtn4:
                appDefault.setNotifycationPref("4");
                break;
        }
    }
}
