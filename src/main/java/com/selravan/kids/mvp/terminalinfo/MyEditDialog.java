/*
 * Builds a dialog without a window title that holds its own title label, a prefilled text field
 * and two buttons. getTitleRes maps the type to the title, and the OK listener reads the field
 * only when clicked.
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
 * Edits one line of text. The type picks the title: 1 relation, 3 the watch's name, 5 a fence's
 * name. OK hands the trimmed text to the callback; cancel hands nothing.
 */
public class MyEditDialog extends Dialog {
    public static final int TYPE_RELATION = 1;
    public static final int TYPE_FENCING_NAME = 5;

    private final int type;
    private final String text;
    private final TerminalInfoCallBack callBack;

    public MyEditDialog(Context context, int type, String text, TerminalInfoCallBack callBack) {
        super(context);
        this.type = type;
        this.text = text;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_edit);

        TextView titleTv = (TextView) findViewById(R.id.my_edit_title_tv);
        // Type 3, and any other value not matched in getTitleRes, gets the name title.
        titleTv.setText(getTitleRes(type));
        final EditText editText = (EditText) findViewById(R.id.my_edit_et);
        if (text != null) {
            editText.setText(text);
            // Places the cursor after the prefilled text. A null text leaves the field empty.
            editText.setSelection(text.length());
        }
        findViewById(R.id.my_edit_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.my_edit_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. With a null callback, OK acts like
                // cancel.
                dismiss();
                if (callBack != null) {
                    // The input is trimmed, so blank input reaches the callback as an empty
                    // string.
                    callBack.inputOver(editText.getText().toString().trim());
                }
            }
        });
    }

    static int getTitleRes(int type) {
        switch (type) {
            case TYPE_RELATION:
                return R.string.my_edit_title_relation;
            case TYPE_FENCING_NAME:
                return R.string.my_edit_title_fencing_name;
            default:
                return R.string.my_edit_title_name;
        }
    }
}
