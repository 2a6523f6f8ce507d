/*
 * Robolectric tests of the library's base screens, fragment and service, its event bus manager,
 * OkHttpUtil, audio focus switching, bean copying and logging. The lifecycle tests record each
 * hook and bus event in the shared static calls list, then compare the whole order as one string.
 * The HTTP tests start a loopback HttpServer inside the test and read each outcome from a
 * Recorder's future. stopServer shuts the server down after every test.
 */
package cn.brinobex.product;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Point;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import cn.brinobex.product.base.*;
import cn.brinobex.product.eventBus.*;
import cn.brinobex.product.ui.dialog.ProductBaseDialog;
import cn.brinobex.product.util.*;
import cn.brinobex.product.util.okHttp.*;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Base classes with the event bus, OkHttpUtil against a loopback server, the small utilities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductLibraryTest {

    /**
     * Static, so it survives from one test to the next. Each test clears it just before the steps
     * whose order it checks.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Screen extends ProductBaseActivity {
        @Override public void onInit() { calls.add("init"); }
        @Override public void onLoad(Bundle state) { calls.add("load"); }
        @Override public void onIntent(Intent intent) { calls.add("intent " + intent.getAction()); }
        @Override public void onShow() { calls.add("show"); }
        @Override public void onFinish() { calls.add("finish"); }
        /**
         * Flag and int are appended with nothing between them, so an event built as ("top", 7) is
         * recorded as "screen top7".
         */
        @Override public void onEventBus(MainThread event) { calls.add("screen " + event.getFunFlag() + event.getInt()); }
    }

    public static class Host extends ProductBaseFragmentActivity {
        @Override public void onEventBus(MainThread event) { calls.add("host " + event.getFunFlag()); }
    }

    public static class Page extends ProductBaseFragment {
        @Override public View onLoad(Bundle state) { calls.add("page load"); return new TextView(getContext()); }
        @Override public void onShow() { calls.add("page show"); }
        @Override public void onHide() { calls.add("page hide"); }
        @Override public void onFinish() { calls.add("page finish"); }
        @Override public void onEventBus(MainThread event) { calls.add("page " + event.getFunFlag()); }
    }

    public static class Server extends ProductBaseServer {
        @Override public void onEventBus(MainThread event) { calls.add("server " + event.getFunFlag()); }
    }

    @Test
    public void activityRunsItsHooksAndTakesTopEventsWhileAlive() {
        calls.clear();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class, new Intent("first")).setup().windowFocusChanged(true);
        screen.newIntent(new Intent("second"));
        new MainThread("top", 7).post();
        screen.pause().stop().destroy();
        new MainThread("late").postAll();
        assertEquals("[init, load, intent first, show, intent second, screen top7, finish]", calls.toString());
    }

    @Test
    public void fragmentInFragmentActivityShowsHidesAndTakesTaggedEvents() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        Page page = new Page();
        // Cleared after the host's own setup, so only the page's entries and the host's later
        // entries are compared.
        calls.clear();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // addTag must return true here, because postTag then addresses the page by that tag.
        assertTrue(page.getView() instanceof TextView && page.addTag("news"));
        new MainThread("tagged").postTag("news");
        // Addressed to the Host class only, so it is expected as "host hosted" and is not received
        // by the page.
        new MainThread("hosted").postClass(Host.class);
        // Destroying the host hides and finishes the page. After that, "late" reaches no one.
        host.pause().stop().destroy();
        new MainThread("late").postAll();
        assertEquals("[page load, page show, page tagged, host hosted, page hide, page finish]", calls.toString());
    }

    @Test
    public void serverTakesEventsWhileAliveAndDialogIsCentredFullWidthDimmed() {
        ServiceController<Server> server = Robolectric.buildService(Server.class).create();
        // Cleared after create(), so the list holds only what the live service and the destroyed
        // service receive.
        calls.clear();
        new MainThread("ping").postAll();
        server.destroy();
        new MainThread("late").postAll();
        assertEquals("[server ping]", calls.toString());

        ProductBaseDialog dialog = new ProductBaseDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT. The width, gravity and dim amount are joined into one string so that
        // a single assert reports all three.
        assertEquals(-1 + " " + Gravity.CENTER + " " + 0.6f, window.width + " " + window.gravity + " " + window.dimAmount);
    }

    /** The manager takes a bus EventBus.getDefault() already built, and cancel() does not throw. */
    @Test
    public void busManagerTakesAnExistingBusAndCancelsStickyEvents() throws Exception {
        // Nulls the manager's static instance by reflection, so getInstance() builds it anew while
        // EventBus.getDefault() already exists.
        Field manager = EventBusManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        EventBus.getDefault();
        MainThread sticky = new MainThread("sticky");
        EventBusManager.getInstance().postSticky(sticky);
        EventBusManager.getInstance().cancel(sticky);
        // Null means cancel() removed the sticky event from the default bus itself, not only from
        // the manager.
        assertNull(EventBus.getDefault().getStickyEvent(MainThread.class));
    }

    @Rule public TemporaryFolder dir = new TemporaryFolder();
    /**
     * startServer fills it with (byte) i, so every offset has a known value and a resumed download
     * can be compared byte for byte with the whole array.
     */
    private final byte[] file = new byte[3000];
    private HttpServer server;
    private String base;

    /** OkHttpUtil's outcome: success, fail or error. */
    static class Recorder extends OnOkHttpListener {
        /**
         * Completed with a label by success, fail or error; the first completion wins. await()
         * gives up after 10 s, so a lost callback fails the test instead of hanging it.
         */
        final CompletableFuture<String> result = new CompletableFuture<>();
        volatile JSONObject json;
        volatile String progress;
        @Override public void success(Call call, Response response, JSONObject json, String body) { this.json = json; result.complete("success"); }
        @Override public void fail(Call call, Response response, int code) { result.complete("fail " + code); }
        @Override public void error(Call call, Throwable t) { result.complete("error " + t); }
        /**
         * Keeps only the latest report, so after a download it holds the final one, e.g.
         * "3000/3000 true".
         */
        @Override public void progress(long current, long total, boolean over) { progress = current + "/" + total + " " + over; }
        String await() throws Exception { return result.get(10, TimeUnit.SECONDS); }
    }

    /** Loopback server: /echo answers method, query and body in JSON; /file serves 3000 bytes, from the Range start if any; else 404. */
    private void startServer() throws IOException {
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        // Port 0 lets the system choose a free port; base reads the chosen port back after
        // start().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", ex -> reply(ex, 200, new JSONObject().fluentPut("method", ex.getRequestMethod())
                .fluentPut("query", ex.getRequestURI().getRawQuery()).fluentPut("body", new String(ex.getRequestBody().readAllBytes(), UTF_8))
                .toJSONString().getBytes(UTF_8)));
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Non-digits are stripped from the Range header, so "bytes=1000-" gives 1000: a 206
            // reply carrying bytes 1000 to 2999. Without the header, the reply is a 200 with all
            // 3000 bytes.
            reply(ex, range == null ? 200 : 206, Arrays.copyOfRange(file, range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", "")), file.length));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call startServer.
        if (server != null) server.stop(0);
    }

    @Test
    public void getPostAndUploadSendTheirParameters() throws Exception {
        startServer();
        Map<String, Object> params = new LinkedHashMap<>();
        // The space checks form encoding: it is expected back in the query as "a+b".
        params.put("name", "a b");
        Recorder get = new Recorder();
        OkHttpUtil.get(base + "/echo?x=1", params, get);
        assertEquals("success", get.await());
        assertEquals("a query in the URL gets '&', not a second '?'", "GET x=1&name=a+b", get.json.getString("method") + " " + get.json.getString("query"));

        // params is reused. LinkedHashMap keeps insertion order, so the POST body is expected as
        // name=b&n=2.
        params.put("name", "b");
        params.put("n", 2);
        Recorder post = new Recorder();
        OkHttpUtil.post(base + "/echo", params, post);
        post.await();
        assertEquals("POST name=b&n=2", post.json.getString("method") + " " + post.json.getString("body"));

        File photo = dir.newFile("photo.txt");
        Files.write(photo.toPath(), "hello upload".getBytes(UTF_8));
        Recorder upload = new Recorder();
        // /echo returns the raw multipart body as text, so the file part's header, the file
        // content and the n field can each be searched for in it.
        OkHttpUtil.uploadFile(base + "/echo", photo.getPath(), params, upload);
        upload.await();
        String body = upload.json.getString("body");
        assertTrue(body, body.contains("name=\"file\"; filename=\"photo.txt\"") && body.contains("hello upload") && body.contains("name=\"n\""));
    }

    @Test
    public void downloadResumesAndAnErrorReplyWritesNothing() throws Exception {
        startServer();
        File part = new File(dir.getRoot(), "data.bin");
        // The first 1000 bytes are already on disk. The test expects OkHttpUtil to ask for the
        // rest from byte 1000 and append it, leaving the full 3000 bytes.
        Files.write(part.toPath(), Arrays.copyOf(file, 1000));
        Recorder down = new Recorder();
        OkHttpUtil.downFile(null, base + "/file", dir.getRoot().getPath(), "data.bin", down);
        assertEquals("success", down.await());
        assertArrayEquals("the rest from byte 1000 on", file, Files.readAllBytes(part.toPath()));
        // Progress is expected to include the 1000 bytes already on disk, so the last report is
        // 3000 of 3000 rather than 2000.
        assertEquals("3000/3000 true", down.progress);

        Recorder missing = new Recorder();
        OkHttpUtil.downFile(null, base + "/missing", dir.getRoot().getPath(), "none.bin", missing);
        assertEquals("fail 404", missing.await());
        // A 404 must end in fail with its code and must not create the target file.
        assertFalse(new File(dir.getRoot(), "none.bin").exists());
    }

    @Test
    public void audioSwitchesToEarpieceAndHandsBackThePlayPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Registers a 5000 ms clip for the shadow player, so prepare() works without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("voice.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("voice.amr");
        player.prepare();
        AudioFocusManager focus = new AudioFocusManager(activity, player);
        List<String> heard = new ArrayList<>();
        focus.setOnAudioPauseListener(new AudioFocusManager.OnAudioPauseListener() {
            @Override public void pause() { }
            @Override public void onCompletion(MediaPlayer mp) { }
            @Override public void onAudioStreamType(boolean playing, int ms) { heard.add("restart at " + ms); }
        });
        // The manager's constructor is expected to leave the speaker on, in normal mode.
        assertTrue(audio.isSpeakerphoneOn() && audio.getMode() == AudioManager.MODE_NORMAL);
        player.start();
        // Running the main looper for 1200 ms advances the shadow player's position to 1200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Switching to the earpiece is expected to change the audio mode and report the current
        // position through onAudioStreamType, hence "restart at 1200".
        focus.speakerphoneOff();
        assertTrue(!audio.isSpeakerphoneOn() && audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        assertTrue(focus.requestAudioFocus());
        // Focus is expected on the voice-call stream, matching the earpiece route.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals("[restart at 1200]", heard.toString());
    }

    @Test
    public void beansAreCopiedByParcelOrGettersAndSetters() throws Exception {
        Point point = new Point(1, 2);
        // Point is Parcelable, so the copy is expected to be a new object that is equal to the
        // source.
        Point copy = CopyBeanUtil.copy(point);
        assertTrue(copy != point && copy.equals(point));

        // dest starts filled, so the next copy shows which of its fields are replaced and which
        // are kept.
        MainThread dest = new MainThread("old", "old").setList(Arrays.<Object>asList("kept")).setObject("kept");
        CopyBeanUtil.copyProperties(new MainThread("new", 7), dest);
        // The expected string shows funFlag and int taken from the source, str left empty, and
        // list and object still "kept".
        assertEquals("nulls and empty lists are not copied", "new  7 [kept] kept", dest.getFunFlag() + " " + dest.getStr() + " " + dest.getInt() + " " + dest.getList() + " " + dest.getObject());
        // exclude takes lower-case or camelCase names, include camelCase ones
        CopyBeanUtil.copyPropertiesExclude(new MainThread("flag", "str"), dest, new String[]{"funflag"});
        CopyBeanUtil.copyPropertiesInclude(new MainThread("include", "no"), dest, new String[]{"funFlag"});
        // "str" comes from the exclude call, which skipped funflag. "include" comes from the
        // include call, which copied only funFlag and left str alone.
        assertEquals("include str", dest.getFunFlag() + " " + dest.getStr());
    }

    @Test
    public void plogIsSilentUntilSwitchedOn() {
        Plog.i("quiet");
        // Logging is off until setDebug(true), so the tag has no entries yet.
        assertTrue(ShadowLog.getLogsForTag("Product_AAR").isEmpty());
        Plog.setDebug(true);
        try {
            Plog.i("hello");
            String line = ShadowLog.getLogsForTag("Product_AAR").get(0).msg;
            // The line is expected to name the calling source file and to end with " - hello".
            assertTrue(line, line.contains("ProductLibraryTest.java") && line.endsWith(" - hello"));
        } finally {
            // setDebug is called statically, so it is reset in finally to keep logging from
            // staying on for other tests.
            Plog.setDebug(false);
        }
    }
}
