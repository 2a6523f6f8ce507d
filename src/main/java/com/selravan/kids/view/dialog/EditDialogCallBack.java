package com.selravan.kids.view.dialog;

/**
 * Answer of MyEditDialog: the relation typed, when OK is pressed.
 */
public interface EditDialogCallBack {
    void inputOver(String relation);
}
