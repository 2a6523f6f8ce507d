/*
 * Adds a coder layer over a non-keep-alive BinarySocketEngine: raw bytes are encoded before each
 * frame is written and decoded after each frame is read, with false as the coder's second
 * argument.
 */
package com.selravan.kids.networknew.socket;

import com.selravan.kids.networknew.codec.Coder;
import com.selravan.kids.networknew.codec.CoderFactory;

import java.io.IOException;

public class SecureBinarySocketEngine implements SocketEngine<byte[]> {

	private final BinarySocketEngine binarySocketEngine;
	private final CoderFactory coderFactory;
	private Coder coder;

	public SecureBinarySocketEngine(String host, int port, CoderFactory coderFactory) {
		this.binarySocketEngine = new BinarySocketEngine(host, port);
		this.coderFactory = coderFactory;
	}

	@Override
	public void connect() throws IOException {
		binarySocketEngine.connect();
		// A new coder is taken from the factory after each connect and is given the connected
		// engine; write or read before connect fails because coder is still null.
		coder = coderFactory.getCoder(binarySocketEngine);
	}

	@Override
	public void write(byte[] data) throws IOException {
		data = coder.encode(data, false);
		binarySocketEngine.write(data);
	}

	@Override
	public byte[] read() throws IOException {
		byte[] data = binarySocketEngine.read();
		data = coder.decode(data, false);
		return data;
	}

	@Override
	public void disconnect() {
		binarySocketEngine.disconnect();
	}


}
