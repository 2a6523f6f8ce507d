package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Shown while the watch is asked to call the user back (listen in). setErrorMsg replaces the
 * waiting text with the error; the caller closes the dialog.
 */
public class MonitorDialog extends Dialog {
    private TextView messageTv;
    private View progress;
    private int errorMsg;

    public MonitorDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_monitor);
        messageTv = (TextView) findViewById(R.id.monitor_message_tv);
        progress = findViewById(R.id.monitor_progress);
        if (errorMsg != 0) setErrorMsg(errorMsg);
    }

    public void setErrorMsg(int resId) {
        errorMsg = resId;
        if (messageTv == null) return;
        messageTv.setText(resId);
        progress.setVisibility(View.GONE);
    }
}
