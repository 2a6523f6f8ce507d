package com.selravan.kids.network.socket.response;

/**
 * Reply of a socket request: code and desc. Subclasses add their own "result".
 */
public class BasicResult extends com.selravan.kids.networknew.http.response.BasicResult {
}
