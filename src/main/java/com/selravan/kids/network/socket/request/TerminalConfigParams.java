/*
 * Gson writes the key and the watch id with the fixed channel and the inherited cmd; the override
 * makes the reply parse as TerminalConfigResult instead of the base BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.TerminalConfigResult;

import java.lang.reflect.Type;

/**
 * Request for "terminalconfig". The reply is TerminalConfigResult.
 */
public class TerminalConfigParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public TerminalConfigParams(String userkey, String terminalid) {
        super("terminalconfig");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return TerminalConfigResult.class;
    }
}
