package com.selravan.kids.network.socket.response;

/**
 * Reply to "addterminal". Only the code is read.
 */
public class AddTerminalResult extends BasicResult {
}
