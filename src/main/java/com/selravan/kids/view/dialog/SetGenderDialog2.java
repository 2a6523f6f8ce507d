package com.selravan.kids.view.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * The account's gender: the same dialog as SetGenderDialog (sex 1 male, 2 female).
 */
public class SetGenderDialog2 extends SetGenderDialog {

    public SetGenderDialog2(Context context, int sex, TextView target, CommitDialogCallBack callBack) {
        super(context, sex, target, callBack);
    }
}
