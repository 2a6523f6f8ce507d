package com.selravan.kids.activities;

import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.socket.SocketClient;
import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.base.GeTuiIntentService;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.HeartParams;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after the seeded login, the chat it opens, the pushes of the keep-alive and the
 * requests of other members' phones.
 */
public abstract class ChatTestBase extends AppTestBase {
    protected RMainActivity_ main;
    private ActivityController<RMainActivity_> mainScreen;
    private ActivityController<ChatActivity> chat;

    /** An English phone (an earlier test may leave another default locale). */
    @Before
    public void english() {
        Locale.setDefault(Locale.US);
    }

    /** The screens leave EventBus, as when the app closes. */
    @After
    public void closeScreens() {
        if (chat != null && !chat.get().isDestroyed()) {
            closeChat();
        }
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    protected RMainActivity_ openMain() {
        mainScreen = Robolectric.buildActivity(RMainActivity_.class, new Intent(app, RMainActivity_.class)).setup();
        main = mainScreen.get();
        runServices();
        return main;
    }

    /** The chat of the main screen's watch, opened with its button; its fetch of "200" has run. */
    protected ChatActivity openChat() {
        main.findViewById(R.id.chat_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
        runServices();
        return chat.get();
    }

    /** Leaves the chat for the main screen. */
    protected void closeChat() {
        chat.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the intent services started so far, and those they start, as Android would. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(GeTuiIntentService.class.getName())) {
                run(GeTuiIntentService.class, intent);
            } else if (name.equals(CmdIntentService.class.getName())) {
                run(CmdIntentService.class, intent);
            } else if (name.equals(InitContextIntentService.class.getName())) {
                run(InitContextIntentService.class, intent);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends IntentService> void run(Class<T> cls, Intent intent) {
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    /** One keep-alive of the logged-in user as HeartService sends it; the pushes it carries are handled. */
    protected void heart() {
        AppDefault d = new AppDefault();
        GeTuiIntentService.deliver(app, send(new HeartParams(d.getUserkey(), d.getUserid())));
        runServices();
    }

    /** A request through the app's socket layer (another phone's when it carries another userkey): the reply. */
    protected byte[] send(BasicParams params) {
        try {
            return SocketClient.initSocketNetwork(app).performRequest(new SocketRequest<>(params, null)).data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's userkey, as after a login on another phone. */
    protected String keyOf(String username) {
        JsonObject user = server.state().userByName(username);
        if (!user.has("userkey")) {
            user.addProperty("userkey", server.state().newKey());
        }
        return user.get("userkey").getAsString();
    }

    /** The rows the list shows, as views. */
    protected static List<View> rows(ChatActivity chat) {
        ShadowLooper.idleMainLooper();
        ListView list = chat.findViewById(R.id.chat_listview);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }
}
