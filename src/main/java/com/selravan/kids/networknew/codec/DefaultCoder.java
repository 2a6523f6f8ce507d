/*
 * Pass-through Coder that returns the input array unchanged in both directions and ignores the
 * Base64 flag.
 */
package com.selravan.kids.networknew.codec;

public class DefaultCoder implements Coder {

	@Override
	public byte[] encode(byte[] data,boolean useBase64) {
		return data;
	}

	@Override
	public byte[] decode(byte[] data,boolean useBase64) {
		return data;
	}

}
