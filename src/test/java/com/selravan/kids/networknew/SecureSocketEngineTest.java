/*
 * Runs the app's socket engines and codec over loopback against the test server and a hand-written
 * peer. The tests cover key exchange with encrypted SECRET frames and plaintext for clients
 * without a key. They also cover length-prefixed framing with a receive limit, recovery after the
 * server forgets its keys, and reuse of the key file until it nears expiry. The last two tests
 * show a fallback to plaintext when the BC provider is missing and both socket layers switching
 * server when the config changes. The key is kept in the file "KEY" in the cache directory, and
 * appid reads it back so tests can tell one exchanged key from another.
 */
package com.selravan.kids.networknew;

import com.google.gson.Gson;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.component.command.LoadPicCommand;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.networknew.codec.Coder;
import com.selravan.kids.networknew.codec.CoderFactory;
import com.selravan.kids.networknew.codec.EiotKey;
import com.selravan.kids.networknew.codec.KeyTimeoutException;
import com.selravan.kids.networknew.socket.BinarySocketEngine;
import com.selravan.kids.networknew.socket.SecureStringSocketEngine;
import com.selravan.kids.networknew.socket.SocketEngine;
import com.selravan.kids.networknew.socket.StringSocketEngine;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The wire protocol through the app's own engines and codec, against the stand-in on loopback. */
public class SecureSocketEngineTest extends AppTestBase {

    /**
     * The login request as JSON, for the tests that write to an engine directly instead of going
     * through NetworkClient.
     */
    private static final String LOGIN = new Gson().toJson(new LoginParams("13800000000", "123456", "86"));

    private File keyFile() {
        return new File(app.getCacheDir(), "KEY");
    }

    /**
     * Compares keys by the appid bytes after the first four; each new key exchange in these tests
     * gives a different value.
     */
    private String appid() {
        byte[] appid = EiotKey.deSerializeFromFile(keyFile()).getAppid();
        return new String(appid, 4, appid.length - 4);
    }

    /**
     * A null result turns into -99, so assertEquals(0, ...) fails with a readable code instead of
     * a NullPointerException.
     */
    private static int login(NetworkClient client) {
        LoginResult result = client.socketBlockingRequest(LoginResult.class, new LoginParams("13800000000", "123456", "86"));
        return result == null ? -99 : result.code;
    }

    private static String userkey(String json) {
        return new Gson().fromJson(json, LoginResult.class).result.userkey;
    }

    @Test
    public void secureEngineGetsKeyAndEncryptedAnswerKeylessClientGetsPlaintext() throws Exception {
        CoderFactory factory = app.getNetworkClient().getCoderFactory();
        // The secure engine exchanges a key on its own and saves it, which is why the key file
        // exists after one request.
        SecureStringSocketEngine secure = new SecureStringSocketEngine(MyConstants.HOST, server.jsonPort(), factory);
        secure.connect();
        secure.write(LOGIN);
        String userkey = userkey(secure.read());
        secure.disconnect();
        assertTrue(keyFile().isFile());

        // the same key on a bare frame engine: the answer on the wire is a SECRET frame
        BinarySocketEngine raw = new BinarySocketEngine(MyConstants.HOST, server.jsonPort());
        raw.connect();
        // A coder from the same factory picks up the key the secure engine saved, so the raw frame
        // is encrypted with it.
        Coder coder = factory.getCoder(raw);
        raw.write(coder.encode(LOGIN.getBytes(SocketEngine.UTF_8), true));
        byte[] frame = raw.read();
        raw.disconnect();
        // The first six bytes of an encrypted answer read "SECRET" in UTF-8.
        assertEquals("SECRET", new String(frame, 0, 6, SocketEngine.UTF_8));
        assertEquals(userkey, userkey(new String(coder.decode(frame, true), SocketEngine.UTF_8)));

        // An engine without a coder gets plain JSON back, and logging in with the same credentials
        // returns the same userkey.
        StringSocketEngine plain = new StringSocketEngine(MyConstants.HOST, server.jsonPort());
        plain.connect();
        plain.write(LOGIN);
        String answer = plain.read();
        plain.disconnect();
        assertTrue(answer.startsWith("{"));
        assertEquals(userkey, userkey(answer));
    }

    @Test
    public void binaryEngineUsesTheSameKeyWithoutBase64() throws Exception {
        loginSeeded();
        String request = "{\"userkey\":\"" + new AppDefault().getUserkey() + "\",\"userterminalid\":\"30001\"}";
        File icon = new File(app.getCacheDir(), "icon.png");
        // loadFileBlocking returns the path it wrote to.
        assertEquals(icon.getPath(), app.getNetworkClient().loadFileBlocking(request, LoadPicCommand.CMD, (byte) -1, icon.getPath()));
        // The server keeps the icon as MIME Base64, but the file on disk must hold the decoded
        // bytes, so the binary path carries no Base64.
        byte[] expected = Base64.getMimeDecoder().decode(server.state().userTerminal("30001").get("icon").getAsString());
        assertArrayEquals(expected, Files.readAllBytes(icon.toPath()));
    }

    @Test
    public void framesAreLengthPrefixedAndOversizedFramesRefused() throws Exception {
        // Completed with the payload the peer read, so the test can check exactly what the client
        // put on the wire.
        CompletableFuture<byte[]> seen = new CompletableFuture<>();
        // Port 0 picks a free port; the peer listens on loopback only and accepts a single
        // connection.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread thread = new Thread(() -> {
                try (Socket s = peer.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Each frame is a 4-byte big-endian length followed by the payload, so "hello"
                    // arrives as 5 and then five bytes.
                    byte[] got = new byte[in.readInt()];
                    in.readFully(got);
                    seen.complete(got);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(got.length);
                    // The echo is split into 2 bytes, a 50 ms pause and the rest, so read must
                    // keep going until the whole declared length is in.
                    out.write(got, 0, 2);
                    out.flush();
                    Thread.sleep(50);
                    out.write(got, 2, got.length - 2);
                    // The second frame declares RECEIVE_LIMIT + 1 bytes, and read must refuse it
                    // with an IOException.
                    out.writeInt(SocketEngine.RECEIVE_LIMIT + 1);
                    out.write(new byte[SocketEngine.RECEIVE_LIMIT + 1]);
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            // A daemon thread cannot keep the JVM alive if the peer is still blocked when the test
            // ends.
            thread.setDaemon(true);
            thread.start();
            BinarySocketEngine engine = new BinarySocketEngine(MyConstants.HOST, peer.getLocalPort());
            engine.connect();
            engine.write("hello".getBytes());
            assertArrayEquals("hello".getBytes(), seen.get(5, TimeUnit.SECONDS));
            assertArrayEquals("hello".getBytes(), engine.read());
            try {
                engine.read();
                fail("frame over the receive limit accepted");
            } catch (IOException expected) {
            }
            engine.disconnect();
        }
    }

    @Test
    public void forgottenKeyShortFrameDeletesKeyAndOneRetrySucceeds() throws Exception {
        assertEquals(0, login(app.getNetworkClient()));
        String first = appid();
        server.forgetKeys();
        // Once the server has forgotten the key, a login still returns 0 and leaves a new key on
        // file, so the client exchanged keys again and retried.
        assertEquals(0, login(app.getNetworkClient()));
        assertNotEquals(first, appid());
        // The key is dropped and the session re-seeded, leaving the client logged in before the
        // raw check below.
        server.forgetKeys();
        loginSeeded();

        // With the key forgotten on the server, the raw frame path shows what the client's retry
        // reacts to.
        server.forgetKeys();
        BinarySocketEngine raw = new BinarySocketEngine(MyConstants.HOST, server.jsonPort());
        raw.connect();
        Coder coder = app.getNetworkClient().getCoderFactory().getCoder(raw);
        raw.write(coder.encode(LOGIN.getBytes(SocketEngine.UTF_8), true));
        byte[] frame = raw.read();
        raw.disconnect();
        // The server's answer is too short to hold the six-byte SECRET marker.
        assertTrue(frame.length < 6);
        try {
            coder.decode(frame, true);
            fail("short frame accepted");
        } catch (KeyTimeoutException expected) {
        }
        // Decoding the short frame throws KeyTimeoutException and deletes the key file, so the
        // next request starts a new exchange.
        assertFalse(keyFile().exists());
    }

    @Test
    public void keyFileIsReusedUntilFiveMinutesBeforeItExpires() {
        assertEquals(0, login(app.getNetworkClient()));
        String first = appid();
        // A new NetworkClient reads the saved key file and keeps the same appid.
        assertEquals(0, login(new NetworkClient(app)));
        assertEquals(first, appid());

        EiotKey key = EiotKey.deSerializeFromFile(keyFile());
        // An expiry four minutes away falls inside the five-minute margin, so the next client
        // exchanges a new key.
        key.setExpires(System.currentTimeMillis() + 4 * 60 * 1000);
        key.serializeToFile(keyFile());
        assertEquals(0, login(new NetworkClient(app)));
        assertNotEquals(first, appid());
    }

    @Test
    public void withoutTheRsaProviderTheClientFallsBackToPlaintext() {
        Provider bc = Security.getProvider("BC");
        // getProviders is indexed from 0 while insertProviderAt counts from 1, hence the + 1 to
        // put BC back in its old place.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        Security.removeProvider("BC");
        try {
            assertEquals(0, login(app.getNetworkClient()));
            // With no key file after a successful login, the client must have talked plaintext.
            assertFalse(keyFile().exists());
        } finally {
            // Restoring BC in finally keeps later tests from running without it.
            Security.insertProviderAt(bc, position);
        }
    }

    @Test
    public void bothSocketLayersFollowTheServerConfigSetting() {
        assertEquals(0, login(app.getNetworkClient()));
        StandInServer other = StandInServer.start(null);
        // writeConfig puts the new server's address in the files directory, where both socket
        // layers look for it.
        other.writeConfig(app.getFilesDir());
        // Stopping the old server first means a successful login can only have reached the new
        // one.
        server.stop();
        // From here on the field refers to the new server, so the rest of this test works against
        // it.
        server = other;
        assertEquals(0, login(app.getNetworkClient()));
        assertEquals(0, login(new NetworkClient(app)));
        // Seeds the login again, now against the new server.
        loginSeeded();
    }
}
