package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Choice of male or female. OK writes the chosen label (R.string.male or R.string.female) into
 * the target TextView and then calls onCommit, where the caller reads it back. gender 1 starts on
 * male, 2 on female, anything else on none.
 */
public class SetGenderDialog extends Dialog implements View.OnClickListener {
    private final int gender;
    private final TextView target;
    private final CommitDialogCallBack callBack;
    private RadioGroup group;

    public SetGenderDialog(Context context, int gender, TextView target, CommitDialogCallBack callBack) {
        super(context);
        this.gender = gender;
        this.target = target;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_gender);
        group = (RadioGroup) findViewById(R.id.gender_group);
        if (gender == 1) {
            group.check(R.id.gender_male_rb);
        } else if (gender == 2) {
            group.check(R.id.gender_female_rb);
        }
        findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok_btn) {
            int checked = group.getCheckedRadioButtonId();
            // OK with nothing chosen does nothing.
            if (checked == -1) {
                return;
            }
            dismiss();
            target.setText(checked == R.id.gender_male_rb ? R.string.male : R.string.female);
            callBack.onCommit();
        } else {
            dismiss();
            callBack.onCancel();
        }
    }
}
