// Stand-in server for the watch cloud server: listens on loopback and answers from its state.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three listeners on 127.0.0.1, each on a free port: JSON frames, binary file frames, HTTP.
 */
public class StandInServer {

    private final State state;
    private final Keys keys = new Keys();
    private final ServerSocket jsonSocket;
    private final ServerSocket fileSocket;
    private final HttpEndpoint http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private StandInServer(State state) throws IOException {
        this.state = state;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        jsonSocket = new ServerSocket(0, 50, loopback);
        fileSocket = new ServerSocket(0, 50, loopback);
        http = new HttpEndpoint(this, loopback);
        state.httpAddress = "http://" + loopback.getHostAddress() + ":" + http.port();
    }

    /**
     * Starts a server seeded from the data file (null: stubs/server/data.json under the working
     * directory).
     */
    public static StandInServer start(File dataFile) {
        if (dataFile == null) {
            dataFile = new File("stubs/server/data.json");
        }
        try {
            JsonObject data;
            try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            Commands.registerAll();
            StandInServer server = new StandInServer(new State(data));
            server.accept(server.jsonSocket, true);
            server.accept(server.fileSocket, false);
            server.http.start();
            State.log("listening on 127.0.0.1: json " + server.jsonPort() + ", file " + server.filePort() + ", http " + server.httpPort());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes <filesDir>/server_config pointing the app at this server.
     */
    public void writeConfig(File filesDir) {
        filesDir.mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(filesDir, "server_config")), StandardCharsets.UTF_8)) {
            w.write("host=127.0.0.1\n");
            w.write("port=" + jsonPort() + "\n");
            w.write("fileport=" + filePort() + "\n");
            w.write("httpport=" + httpPort() + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        stopped = true;
        try {
            jsonSocket.close();
            fileSocket.close();
        } catch (IOException ignored) {
        }
        http.stop();
        for (Connection c : connections) {
            c.close();
        }
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    public int jsonPort() {
        return jsonSocket.getLocalPort();
    }

    public int filePort() {
        return fileSocket.getLocalPort();
    }

    public int httpPort() {
        return http.port();
    }

    /**
     * Forgets every key it gave out: the next SECRET frame of any client gets a short frame.
     */
    public void forgetKeys() {
        keys.forget();
    }

    Keys keys() {
        return keys;
    }

    void closed(Connection c) {
        connections.remove(c);
    }

    private void accept(ServerSocket serverSocket, boolean json) {
        executor.execute(() -> {
            while (!stopped) {
                try {
                    Socket socket = serverSocket.accept();
                    Connection c = new Connection(this, socket, json);
                    connections.add(c);
                    executor.execute(c);
                } catch (IOException e) {
                    if (!stopped) {
                        State.log("accept failed: " + e);
                    }
                }
            }
        });
    }
}
