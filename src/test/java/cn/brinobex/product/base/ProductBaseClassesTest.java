package cn.brinobex.product.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.brinobex.product.eventBus.EventBusManager;
import cn.brinobex.product.eventBus.MainThread;
import cn.brinobex.product.ui.dialog.ProductBaseDialog;
import cn.brinobex.product.util.ProductActivityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductBaseClassesTest {

    static final List<String> calls = new ArrayList<>();

    public static class Screen extends ProductBaseActivity {
        @Override public void onInit() { calls.add("init"); }
        @Override public void onLoad(Bundle state) { calls.add("load"); }
        @Override public void onIntent(Intent intent) { calls.add("intent " + intent.getAction()); }
        @Override public void onShow() { calls.add("show"); }
        @Override public void onFinish() { calls.add("finish"); }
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
    public void activityRunsItsHooksAndTakesBusEventsWhileAlive() {
        calls.clear();
        int open = ProductActivityUtil.getInstance().getSize();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class, new Intent("first")).setup().windowFocusChanged(true);
        assertEquals("[init, load, intent first, show]", calls.toString());
        assertEquals(open + 1, ProductActivityUtil.getInstance().getSize());
        screen.newIntent(new Intent("second"));
        new MainThread("top", 7).post();
        assertEquals("[init, load, intent first, show, intent second, screen top7]", calls.toString());

        calls.clear();
        screen.pause().stop().destroy();
        new MainThread("late").postAll();
        assertEquals("[finish]", calls.toString());
        assertEquals(open, ProductActivityUtil.getInstance().getSize());
    }

    @Test
    public void fragmentInFragmentActivityShowsHidesAndTakesTaggedEvents() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        Page page = new Page();
        calls.clear();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page.getView() instanceof TextView);
        assertTrue(page.addTag("news"));
        new MainThread("tagged").postTag("news");
        new MainThread("hosted").postClass(Host.class);
        host.pause();
        assertEquals("[page load, page show, page tagged, host hosted, page hide]", calls.toString());

        calls.clear();
        host.stop().destroy();
        new MainThread("late").postAll();
        assertEquals("[page finish]", calls.toString());
    }

    @Test
    public void serverTakesEventsUntilDestroyed() {
        ServiceController<Server> server = Robolectric.buildService(Server.class).create();
        calls.clear();
        new MainThread("ping").postAll();
        assertNull(server.get().onBind(new Intent()));
        server.destroy();
        new MainThread("late").postAll();
        assertEquals("[server ping]", calls.toString());
    }

    @Test
    public void dialogIsCentredFullWidthAndDimmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProductBaseDialog dialog = new ProductBaseDialog(activity);
        dialog.setContentView(new TextView(activity));
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(Gravity.CENTER, lp.gravity);
        assertEquals(0.6f, lp.dimAmount, 0.001f);
    }

    /** Mended slips: the manager used to throw when the app had touched EventBus.getDefault() first, and cancel() always threw. */
    @Test
    public void managerTakesAnExistingDefaultBusAndCancelDropsAStickyEvent() throws Exception {
        Field instance = EventBusManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault();
        EventBusManager manager = EventBusManager.getInstance();

        MainThread sticky = new MainThread("sticky");
        manager.postSticky(sticky);
        manager.cancel(sticky);
        assertNull(EventBus.getDefault().getStickyEvent(MainThread.class));
    }
}
