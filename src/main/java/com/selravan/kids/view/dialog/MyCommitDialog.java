/*
 * Fills a title, message, OK and cancel layout from the constructor's strings. Any click closes
 * the dialog; then, if a callback exists, OK calls onCommit and every other click calls onCancel.
 * showCancel is read in onCreate, so a subclass must set it before the dialog is shown.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Confirm dialog: title, content, cancel and OK. Either button closes it and tells the callback.
 * okText, when given, replaces the OK button's label.
 */
public class MyCommitDialog extends Dialog implements View.OnClickListener {
    private final String title;
    private final String content;
    /**
     * Null, as the four-argument constructor passes, keeps the layout's own OK label.
     */
    private final String okText;
    private final CommitDialogCallBack callBack;
    /** MyPromptDialog shows only the OK button. */
    protected boolean showCancel = true;

    public MyCommitDialog(Context context, String title, String content, CommitDialogCallBack callBack) {
        this(context, title, content, null, callBack);
    }

    public MyCommitDialog(Context context, String title, String content, String okText, CommitDialogCallBack callBack) {
        super(context);
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_commit);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        Button ok = (Button) findViewById(R.id.dialog_ok_btn);
        if (okText != null) {
            ok.setText(okText);
        }
        ok.setOnClickListener(this);
        View cancel = findViewById(R.id.dialog_cancel_btn);
        cancel.setOnClickListener(this);
        // GONE removes the cancel button from the layout, leaving OK alone.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Closed before the callback check, so the dialog goes away even when the callback is
        // null.
        dismiss();
        if (callBack == null) {
            return;
        }
        if (v.getId() == R.id.dialog_ok_btn) {
            callBack.onCommit();
        } else {
            // Reached by the cancel button and by any other view that uses this listener.
            callBack.onCancel();
        }
    }
}
