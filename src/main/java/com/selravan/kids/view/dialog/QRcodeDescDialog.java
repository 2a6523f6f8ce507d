/*
 * Shows a fixed text layout with one OK button and keeps no state.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selravan.kids.R;

/**
 * Tells where the watch's QR code is found. OK closes it.
 */
public class QRcodeDescDialog extends Dialog {

    public QRcodeDescDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qrcode_desc);
        // A tap outside the dialog closes it too, just as OK does.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
