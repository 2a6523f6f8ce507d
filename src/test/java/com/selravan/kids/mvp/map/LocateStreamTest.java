/*
 * Runs the locate-now request over a real local socket. Codes and fixes reported to the callback
 * are collected for the test to poll. The tests cover an intermediate code followed by a fix, a
 * powered-off watch, a refused connection, and a silent peer. The silent-peer test relies on real
 * sleeps for waiting while the shadow clock is advanced by hand past the callback's timeouts.
 * Results arrive asynchronously, so the test thread polls with waitFor.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.network.socket.response.LocationResult;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The locate-now stream (MyLocationClient, SendRunnable, ReceiveRunnable) against the stand-in. */
@Config(shadows = RealSleepShadow.class)
public class LocateStreamTest extends AppTestBase {
    /**
     * Copy-on-write lists let the test thread poll them while callbacks arrive asynchronously.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final List<LocationResult.Data> fixes = new CopyOnWriteArrayList<>();
    private final LocationCallBack callBack = new LocationCallBack() {
        @Override
        public void onReceiveLocation(int code, LocationResult.Data data) {
            codes.add(code);
            fixes.add(data);
        }
    };

    private void locate() {
        loginSeeded();
        AppDefault appDefault = new AppDefault();
        // Uses the key and user id the seeded login stored, asking about watch 20001.
        MyLocationClient.requestLocation(callBack, appDefault.getUserkey(), appDefault.getUserid(), "20001");
    }

    /**
     * Writes a host and port file into the app's files folder; the refused-server and
     * silent-server tests send their request to that address.
     */
    private void pointConfigAt(int port) throws Exception {
        try (FileWriter w = new FileWriter(app.getFilesDir() + "/server_config")) {
            w.write("host=127.0.0.1\nport=" + port + "\n");
        }
    }

    @Test
    public void intermediateThenNewFixInMicroDegrees() {
        locate();
        waitFor(() -> codes.size() >= 2);
        // 101 arrives first, then 200 with the new fix. The coordinates are integers in millionths
        // of a degree, so 22543099 means 22.543099°.
        assertEquals("[101, 200]", codes.toString());
        LocationResult.Data fix = fixes.get(1);
        assertEquals(22543099, fix.googleLat, 0);
        assertEquals(114057868, fix.googleLng, 0);
        assertTrue(callBack.checkTimeout());
    }

    @Test
    public void poweredOffWatchFails() {
        server.state().terminal("20001").getAsJsonObject("location").addProperty("status", 2);
        locate();
        waitFor(() -> !codes.isEmpty());
        assertEquals("[102]", codes.toString());
    }

    @Test
    public void unreachableServerReportsNoConnection() throws Exception {
        // Binding to port 0 picks a free port; closing it right away leaves nothing listening
        // there, so the connection is refused and code 1 is reported.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        pointConfigAt(closed.getLocalPort());
        MyLocationClient.requestLocation(callBack, "k", "u", "20001");
        waitFor(() -> !codes.isEmpty());
        assertEquals("[1]", codes.toString());
    }

    @Test
    public void silentServerEndsAtTimeoutWithClosedBySelf() throws Exception {
        loginSeeded(); // the app has its key: the request goes out as one frame
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            pointConfigAt(silent.getLocalPort());
            MyLocationClient.requestLocation(callBack, "k", "u", "20001");
            Socket peer = silent.accept(); // held: a collected socket would be closed under the client
            // A real 300 ms pause shows that no code arrives while the peer stays silent.
            Thread.sleep(300);
            assertTrue(codes.isEmpty());
            // holdOn extends the deadline, so advancing the clock by TIMEOUT alone still reports
            // nothing after a real 1.5 s wait.
            callBack.holdOn();
            ShadowSystemClock.advanceBy(Duration.ofMillis(LocationCallBack.TIMEOUT));
            Thread.sleep(1500);
            assertTrue(codes.isEmpty());
            // Advancing the rest of the way to HOLD_ON_TIMEOUT ends the request with code 2.
            ShadowSystemClock.advanceBy(Duration.ofMillis(LocationCallBack.HOLD_ON_TIMEOUT - LocationCallBack.TIMEOUT));
            waitFor(() -> !codes.isEmpty());
            assertEquals("[2]", codes.toString());
            peer.close();
        }
    }
}
