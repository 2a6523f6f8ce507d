/*
 * Resolves host names for the socket engines. It prefers an address named in a server_config file,
 * then a per-host cache, then an HTTP DNS query, then system DNS. Entries are timestamped and
 * expire after MAX_AGE, ten minutes. The cache is a static map shared by all callers.
 */
package com.selravan.kids.networknew.socket;

import android.support.v4.util.SimpleArrayMap;

import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.video.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class DnsUtil {

    private static final int MAX_AGE = 1000 * 60 * 10;
    private static SimpleArrayMap<String, DnsInfo> cache = new SimpleArrayMap<>();

    public static InetAddress getAddress(String host) throws UnknownHostException {
        // The server_config setting, when present, names the server for every host of the code.
        SocketAddressSwitcher switcher = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config");
        if (switcher.isConfigured()) return InetAddress.getByName(switcher.getServerAddress().ip);
        DnsInfo dnsInfo = cache.get(host);
        // A missing or stale entry is looked up again; an entry made at time 0 is reused up to
        // 600000 ms and refreshed after that.
        if (dnsInfo == null || System.currentTimeMillis() - dnsInfo.timeMillis > MAX_AGE) {
            dnsInfo = lookup(host);
            cache.put(host, dnsInfo);
        }
        return dnsInfo.address;
    }

    private static DnsInfo lookup(String host) throws UnknownHostException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://119.29.29.29/d?dn=" + host);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // Only an HTTP 200 with a positive Content-Length is parsed; any other response, or a
            // missing length of -1, falls through to system DNS.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                int len = connection.getContentLength();
                if (len > 0) {
                    byte[] buf = new byte[len];
                    new DataInputStream(in).readFully(buf);
                    String addresses = new String(buf);
                    Logger.i("httpDns: " + addresses);
                    // When the body lists several addresses separated by ";", only the first is
                    // used, so "a;b" gives "a".
                    if (addresses.contains(";")) {
                        addresses = addresses.split(";")[0];
                    }
                    return new DnsInfo(InetAddress.getByName(addresses), System.currentTimeMillis());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Backdating by 7/10 of MAX_AGE, 420000 ms, leaves 180000 ms before the HTTP query is
        // tried again. If the system lookup also fails, UnknownHostException reaches the caller
        // and nothing is cached.
        Logger.i("httpDns Error!");
        // fallback to system DNS; entry is backdated so it expires sooner
        return new DnsInfo(InetAddress.getByName(host), System.currentTimeMillis() - (MAX_AGE * 7 / 10));
    }

    /**
     * Pairs a resolved address with the time it counts as fetched.
     */
    static class DnsInfo {
        InetAddress address;
        long timeMillis;

        public DnsInfo(InetAddress address, long timeMillis) {
            this.address = address;
            this.timeMillis = timeMillis;
        }
    }
}
