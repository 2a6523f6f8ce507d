package cn.brinobex.product.ui.refreshLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLoadLayoutTest {

    private final List<String> calls = new ArrayList<>();
    private RefreshLoadLayout layout;
    private View content;

    /** What the inflater does with an XML RefreshLoadLayout holding one list: add the child, finish inflation. */
    private void showLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RefreshLoadLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wait_time, "100").build());
        content = new View(activity);
        layout.addView(content);
        layout.onFinishInflate();
        layout.setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore() { calls.add("load"); }
        });
        activity.setContentView(layout);
        idle(0);
    }

    private void drag(float... ys) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        idle(1000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMoreUntilTheCallerEndsThem() {
        showLayout();
        View head = layout.getChildAt(0);
        assertEquals(0, content.getTop());
        assertTrue("head waits above the list", head.getBottom() <= 0);

        drag(100, 130, 400);
        assertEquals("[refresh]", calls.toString());
        assertTrue(layout.isRefresh());
        assertEquals(head.getHeight(), content.getTop());
        assertEquals(layout.getContext().getString(R.string.refresh_text), text(R.id.head_view_lay_text));

        layout.refreshSuccess();
        assertEquals(layout.getContext().getString(R.string.refresh_success), text(R.id.head_view_lay_text));
        idle(1000);
        assertFalse(layout.isRefresh());
        assertEquals(0, content.getTop());

        drag(400, 370, 100);
        assertEquals("[refresh, load]", calls.toString());
        assertTrue(layout.isLoad());
        assertTrue(content.getBottom() < layout.getHeight());
        assertEquals(layout.getContext().getString(R.string.loading_text), text(R.id.foot_view_lay_text));
        layout.loadSuccess();
        idle(1000);
        assertFalse(layout.isLoad());
        assertEquals(layout.getHeight(), content.getBottom());
    }

    @Test
    public void shortOrDisabledPullsStartNothing() {
        showLayout();
        layout.setRefreshEnabled(false);
        drag(100, 130, 400);
        assertEquals(0, content.getTop());

        layout.setRefreshEnabled(true);
        drag(100, 110, 120);
        assertTrue(calls.isEmpty());
        assertFalse(layout.isRefresh());
        assertEquals(layout.getContext().getString(R.string.refresh_move_down), text(R.id.head_view_lay_text));
    }

    @Test
    public void moreThanOneChildIsRefused() {
        RefreshLoadLayout two = new RefreshLoadLayout(Robolectric.buildActivity(Activity.class).get());
        two.addView(new View(two.getContext()));
        two.addView(new View(two.getContext()));
        try {
            two.onFinishInflate();
            fail();
        } catch (OnRefreshLoadException expected) {
        }
    }
}
