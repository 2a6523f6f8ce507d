package com.selravan.kids.view.dialog;

/**
 * Answer of a confirm dialog: onCommit for the OK button, onCancel for the cancel button.
 */
public interface CommitDialogCallBack {
    void onCommit();

    void onCancel();
}
