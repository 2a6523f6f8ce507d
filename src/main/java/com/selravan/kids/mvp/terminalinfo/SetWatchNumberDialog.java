/*
 * Keeps the country code in a field that the caller can replace at any time through
 * setCountryCode, and shows it in a clickable label. The number field starts with the given
 * mobile, and onClick tells the three clickable views apart by id.
 */
package com.selravan.kids.mvp.terminalinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * The watch's phone number with its country code ("+44"). The code button asks the caller to
 * open the country list (onClickCountry), whose answer comes back through setCountryCode. OK
 * answers the code and the trimmed number; cancel only closes.
 */
public class SetWatchNumberDialog extends Dialog implements View.OnClickListener {

    public interface CallBack {
        void onClickCountry();

        void onClickSure(String cc, String number);
    }

    /**
     * Not final: setCountryCode replaces it, and it is read when OK is pressed.
     */
    private String countryCode;
    private final String mobile;
    private final boolean petMode;
    private final CallBack callBack;
    private TextView countryCodeTv;
    private EditText numberEt;

    public SetWatchNumberDialog(Context context, String countryCode, String mobile, boolean petMode, CallBack callBack) {
        super(context);
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.petMode = petMode;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_watch_number);
        ((TextView) findViewById(R.id.dialog_title)).setText(petMode ? R.string.terminal_info_phone_number_title : R.string.watch_phone_number);
        countryCodeTv = (TextView) findViewById(R.id.country_code_tv);
        countryCodeTv.setText(countryCode);
        countryCodeTv.setOnClickListener(this);
        numberEt = (EditText) findViewById(R.id.watch_number_et);
        if (mobile != null) {
            numberEt.setText(mobile);
            numberEt.setSelection(mobile.length());
        }
        findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        // Before onCreate the label does not exist yet, so only the field is set; onCreate then
        // shows that value.
        if (countryCodeTv != null) {
            countryCodeTv.setText(countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.country_code_tv) {
            // The dialog stays open while the country list is shown.
            callBack.onClickCountry();
        } else if (id == R.id.dialog_ok_btn) {
            dismiss();
            // Sends the code as last set, which may differ from the one passed to the constructor,
            // together with the trimmed number.
            callBack.onClickSure(countryCode, numberEt.getText().toString().trim());
        } else {
            // Cancel, or any other view routed here, closes the dialog without calling back.
            dismiss();
        }
    }
}
