// Stand-in server for the watch cloud server: the HTTP endpoint of both client layers.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * POST with the header "cmd" and a multipart body: part "eqcjson" (the JSON), optional part "f"
 * (a file). The query's fields join the JSON where it lacks them. The reply is the JSON.
 * GET /picture/<pictureid> serves a profile's picture, GET /app/<file> an app release's file.
 */
class HttpEndpoint {

    private static final Gson gson = new Gson();

    private final StandInServer server;
    private final HttpServer httpServer;

    HttpEndpoint(StandInServer server, InetAddress address) throws IOException {
        this.server = server;
        httpServer = HttpServer.create(new InetSocketAddress(address, 0), 0);
        httpServer.createContext("/", this::handle);
    }

    void start() {
        httpServer.start();
    }

    void stop() {
        httpServer.stop(0);
    }

    int port() {
        return httpServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && (path.startsWith("/picture/") || path.startsWith("/app/"))) {
            serveFile(exchange, path);
            return;
        }
        byte[] reply;
        int status = HttpURLConnection.HTTP_OK;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            byte[] file = null;
            if (contentType != null && contentType.contains("boundary=")) {
                String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
                for (byte[][] part : parts(body, boundary)) {
                    String headers = new String(part[0], StandardCharsets.UTF_8);
                    if (headers.contains("name=\"eqcjson\"")) {
                        json = JsonParser.parseString(new String(part[1], StandardCharsets.UTF_8)).getAsJsonObject();
                    } else if (headers.contains("name=\"f\"")) {
                        file = part[1];
                    }
                }
            } else if (body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (json == null) {
                json = new JsonObject();
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                        if (!json.has(name)) {
                            json.addProperty(name, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                }
            }
            String cmd = exchange.getRequestHeaders().getFirst("cmd");
            if (cmd != null) {
                json.addProperty("cmd", cmd);
            }
            State.log("http " + exchange.getRequestURI().getPath() + " " + json + (file != null ? " + file " + file.length + " bytes" : ""));
            cmd = json.has("cmd") ? json.get("cmd").getAsString() : null;
            Command command = cmd == null ? null : Commands.get(cmd);
            Object result = command == null ? Reply.code(-1, "unknown command: " + cmd)
                    : command.handle(new Request(json, server.state(), file, null));
            JsonElement tree = result == null ? new JsonObject()
                    : result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
            reply = tree.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        State state = server.state();
        byte[] body = null;
        synchronized (state) {
            if (path.startsWith("/picture/")) {
                JsonObject profile = state.find("profiles", "pictureid", path.substring("/picture/".length()));
                if (profile != null && profile.has("picture")) {
                    body = Base64.getDecoder().decode(profile.get("picture").getAsString());
                }
            } else {
                JsonObject app = state.find("apps", "file", path.substring("/app/".length()));
                if (app != null && app.has("content")) {
                    body = app.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        State.log("http GET " + path + (body == null ? ": not found" : ": " + body.length + " bytes"));
        if (body == null) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Each part as {headers, content}.
     */
    private static List<byte[][]> parts(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            byte[] headers = Arrays.copyOfRange(body, start, headerEnd);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            parts.add(new byte[][]{headers, content});
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
