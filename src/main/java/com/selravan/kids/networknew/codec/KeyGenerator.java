/*
 * Supplies an EiotKey, preferring the one stored in the file KEY under the given directory and
 * otherwise requesting one from the server over the socket. A server request creates a fresh RSA
 * key pair and sends the public key in a getkey JSON command. It then reads one reply and decrypts
 * the returned secret key with the private key before building the EiotKey.
 */
package com.selravan.kids.networknew.codec;

import android.util.Base64;

import com.selravan.kids.networknew.socket.BinarySocketEngine;
import com.selravan.kids.networknew.socket.SocketEngine;

import java.io.File;
import java.security.KeyPair;

import org.json.JSONObject;

public class KeyGenerator {
	
	
	private BinarySocketEngine binarySocketEngine;
	
	
	private String keyPath;

	public KeyGenerator(BinarySocketEngine binarySocketEngine,String keyPath) {
		this.binarySocketEngine=binarySocketEngine;
		this.keyPath=keyPath+"/KEY";
	}
	
	public EiotKey generateKey() throws Exception {
		File f = new File(keyPath);
		EiotKey key = EiotKey.deSerializeFromFile(f);
		
		// A stored key within five minutes of expiry is replaced, and the file is overwritten with
		// the new one.
		if (key == null || key.isTimeout()) {
			key = keyFromServer();
			key.serializeToFile(f);
		}
		
		return key;
	}

	private EiotKey keyFromServer() throws Exception {

		KeyPair pair = RSACoder.initKey();
		
		// The X.509-encoded public key is Base64 text containing line breaks, so it is escaped
		// with Util.string2Json before being spliced into the JSON.
		String jsonStr = "{\"cmd\":\"getkey\",\"pubkey\":\"" + Util.string2Json(RSACoder.encryptBASE64(pair.getPublic().getEncoded())) + "\",\"os\":\"android\"}";
		
		binarySocketEngine.write(jsonStr.getBytes(SocketEngine.UTF_8));
		
		byte[] data = binarySocketEngine.read();
		
		// The reply is decoded with the platform default charset, whereas the request is written
		// as UTF-8.
		String result = new String(data);

		JSONObject o = new JSONObject(result);
		JSONObject secertObj = o.getJSONObject("result");
		

		String appid = secertObj.getString("appid");
		String secretkey = secertObj.getString("secretkey");
		long expires = secertObj.getLong("expires");

		// The secretkey field is Base64 text of RSA ciphertext, and decrypting it yields the raw
		// DES key bytes.
		byte[] secretkeyDecrypt = RSACoder.decryptByPrivateKey(Base64.decode(secretkey, Base64.DEFAULT), pair.getPrivate().getEncoded());
		

		// expires is stored as received and later compared with System.currentTimeMillis, so it is
		// read as epoch milliseconds.
		EiotKey key = new EiotKey()
							.setAppid(appid)
							.setExpires(expires)
							.setSecretKey(secretkeyDecrypt)
							.setFilePath(keyPath);

		return key;
	}

}
