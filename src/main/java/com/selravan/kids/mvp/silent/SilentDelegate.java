package com.selravan.kids.mvp.silent;

/**
 * Follows the watch shown on a main screen for its silence (class time) settings.
 */
public interface SilentDelegate {
    void changeTerminal(String terminalid);

    void onStart();

    void onStop();
}
