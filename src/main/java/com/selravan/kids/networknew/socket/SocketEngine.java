/*
 * Common contract for framed socket exchange: connect, then write and read, then disconnect. The
 * constants set the frame size limit and the read timeout.
 */
package com.selravan.kids.networknew.socket;

import java.io.IOException;
import java.nio.charset.Charset;

public interface SocketEngine<T> {
    int RECEIVE_LIMIT = 1024 * 1024 * 10;
    int TIME_OUT = 15 * 1000;

    Charset UTF_8 = Charset.forName("UTF-8");

    void connect() throws IOException;

    void write(T data) throws IOException;

    T read() throws IOException;

    void disconnect();
}
