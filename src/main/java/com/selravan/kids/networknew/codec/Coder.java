/*
 * Defines a byte-array codec that encodes outgoing data and decodes incoming data, with Base64 as
 * an option.
 */
package com.selravan.kids.networknew.codec;

public interface Coder {
	
	public byte[] encode(byte[] data, boolean useBase64) ;

	public byte[] decode(byte[] data, boolean useBase64) ;
}
