package com.selravan.kids.network.http.request;

/**
 * Base of the HTTP requests: the same members as the networknew one.
 */
public abstract class BasicParams extends com.selravan.kids.networknew.http.request.BasicParams {
}
