// Stand-in for the maker's Volley socket extension (not served): reads the server address setting.
package com.android.volley.socket;

import com.selravan.kids.networknew.MyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Reads the server address from a properties file (keys host, port, fileport, httpport); without
 * the file, the constants of the code.
 */
public class SocketAddressSwitcher {

    private final String configFilePath;

    public SocketAddressSwitcher(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public boolean isConfigured() {
        return new File(configFilePath).isFile();
    }

    public ServerAddress getServerAddress() {
        Properties p = new Properties();
        if (isConfigured()) {
            try (InputStream in = new FileInputStream(configFilePath)) {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ServerAddress address = new ServerAddress();
        address.ip = p.getProperty("host", MyConstants.HOST).trim();
        address.port = Integer.parseInt(p.getProperty("port", String.valueOf(MyConstants.PORT_STRING)).trim());
        address.filePort = Integer.parseInt(p.getProperty("fileport", String.valueOf(MyConstants.PORT_BINARY)).trim());
        address.httpPort = Integer.parseInt(p.getProperty("httpport", "80").trim());
        return address;
    }

    /**
     * The setting's port for a port of the code: the file port for the binary ports, the JSON port
     * for the others; the port itself without the file.
     */
    public int port(int port) {
        if (!isConfigured()) {
            return port;
        }
        ServerAddress address = getServerAddress();
        if (port == MyConstants.PORT_BINARY || port == MyConstants.PORT_BINARY_NEW) {
            return address.filePort;
        }
        return address.port;
    }

    /**
     * The URL with the setting's host and HTTP port; the URL itself without the file.
     */
    public String url(String url) {
        if (!isConfigured()) {
            return url;
        }
        ServerAddress address = getServerAddress();
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return "http://" + address.ip + ":" + address.httpPort + path + query;
    }
}
