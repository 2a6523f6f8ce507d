/*
 * Holds one session key set: a length-prefixed appid, a DES secret key, an absolute expiry in
 * milliseconds, and the file it is stored in. It is persisted with Java serialization. The read
 * and write helpers print and swallow errors, and deSerializeFromFile returns null on failure or
 * when the file is absent. isTimeout compares the expiry with the clock, and delete forces expiry
 * and removes the file.
 */
package com.selravan.kids.networknew.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EiotKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] appid;
	private Key secretKey;
	private long expires;

	/**
	 * Set through setFilePath; delete needs it, since new File(null) throws NullPointerException.
	 */
	private String path;

	public static EiotKey deSerializeFromFile(File f) {

		EiotKey key = null;

		if (f == null || !f.exists()) {
			return key;
		}

		try (FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis)) {

			key = (EiotKey) ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	public void serializeToFile(File f) {
		if (f == null) {
			return;
		}

		try (FileOutputStream fos = new FileOutputStream(f);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EiotKey setAppid(String appid) {
		byte[] tmpAppid = appid.getBytes();
		// Example: appid "abc" gives 3 text bytes, so the field is the 4 bytes of Util.wrapInt(3)
		// followed by those 3, 7 bytes in all. getBytes uses the platform default charset.
		byte[] prefix = Util.wrapInt(tmpAppid.length);
		this.appid = new byte[tmpAppid.length + 4];
		System.arraycopy(prefix, 0, this.appid, 0, 4);
		System.arraycopy(tmpAppid, 0, this.appid, 4, tmpAppid.length);

		return this;
	}

	public EiotKey setSecretKey(byte[] secretKey) throws Exception {
		this.secretKey = toKey(secretKey);

		return this;
	}

	public EiotKey setExpires(long expires) {
		this.expires = expires;
		return this;
	}

	public byte[] getAppid() {
		return this.appid;
	}

	public Key getSecretKey() {
		return this.secretKey;
	}

	public void delete() {
		// With expires equal to now the remaining time is zero, below five minutes, so isTimeout
		// turns true at once.
		setExpires(System.currentTimeMillis());

		File f = new File(this.path);
		if (f.exists()) {
			f.delete();
		}
	}

	public EiotKey setFilePath(String path) {
		this.path = path;
		return this;
	}

	public boolean isTimeout() {
		long current = System.currentTimeMillis();
		// Example: an expiry 4 minutes ahead leaves 240000 ms, which is below 300000, so the key
		// counts as timed out.
		return (this.expires - current) < 5 * 60 * 1000;//剩余不足五分钟视为过期
	}

	private Key toKey(byte[] key) throws Exception {
		// DESKeySpec uses the first 8 bytes and throws when fewer are supplied; setSecretKey
		// passes that exception on.
		DESKeySpec dks = new DESKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(dks);
	}

}
