package com.selravan.kids.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * The weight in kilograms, typed in: writes "<n>kg" into the target (see SetHeightDialog).
 */
public class SetWeightDialog extends SetHeightDialog {

    public SetWeightDialog(Context context, int kg, TextView target, CommitDialogCallBack callBack) {
        super(context, kg, target, callBack, "kg", R.string.set_weight_title);
    }
}
