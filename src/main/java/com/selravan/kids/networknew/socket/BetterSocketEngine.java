/*
 * Wraps another engine and passes each call through to it. It also adds request(), which runs one
 * full exchange over a fresh connection.
 */
package com.selravan.kids.networknew.socket;

import java.io.IOException;

public class BetterSocketEngine<T> implements SocketEngine<T> {
	private SocketEngine<T> engine;

	public BetterSocketEngine(SocketEngine<T> engine) {
		this.engine = engine;
	}

	/**
	 * Connects, writes, reads and then disconnects in every case; an IOException at any step is
	 * printed and null is returned, so callers must check for null.
	 */
	public T request(T t){
		T resp = null;
		try {
			connect();
			write(t);
			resp = read();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			disconnect();
		}

		return resp;
	}

	@Override
	public void connect() throws IOException {
		engine.connect();
	}

	@Override
	public void write(T t) throws IOException {
		engine.write(t);
	}

	@Override
	public T read() throws IOException {
		return engine.read();
	}

	@Override
	public void disconnect() {
		engine.disconnect();
	}
}
