package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Edits one relation (a friend's): the title, the watch's name before the field, the current
 * relation in it. OK closes the dialog and hands the text to the callback; cancel just closes.
 */
public class MyEditDialog extends Dialog implements View.OnClickListener {
    private final EditDialogCallBack callBack;
    private final EditText relationEt;

    public MyEditDialog(Context context, String title, String terminalName, EditDialogCallBack callBack, String relation) {
        super(context);
        this.callBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_relation_family);
        ((TextView) findViewById(R.id.edit_title_tv)).setText(title);
        ((TextView) findViewById(R.id.edit_terminal_name_tv)).setText(terminalName + context.getString(R.string.de));
        relationEt = (EditText) findViewById(R.id.edit_relation_et);
        relationEt.setText(relation);
        findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        findViewById(R.id.edit_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.edit_ok_btn) {
            callBack.inputOver(relationEt.getText().toString().trim());
        }
    }
}
