package com.selravan.kids.mvp.authphone;

import com.selravan.kids.base.BaseActivity;

/**
 * On a main screen, the owner's answer to the phones that ask to follow one watch.
 */
public interface AuthPhoneDelegate {

    void attach(BaseActivity activity);

    /**
     * The screen is gone: closes the prompt and drops the screen.
     */
    void detach();

    /**
     * Closes the prompt (the request was answered elsewhere).
     */
    void clear();

    /**
     * A phone asked: prompts the user to allow or refuse the newest unanswered request.
     */
    void onApplyMessage(String userid, String terminalName);
}
