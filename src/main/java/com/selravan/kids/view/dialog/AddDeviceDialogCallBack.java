package com.selravan.kids.view.dialog;

/**
 * Answer of AddDeviceDialog: ok with the typed code, or cancel.
 */
public interface AddDeviceDialogCallBack {
    void ok(String cid);

    void cancel();
}
