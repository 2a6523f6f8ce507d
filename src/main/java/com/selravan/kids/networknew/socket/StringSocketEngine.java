/*
 * Sends and receives UTF-8 strings as plain length-prefixed frames over a non-keep-alive
 * BinarySocketEngine, with no encoding layer; connect must come before write and read.
 */
package com.selravan.kids.networknew.socket;

import java.io.IOException;

public class StringSocketEngine implements SocketEngine<String> {

	private final BinarySocketEngine binarySocketEngine;

	public StringSocketEngine(String host, int port) {
		this.binarySocketEngine = new BinarySocketEngine(host, port);
	}

	@Override
	public void connect() throws IOException {
		binarySocketEngine.connect();
	}

	@Override
	public void write(String request) throws IOException {
		byte[] bytes = request.getBytes(UTF_8);
		binarySocketEngine.write(bytes);
	}

	@Override
	public String read() throws IOException {
		// The bytes are decoded as UTF-8 to match write, so non-ASCII text survives the round
		// trip.
		byte[] bytes = binarySocketEngine.read();
		return new String(bytes, UTF_8);
	}

	@Override
	public void disconnect() {
		binarySocketEngine.disconnect();
	}
}
