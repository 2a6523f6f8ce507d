package com.selravan.kids.mvp.silent;

/**
 * The main screens' delegate: it has no view of its own, so it only keeps which watch is shown
 * and whether the screen is started.
 */
public class DefaultSilentDelegate implements SilentDelegate {
    private String terminalid;
    private boolean started;

    public DefaultSilentDelegate() {
    }

    @Override
    public void changeTerminal(String terminalid) {
        this.terminalid = terminalid;
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public boolean isStarted() {
        return started;
    }
}
