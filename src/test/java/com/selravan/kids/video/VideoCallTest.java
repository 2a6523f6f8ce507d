/*
 * Tests video calls between the main screen and watch 20001 with the video call service running in
 * the test. The dial dialog offers video only when the service is bought. An outgoing call opens
 * CallActivity, and hanging up makes JCCallUtils idle again. Incoming calls and calls answered at
 * the service show the talking state, and a powered-off watch is reported by toast.
 * CallUpWatchClient is tested on its own against a loopback server that either drops the
 * connection or stays silent until the 20 s limit.
 */
package com.selravan.kids.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCli;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.activities.SBMainActivity_;
import com.selravan.kids.view.dialog.DialPhoneDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video call to a watch from SBMainActivity_, with the video call service stand-in. The stand-in
 * server answers every watch's video service as not bought; these tests buy it for watch 20001.
 */
public class VideoCallTest extends AppTestBase {

    @Before
    public void logIn() {
        // "ifbuy" 1 marks the video service bought; videoIsNotOfferedWithoutService sets it back
        // to "0" before opening the screen.
        server.state().find("videoservices", "terminalid", "20001").addProperty("ifbuy", "1");
        loginSeeded();
    }

    @After
    public void logOutOfVideo() {
        // Logging out after each test keeps one test's video login from carrying into the next.
        JCManager.getInstance().logout();
    }

    private SBMainActivity_ mainScreen() {
        SBMainActivity_ main = launch(SBMainActivity_.class, null);
        // Calls are tested only after MtcCli reports it has logged in.
        waitFor(() -> MtcCli.Mtc_CliGetState() == MtcCli.STATE_LOGINED);
        return main;
    }

    /** Taps dial and waits for the dial dialog (after the video info answer). */
    private Dialog dialDialog(SBMainActivity_ main) {
        main.findViewById(R.id.dial_btn).performClick();
        // The dialog shows only after the video info answer arrives, so the test waits for the
        // dialog's type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialPhoneDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoCallToWatchOpensCallScreenAndHangUpEndsIt() {
        SBMainActivity_ main = mainScreen();
        Dialog dial = dialDialog(main);
        View video = dial.findViewById(R.id.dial_video_btn);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        // The call counts as started once JCCallUtils is no longer idle.
        waitFor(() -> !JCCallUtils.isIdle());
        JCManager.CallItem item = JCManager.getInstance().call.getActiveCallItem();
        assertEquals(SBMainActivity_.videoterminalid, item.peer);
        // Robolectric records the started intent without starting the activity; launch starts it
        // from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());

        CallActivity call = launch(CallActivity.class, next);
        assertEquals(call.getString(R.string.call_state_talking), ((TextView) call.findViewById(R.id.call_state_tv)).getText().toString());
        call.findViewById(R.id.call_hang_up_btn).performClick();
        assertTrue(call.isFinishing());
        // Hanging up finishes the screen and leaves no active call.
        assertTrue(JCCallUtils.isIdle());
    }

    @Test
    public void incomingCallOpensCallScreen() {
        SBMainActivity_ main = mainScreen();
        // An incoming call from the watch's video id must open the call screen in the incoming
        // state.
        MtcCall.Mtc_CallIncoming(SBMainActivity_.videoterminalid, true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        CallActivity call = launch(CallActivity.class, next);
        assertEquals(call.getString(R.string.call_state_incoming), ((TextView) call.findViewById(R.id.call_state_tv)).getText().toString());
        call.findViewById(R.id.call_answer_btn).performClick();
        assertEquals(call.getString(R.string.call_state_talking), ((TextView) call.findViewById(R.id.call_state_tv)).getText().toString());
    }

    @Test
    public void watchPoweredOffIsReported() {
        SBMainActivity_ main = mainScreen();
        // A location status of 2 is what makes the main screen show the powered-off toast instead
        // of calling.
        server.state().terminal("20001").getAsJsonObject("location").addProperty("status", 2);
        dialDialog(main).findViewById(R.id.dial_video_btn).performClick();
        waitFor(() -> main.getString(R.string.watch_power_off).equals(ShadowToast.getTextOfLatestToast()));
        // No call was placed.
        assertTrue(JCCallUtils.isIdle());
    }

    @Test
    public void videoIsNotOfferedWithoutService() {
        server.state().find("videoservices", "terminalid", "20001").addProperty("ifbuy", "0");
        SBMainActivity_ main = mainScreen();
        assertEquals(View.GONE, dialDialog(main).findViewById(R.id.dial_video_btn).getVisibility());
    }

    /** What a CallUpWatchClient subscriber saw. */
    private static class Seen extends Subscriber<HeartRateActiveResult2.Result> {
        /**
         * Callbacks are recorded in arrival order, so index 0 is the first thing the subscriber
         * saw.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onCompleted() {
            got.add("completed");
        }

        @Override
        public void onError(Throwable e) {
            got.add("error");
        }

        @Override
        public void onNext(HeartRateActiveResult2.Result r) {
            got.add("next");
        }
    }

    /**
     * Overwrites server_config in the files directory, so the client connects to the given
     * loopback port.
     */
    private void pointAt(int port) throws Exception {
        FileWriter w = new FileWriter(new File(app.getFilesDir(), "server_config"));
        w.write("host=127.0.0.1\nport=" + port + "\n");
        w.close();
    }

    /** The connection drops right after the call-up is sent: the call-up ends with an error. */
    @Test
    public void droppedConnectionEndsCallUp() throws Exception {
        // Port 0 picks a free port on loopback.
        final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                Socket s = socket.accept();
                // Reading one block shows the call-up was sent; closing right after drops the
                // connection under the client.
                s.getInputStream().read(new byte[4]);
                s.close();
            } catch (Exception ignored) {
            }
        }).start();
        pointAt(socket.getLocalPort());
        Seen seen = new Seen();
        new CallUpWatchClient("k", "10001", "20001").callUp().subscribe(seen);
        // The first callback must be onError, from the dropped connection.
        waitFor(() -> !seen.got.isEmpty());
        assertEquals("error", seen.got.get(0));
        socket.close();
    }

    /**
     * The watch never answers (a server that takes the call-up and stays silent; the key was
     * exchanged at login): the call-up gives up when its 20 s have run out, counted on a test
     * clock that stands in for RxJava's computation scheduler, which drives the ticker.
     */
    @Test
    public void noAnswerInTimeEndsCallUp() throws Exception {
        final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Keeping the accepted socket in the list leaves the connection open and silent.
        final List<Socket> accepted = new ArrayList<>();
        // Released once the server has read from the call-up, so the clock only moves after the
        // call-up has gone out.
        final CountDownLatch callUpSent = new CountDownLatch(1);
        new Thread(() -> {
            try {
                accepted.add(socket.accept());
                accepted.get(0).getInputStream().read(new byte[4]);
                callUpSent.countDown();
            } catch (Exception ignored) {
            }
        }).start();
        pointAt(socket.getLocalPort());
        TestScheduler clock = new TestScheduler();
        // The ticker now runs on the TestScheduler, whose time moves only through advanceTimeBy;
        // finally puts the real scheduler back.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            Seen seen = new Seen();
            new CallUpWatchClient("k", "10001", "20001").callUp().subscribe(seen);
            assertTrue(callUpSent.await(10, TimeUnit.SECONDS));
            Thread.sleep(200); // the ticker starts right after the call-up is sent
            // Exactly 20 s must not end the call-up yet.
            clock.advanceTimeBy(20, TimeUnit.SECONDS);
            Thread.sleep(200);
            // Anything already passed on by observeOn is delivered to the subscriber here, so an
            // empty list really means nothing has arrived.
            ShadowLooper.idleMainLooper();
            assertTrue(seen.got.isEmpty());
            // One more second, past the 20 s limit, ends the call-up.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor(() -> !seen.got.isEmpty());
            // the call-up ends (onError(null), which observeOn hands on as completion), no result
            assertFalse(seen.got.contains("next"));
        } finally {
            RxJavaHooks.setOnComputationScheduler(null);
            socket.close();
        }
    }

    @Test
    public void callAnsweredAtTheServiceShowsTalking() {
        SBMainActivity_ main = mainScreen();
        int id = MtcCall.Mtc_CallIncoming(SBMainActivity_.videoterminalid, true);
        CallActivity call = launch(CallActivity.class, shadowOf(main).getNextStartedActivity());
        // Answering at the service side while CallActivity is open shows talking and hides the
        // answer button.
        MtcCall.Mtc_CallAnswer(id);
        assertEquals(call.getString(R.string.call_state_talking), ((TextView) call.findViewById(R.id.call_state_tv)).getText().toString());
        assertEquals(View.GONE, call.findViewById(R.id.call_answer_btn).getVisibility());
        // Answering must not start another screen from the main activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
