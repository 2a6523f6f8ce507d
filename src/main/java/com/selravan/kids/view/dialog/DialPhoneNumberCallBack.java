package com.selravan.kids.view.dialog;

/**
 * Answers of DialPhoneDialog. okNumber's dial is true for "call" and false for "listen in".
 */
public interface DialPhoneNumberCallBack {
    void videoCall();

    void okNumber(String number, boolean dial);

    void cancle();
}
