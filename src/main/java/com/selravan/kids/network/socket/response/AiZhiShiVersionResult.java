package com.selravan.kids.network.socket.response;

/**
 * Reply to "askversion". Only the code is read.
 */
public class AiZhiShiVersionResult extends BasicResult {
}
