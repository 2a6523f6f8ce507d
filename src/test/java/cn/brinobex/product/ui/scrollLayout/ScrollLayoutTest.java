package cn.brinobex.product.ui.scrollLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;

import com.selravan.kids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollLayoutTest {

    @Test
    public void contentScrollCollapsesTheHeadToFixedTopAndReopensItOnceTheListIsBackAtItsTop() {
        ScrollLayout layout = new ScrollLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.head_view_id, "@id/head_view_lay_icon")
                .addAttribute(R.attr.scroll_view_id, "@id/head_view_lay_text")
                .addAttribute(R.attr.fixed_top, "50px").build());
        View head = new View(layout.getContext());
        head.setId(R.id.head_view_lay_icon);
        layout.addView(head, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        NestedScrollView list = new NestedScrollView(layout.getContext());
        list.setId(R.id.head_view_lay_text);
        View rows = new View(layout.getContext());
        rows.setMinimumHeight(2000);
        list.addView(rows);
        layout.addView(list);
        layout.onFinishInflate();
        final int[] last = new int[2];
        layout.setOnScrollFixListener(new OnScrollFixListener() {
            @Override public void scrollTop(int maxScroll, int y) { last[0] = maxScroll; last[1] = y; }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 600);
        assertEquals(200, list.getTop());
        assertEquals("content fills the screen below fixed_top once collapsed", 550, list.getHeight());

        assertTrue(layout.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        layout.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        int[] consumed = new int[2];
        layout.onNestedPreScroll(list, 0, 100, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(100, consumed[1]);
        layout.onNestedPreScroll(list, 0, 100, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals("head stops at fixed_top", 150, layout.getScrollY());
        assertEquals(150, last[0]);
        assertEquals(150, last[1]);

        list.scrollTo(0, 30);
        consumed = new int[2];
        layout.onNestedPreScroll(list, 0, -40, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals("the list scrolls back first", 0, consumed[1]);
        list.scrollTo(0, 0);
        layout.onNestedPreScroll(list, 0, -40, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(110, layout.getScrollY());
        assertFalse(layout.isTop());
        layout.onNestedPreScroll(list, 0, -500, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(0, layout.getScrollY());
        assertTrue(layout.isTop());
        layout.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
    }
}
