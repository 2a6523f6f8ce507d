/*
 * Builds a number-entry dialog in onCreate from the title resource, unit and start value given to
 * the constructor. The public constructor fixes the unit "cm" and the height title, while
 * subclasses pass their own through the protected one. The result goes out only through the target
 * TextView's text.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * A number with a unit, typed in. OK writes "<number><unit>" (e.g. "120cm") into the target
 * TextView and calls onCommit; the caller parses and range-checks it. An empty entry does nothing.
 */
public class SetHeightDialog extends Dialog implements View.OnClickListener {
    private final int value;
    private final TextView target;
    private final CommitDialogCallBack callBack;
    private final String unit;
    private final int titleRes;
    private EditText editText;

    public SetHeightDialog(Context context, int cm, TextView target, CommitDialogCallBack callBack) {
        this(context, cm, target, callBack, "cm", R.string.set_height_title);
    }

    /**
     * For subclasses: unit is appended after the number and titleRes heads the dialog, as
     * SetWeightDialog does with "kg".
     */
    protected SetHeightDialog(Context context, int value, TextView target, CommitDialogCallBack callBack, String unit, int titleRes) {
        super(context);
        this.value = value;
        this.target = target;
        this.callBack = callBack;
        this.unit = unit;
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_number);
        ((TextView) findViewById(R.id.dialog_title)).setText(titleRes);
        ((TextView) findViewById(R.id.number_unit_tv)).setText(unit);
        editText = (EditText) findViewById(R.id.number_et);
        editText.setText(String.valueOf(value));
        // Puts the cursor after the start value, for example after "120", so typing appends to it.
        editText.setSelection(editText.getText().length());
        findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; an empty entry then returns with neither onCommit
        // nor onCancel called.
        dismiss();
        if (v.getId() == R.id.dialog_ok_btn) {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Parsing and printing again drops leading zeros: "0120" becomes "120cm".
            target.setText(Integer.parseInt(text) + unit);
            callBack.onCommit();
        } else {
            callBack.onCancel();
        }
    }
}
