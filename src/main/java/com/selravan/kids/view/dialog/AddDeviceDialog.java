package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.selravan.kids.R;

import common.utils.PromptUtil;

/**
 * The watch's code typed by hand. OK accepts exactly 16 word characters (the same form the
 * scanner accepts) and answers ok(code); another form gets the cid_format_error toast and the
 * dialog stays. Cancel answers cancel(). With cancelable false, Back and outside touches do not
 * close it, so it always ends through one of the two answers.
 */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {
    private final AddDeviceDialogCallBack callBack;
    private EditText cidEdit;

    public AddDeviceDialog(Context context, boolean cancelable, AddDeviceDialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_device);
        cidEdit = (EditText) findViewById(R.id.add_device_cid_et);
        findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok_btn) {
            String cid = cidEdit.getText().toString().trim();
            if (!cid.matches("\\w{16}")) {
                PromptUtil.toast(getContext(), R.string.cid_format_error);
                return;
            }
            dismiss();
            callBack.ok(cid);
        } else {
            dismiss();
            callBack.cancel();
        }
    }
}
