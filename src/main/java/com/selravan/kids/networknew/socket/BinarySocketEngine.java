/*
 * Sends and receives length-prefixed byte frames over a TCP socket: each message is a 4-byte
 * big-endian length followed by the bytes. connect must come first. The Okio sink and source are
 * created on the first write or read and dropped on disconnect, so the next connection gets fresh
 * streams.
 */
package com.selravan.kids.networknew.socket;

import java.io.IOException;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class BinarySocketEngine implements SocketEngine<byte[]> {

	private final String host;
	private final int port;
	private Socket socket;
	private BufferedSink sink;
	private BufferedSource source;
	private boolean keppAlive;

	public BinarySocketEngine(String host, int port){
		this(host, port, false);

	}

	public BinarySocketEngine(String host, int port, boolean keppAlive) {
		this.host = host;
		this.port = port;
		this.keppAlive = keppAlive;
	}

	@Override
	public void connect() throws IOException {
		// The host goes through DnsUtil, which may return a configured or cached address.
		socket = new Socket(DnsUtil.getAddress(host), port);
		// Keep-alive sockets get no read timeout, so a read can block indefinitely; other sockets
		// fail a read after TIME_OUT, 15000 ms.
		if (keppAlive) {
			socket.setKeepAlive(true);
		} else {
			socket.setSoTimeout(TIME_OUT);
		}

	}

	@Override
	public void write(byte[] data) throws IOException {
		if (sink == null) {
			sink = Okio.buffer(Okio.sink(socket.getOutputStream()));
		}
		sink.writeInt(data.length);
		sink.write(data);
		sink.flush();
	}

	@Override
	public byte[] read() throws IOException {
		if (source == null) {
			source = Okio.buffer(Okio.source(socket.getInputStream()));
		}
		int bytesCount;
		// A length above RECEIVE_LIMIT, 10485760 bytes, is rejected before any buffer is
		// allocated.
		if ((bytesCount = source.readInt()) > RECEIVE_LIMIT) {
			throw new IOException("error response, bytesCount:" + bytesCount);
		}

		return source.readByteArray(bytesCount);
	}

	@Override
	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The fields are cleared even if close throws, so the engine can connect again.
				socket = null;
				sink = null;
				source = null;
			}
		}
	}
}
