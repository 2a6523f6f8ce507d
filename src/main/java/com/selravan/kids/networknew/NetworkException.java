/*
 * Signals a failed request; `socketRequest` emits it without a message whenever the blocking call
 * returns null.
 */
package com.selravan.kids.networknew;

public class NetworkException extends Exception
{

    public NetworkException()
    {
    }

    public NetworkException(String message)
    {
        super(message);
    }
}
