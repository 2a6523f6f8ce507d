/*
 * Static RSA helpers for the key exchange. Key-pair generation and private-key decryption go
 * through the provider named "BC". The class also offers SHA1-with-RSA signing, Base64 text
 * encoding and MD5 hex digests. Private keys are passed as PKCS#8-encoded bytes and rebuilt on
 * every call.
 */
package com.selravan.kids.networknew.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import okio.ByteString;

public class RSACoder {

	private static final String KEY_ALGORITHM = "RSA";

	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	private static final String PROVIDER = "BC";

	// 初始化公钥和私钥
	public static KeyPair initKey() throws Exception {

		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM, PROVIDER);
		// A 1024-bit modulus means each RSA ciphertext block handed to decryptByPrivateKey is 128
		// bytes.
		keyPairGen.initialize(1024);

		return keyPairGen.generateKeyPair();
	}

	// 用私钥解密
	public static byte[] decryptByPrivateKey(byte[] data, byte[] privateKey) throws Exception {

		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, PROVIDER);
		PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, priKey);

		return cipher.doFinal(data);
	}

	// 用私钥对信息生成数字签名
	public static String sign(byte[] data, byte[] privateKey) throws Exception {

		// 构造PKCS8EncodedKeySpec对象
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);

		// KEY_ALGORITHM 指定的加密算法
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

		// 取私钥匙对象
		PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

		// 用私钥对信息生成数字签名
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(priKey);
		signature.update(data);

		return encryptBASE64(signature.sign());
	}

	public static String encryptBASE64(byte[] key) throws Exception {
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
		return Base64.encodeToString(key, Base64.DEFAULT);
	}

	/**
	 * md5 的加密
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest of the message's UTF-8 bytes is rendered by okio as 32 lowercase hex
			// characters.
			return ByteString.of(md.digest(message.getBytes("UTF-8"))).hex();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform must support MD5 and UTF-8, so these exceptions are not expected
			// and surface as AssertionError.
			throw new AssertionError(e);
		}
	}

}
