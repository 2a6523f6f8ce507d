package com.selravan.kids.mvp.silent;

/**
 * The main screens' delegate: it has no view of its own and nothing reads the watch it is told
 * of, so it does nothing.
 */
public class DefaultSilentDelegate implements SilentDelegate {

    public DefaultSilentDelegate() {
    }

    @Override
    public void changeTerminal(String terminalid) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
