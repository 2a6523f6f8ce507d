/*
 * Supplies a request's command name; the shown implementers return a fixed cmd field.
 */
package com.selravan.kids.networknew.socket;

public interface HttpParams {
	String cmd();
}
