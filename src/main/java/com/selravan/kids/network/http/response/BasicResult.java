package com.selravan.kids.network.http.response;

/**
 * Reply of an HTTP request: the same members as the networknew one.
 */
public class BasicResult extends com.selravan.kids.networknew.http.response.BasicResult {
}
