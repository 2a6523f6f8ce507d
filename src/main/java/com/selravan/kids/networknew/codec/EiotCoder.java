/*
 * Encrypts outgoing data with the DES key held in an EiotKey and frames it as a six-byte marker,
 * then the length-prefixed appid, then the ciphertext. Decoding decrypts only input that starts
 * with the same marker and returns anything else as it came. Input shorter than six bytes
 * invalidates the key and throws KeyTimeoutException.
 */
package com.selravan.kids.networknew.codec;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class EiotCoder implements Coder {
	private static final byte[] PREFIX = "SECRET".getBytes();

	private final EiotKey key;

	public EiotCoder(EiotKey key) {

		this.key = key;
	}

	@Override
	public byte[] encode(byte[] data,boolean useBase64) {
		byte[] first = doEncrypt(data,useBase64);
		byte[] second = key.getAppid();

		// Example: a 3-byte appid gives a 7-byte field (4-byte length plus text), so 16 ciphertext
		// bytes yield 6+7+16 = 29 bytes.
		byte[] result = new byte[PREFIX.length + second.length + first.length];
		System.arraycopy(PREFIX, 0, result, 0, PREFIX.length);
		System.arraycopy(second, 0, result, PREFIX.length, second.length);
		System.arraycopy(first, 0, result, PREFIX.length + second.length,
				first.length);

		return result;
	}

	private byte[] doEncrypt(byte[] data,boolean useBase64) {
		byte[] result;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(key.getSecretKey()
					.getEncoded());
			cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey(), iv);
			if(useBase64){
				result = Base64.encode(cipher.doFinal(data), Base64.DEFAULT);
			}else{
				result = cipher.doFinal(data);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// If any cipher step throws, the original bytes are returned and encode still frames
			// them behind the marker.
			result = data;			
		}
		return result;
	}

	@Override
	public byte[] decode(byte[] data,boolean useBase64) {
		byte[] result;

		// Input this short cannot hold the marker. The key is marked expired and its file removed,
		// so CoderFactory fetches a new key on its next call.
		if (data.length < 6) {
			key.delete();
			throw new KeyTimeoutException("Key timeout!");
		}

		byte[] prefix = new byte[6];
		System.arraycopy(data, 0, prefix, 0, 6);
		
		if(checkPrefix(prefix)) {
			try {
				// Content is everything after the six marker bytes.
				byte[] content = new byte[data.length-6];
				System.arraycopy(data, 6, content, 0, content.length);
				
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key.getSecretKey());
				
				if(useBase64){
					result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
				}else{
					result = cipher.doFinal(content);
					
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Unlike encryption, a decryption error is rethrown instead of falling back to the
				// raw input.
				throw new IllegalStateException("Decryption failed", e);
			}
		} else {
			result = data;
		}
			
		return result;
	}

	private boolean checkPrefix(byte[] prefix) {
		
		return PREFIX[0] == prefix[0] &&
					PREFIX[1] == prefix[1] &&
					PREFIX[2] == prefix[2] &&
					PREFIX[3] == prefix[3] &&
					PREFIX[4] == prefix[4] &&
					PREFIX[5] == prefix[5];
	}
}
