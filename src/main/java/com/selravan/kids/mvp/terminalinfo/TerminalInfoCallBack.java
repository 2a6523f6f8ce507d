package com.selravan.kids.mvp.terminalinfo;

/**
 * Answer of MyEditDialog: the text the user confirmed, trimmed.
 */
public interface TerminalInfoCallBack {
    void inputOver(String result);
}
