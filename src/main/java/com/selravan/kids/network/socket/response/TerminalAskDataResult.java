package com.selravan.kids.network.socket.response;

/**
 * Reply to "getaskuserterminal". Only the code is read.
 */
public class TerminalAskDataResult extends BasicResult {
}
