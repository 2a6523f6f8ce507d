/*
 * Lazily builds and caches a Coder from a key fetched through KeyGenerator, and renews both when
 * the key is missing or within five minutes of expiry. getCoder runs this check on every call,
 * with double-checked locking so that concurrent callers share one fetch.
 */
package com.selravan.kids.networknew.codec;

import com.selravan.kids.networknew.socket.BinarySocketEngine;

public class CoderFactory {

	private final String cacheDir;

	private volatile EiotKey key;
	private volatile Coder coder;

    public CoderFactory(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public Coder getCoder(BinarySocketEngine engine) {
		checkSecretKey(engine);
		return coder;
	}

	private void checkSecretKey(BinarySocketEngine engine) {
		if(key == null || key.isTimeout()) {
			synchronized (CoderFactory.class) {
				if(key == null || key.isTimeout()) {
					try {
						EiotKey newKey = new KeyGenerator(engine,cacheDir).generateKey();
						// The coder is assigned before the volatile key, so a thread that sees the
						// new key also sees its matching coder.
						coder = new EiotCoder(newKey);
						key = newKey;
					} catch(Exception e) {
						e.printStackTrace();
						// The key is left unchanged, so a missing or expired key makes the next
						// call try again.
						coder = new DefaultCoder();
					}
				}
			}
		}
	}
}
