/*
 * Tests NetworkModel.loadDataFromServer with socket and HTTP requests sent to the test server. The
 * listener must get a parsed result, or a VolleyError once the server is gone, on the main thread
 * in both cases. A request may carry no listener at all, and onStop must cancel the requests that
 * model has not yet had answered. Answer records which callback arrived and on which thread, and
 * each test polls its done method through waitFor.
 */
package com.selravan.kids.network;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.http.request.GetUserInfoParams;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.response.LoginResult;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The old request layer: NetworkModel on the app's socket and HTTP queues. */
public class NetworkModelTest extends AppTestBase {

    /**
     * Keeps whichever callback came and whether it ran on the main looper; the fields are plain,
     * so each test reads them only after waitFor has seen done.
     */
    private static class Answer<T> implements NetworkListener<T> {
        T response;
        VolleyError error;
        boolean onMainThread;

        @Override
        public void onSuccess(T response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Turns true once either callback has stored its value.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    /**
     * Every call builds a fresh login request for the seeded user; the listener may be null.
     */
    private static SocketRequest<LoginResult> login(NetworkListener<LoginResult> listener) {
        return new SocketRequest<>(new LoginParams("13800000000", "123456", "86"), listener);
    }

    @Test
    public void listenerIsAnsweredOnMainThreadWithParsedResultOrError() {
        Answer<LoginResult> answer = new Answer<>();
        new NetworkModel().loadDataFromServer(login(answer));
        waitFor(answer::done);
        assertTrue(answer.onMainThread);
        assertEquals(0, answer.response.code);
        assertEquals("10001", answer.response.result.userid);
        // The userkey returned must equal the one the server stored for that user.
        assertEquals(server.state().userByName("13800000000").get("userkey").getAsString(), answer.response.result.userkey);

        // With the server stopped, the same kind of request must end in onError, still on the main
        // thread.
        server.stop();
        Answer<LoginResult> failed = new Answer<>();
        new NetworkModel().loadDataFromServer(login(failed));
        waitFor(failed::done);
        assertTrue(failed.onMainThread);
        assertNotNull(failed.error);
    }

    @Test
    public void nullListenerIsAllowedAndOnStopCancelsUnansweredRequests() {
        List<Request<?>> finished = new CopyOnWriteArrayList<>();
        // Without a listener, the socket queue's request-finished callback is the only sign that
        // the silent request has completed.
        app.getSocketRequestQueue().addRequestFinishedListener(finished::add);
        SocketRequest<LoginResult> silent = login(null);
        new NetworkModel().loadDataFromServer(silent);
        waitFor(() -> finished.contains(silent));
        // The server's state shows that the login was handled even though nobody listened for it.
        assertTrue(server.state().userByName("13800000000").has("userkey"));

        NetworkModel stopped = new NetworkModel();
        Answer<LoginResult> cancelled = new Answer<>();
        SocketRequest<LoginResult> request = login(cancelled);
        stopped.loadDataFromServer(request);
        // onStop is called right after queuing, before the answer can arrive.
        stopped.onStop();
        Answer<LoginResult> other = new Answer<>();
        // A request from another model finishing shows that the queue kept running after the
        // cancel.
        new NetworkModel().loadDataFromServer(login(other));
        waitFor(() -> other.done() && finished.contains(request));
        assertTrue(request.isCanceled());
        // A cancelled request delivers neither onSuccess nor onError.
        assertNull(cancelled.response);
        assertNull(cancelled.error);
    }

    @Test
    public void httpRequestGetsTheUserInfo() {
        // loginSeeded stores the userid and userkey that AppDefault reads for the HTTP parameters.
        loginSeeded();
        AppDefault appDefault = new AppDefault();
        Answer<GetUserInfoResult> answer = new Answer<>();
        new NetworkModel().loadDataFromServer(new HttpRequest<>(new GetUserInfoParams(appDefault.getUserid(), appDefault.getUserkey()), answer));
        waitFor(answer::done);
        assertTrue(answer.onMainThread);
        assertEquals(0, answer.response.code);
        assertEquals("Parent One", answer.response.name);
        assertEquals(36, answer.response.age);
    }
}
