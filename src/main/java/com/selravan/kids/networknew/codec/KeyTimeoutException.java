/*
 * Unchecked exception that EiotCoder throws for too-short input after invalidating its key.
 */
package com.selravan.kids.networknew.codec;

public class KeyTimeoutException extends RuntimeException {

	public KeyTimeoutException(String message) {
		super(message);
	}
}
