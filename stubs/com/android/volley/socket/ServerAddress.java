// Stand-in for the maker's Volley socket extension (not served): the server address of the setting.
package com.android.volley.socket;

public class ServerAddress {

    public String ip;
    public int port;
    public int filePort;
    public int httpPort;
}
