package com.selravan.kids.view.dialog;

import android.content.Context;

/**
 * A notice with a title, a text and one OK button, which calls onCommit.
 */
public class MyPromptDialog extends MyCommitDialog {

    public MyPromptDialog(Context context, String title, String content, CommitDialogCallBack callBack) {
        super(context, title, content, callBack);
        showCancel = false;
    }
}
