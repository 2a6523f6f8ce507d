package com.selravan.kids.mvp.delterminal;

import com.selravan.kids.network.socket.response.TerminallistResult;

import java.util.List;

/**
 * Unbinds a watch from the account for a main screen, and keeps each watch's watcher list.
 */
public interface DeleteTerminalDelegate {
    void setTerminals(List<TerminallistResult.Terminal> terminals);

    void doDelete(TerminallistResult.Terminal terminal, String name, String imei);

    void onStop();

    void getWatchers(String terminalid);

    void getAllWatchers();
}
