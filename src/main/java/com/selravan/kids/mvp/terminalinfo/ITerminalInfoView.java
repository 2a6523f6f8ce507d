package com.selravan.kids.mvp.terminalinfo;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

/**
 * The profile screen as the presenter sees it: the watch's record, or a message.
 */
public interface ITerminalInfoView {
    void showTerminalInfo(QueryUserTerminalInfoResult.Data data);

    void showToast(String message);
}
