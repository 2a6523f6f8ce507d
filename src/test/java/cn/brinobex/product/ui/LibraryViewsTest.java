/*
 * Robolectric tests, with native graphics, of the library's custom views. Each view is built the
 * way the inflater would build it from attributes, attached to a FrameLayout in a fresh activity,
 * and checked by its layout geometry, by pixels of a drawn bitmap, or by the listener calls it
 * makes. Helpers repeat the inflater's steps by hand: the (Context, AttributeSet) constructor
 * first, then onFinishInflate once the children are added. Attaching a view runs the main looper
 * for a second, so layouts, animations and posted work finish before the assertions.
 */
package cn.brinobex.product.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.*;
import android.os.*;
import android.support.v7.widget.*;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;
import cn.brinobex.product.ui.badge.BadgeView;
import cn.brinobex.product.ui.itemDecoration.RecyclerViewItemDecoration;
import cn.brinobex.product.ui.refreshLoad.*;
import cn.brinobex.product.ui.scrollLayout.ScrollLayout;
import cn.brinobex.product.ui.shape.*;
import com.selravan.kids.R;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.*;

/**
 * The native graphics mode makes Bitmap and Canvas really paint, so the pixel reads below see the
 * drawn colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // Each test gets a fresh activity whose content is root, so every view added to root is
        // measured and laid out for real.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** As the inflater builds it, with these attributes: attr id, value, ... */
    private View inflate(Class<? extends View> type, Object... attrs) throws Exception {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // attrs alternates a resource id with its string value, e.g. R.attr.radius, "20px", so its
        // length must be even.
        for (int i = 0; i < attrs.length; i += 2) builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        // Every view tested this way has to declare this two-argument constructor.
        return type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, builder.build());
    }

    /** The inflater's last step once the XML children are added. */
    private static void finishInflate(View view) throws Exception {
        // onFinishInflate is protected in View and is reached by reflection. Anything it throws
        // arrives wrapped in InvocationTargetException.
        Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(view);
    }

    private View show(View view, int width, int height) {
        root.addView(view, width, height);
        idle();
        return view;
    }

    private static void idle() {
        // One second of main-looper time runs pending layout passes, posted runnables and
        // animations up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void pull(View view, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // The first y is DOWN, the last is UP and the rest are MOVE, all at x 50. For example,
            // 100, 130, 400, 400 is a 300 px pull down that ends at rest.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        idle();
    }

    private void shows(int textView, int string) {
        // Compares a TextView's text, found by id under root, with a string resource.
        assertEquals(activity.getString(string), ((TextView) root.findViewById(textView)).getText().toString());
    }

    /** As the health history list uses it: white dividers between rows only. */
    @Test
    public void historyListGetsWhiteDividersBetweenRowsOnly() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setBackgroundColor(Color.BLACK);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 20));
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 3; }
        });
        list.addItemDecoration(new RecyclerViewItemDecoration(4, Color.WHITE));
        show(list, 100, 200);
        Bitmap bitmap = draw(list);
        // The rows draw nothing, so the black list background shows except where a divider paints.
        // With 20 px rows and a 4 px divider under every row but the last, rows start at 0, 24 and
        // 48, which puts y 22 and y 46 inside dividers.
        assertTrue("white between rows", bitmap.getPixel(50, 22) == Color.WHITE && bitmap.getPixel(50, 46) == Color.WHITE);
        // y 1 lies in the first row, (1, 30) lies at the left edge of the second row, and y 70
        // lies below the last row, which ends at 68, so all three must stay black.
        assertTrue("none above, beside or after", bitmap.getPixel(50, 1) == Color.BLACK && bitmap.getPixel(1, 30) == Color.BLACK && bitmap.getPixel(50, 70) == Color.BLACK);
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMoreUntilEnded() throws Exception {
        List<String> calls = new ArrayList<>();
        RefreshLoadLayout layout = (RefreshLoadLayout) inflate(RefreshLoadLayout.class, R.attr.wait_time, "100");
        View list = new View(activity);
        layout.addView(list);
        // Besides checking the children, this is where the layout is expected to add its head,
        // which later sits at index 0 ahead of the list.
        finishInflate(layout);
        layout.setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore() { calls.add("load"); }
        });
        root.setPadding(0, 50, 0, 0); // below a 50 px bar, as under a title
        show(layout, -1, -1);
        View head = layout.getChildAt(0);
        // Before any pull, the list fills the layout from the top and the head is laid out
        // entirely above it, out of sight.
        assertTrue("the head waits above the list", list.getTop() == 0 && head.getBottom() <= 0);
        // A 300 px drag down is long enough to start a refresh.
        pull(layout, 100, 130, 400, 400);
        assertEquals("[refresh]", calls.toString());
        // While refreshing, the list is pushed down by exactly the head's height.
        assertTrue(layout.isRefresh() && list.getTop() == head.getHeight());
        shows(R.id.head_view_lay_text, R.string.refresh_text);
        // refreshSuccess changes the head's text at once. The idle that follows lets the head
        // close again.
        layout.refreshSuccess();
        shows(R.id.head_view_lay_text, R.string.refresh_success);
        idle();
        assertTrue(!layout.isRefresh() && list.getTop() == 0);

        // A 300 px drag up from y 400 loads more, and the list is raised so that its bottom leaves
        // room below it.
        pull(layout, 400, 370, 100, 100);
        assertEquals("[refresh, load]", calls.toString());
        assertTrue(layout.isLoad() && list.getBottom() < layout.getHeight());
        shows(R.id.foot_view_lay_text, R.string.loading_text);
        layout.loadSuccess();
        idle();
        assertTrue(!layout.isLoad() && list.getBottom() == layout.getHeight());

        // A 20 px pull is too short. The layout falls back, makes no call, and shows the pull-down
        // prompt.
        pull(layout, 100, 110, 120, 120);
        assertTrue("a short pull falls back without refreshing", calls.size() == 2 && !layout.isRefresh());
        shows(R.id.head_view_lay_text, R.string.refresh_move_down);
        // Built with no attributes. A second child is added before finishInflate so the child
        // check is reached.
        ViewGroup two = (ViewGroup) inflate(RefreshLoadLayout.class);
        two.addView(new View(activity));
        two.addView(new View(activity));
        try {
            finishInflate(two);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue("a second child is refused", e.getCause() instanceof OnRefreshLoadException);
        }
    }

    @Test
    public void listScrollCollapsesTheHeadDownToFixedTopAndReopensIt() throws Exception {
        // Existing resource ids are reused to name the head and the scroll view, and fixed_top is
        // 50 px.
        ScrollLayout layout = (ScrollLayout) inflate(ScrollLayout.class, R.attr.head_view_id, "@id/head_view_lay_icon",
                R.attr.scroll_view_id, "@id/head_view_lay_text", R.attr.fixed_top, "50px");
        View head = new View(activity);
        head.setId(R.id.head_view_lay_icon);
        layout.addView(head, -1, 200);
        View list = new View(activity);
        list.setId(R.id.head_view_lay_text);
        layout.addView(list);
        finishInflate(layout);
        final int[] fix = new int[2];
        layout.setOnScrollFixListener((max, y) -> { fix[0] = max; fix[1] = y; });
        show(layout, 300, 400);
        // The list starts below the 200 px head. Its height of 350 is the layout's 400 minus
        // fixed_top 50, so once the head has collapsed the list reaches the bottom.
        assertEquals("below the head, down to the bottom once collapsed", "200 350", list.getTop() + " " + list.getHeight());

        assertTrue(layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL, 0));
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL, 0);
        int[] consumed = new int[2];
        // Two 100 px pre-scrolls would move 200, but the test expects a stop at 150, the head's
        // 200 minus fixed_top 50. The listener then receives max 150 and y 150.
        layout.onNestedPreScroll(list, 0, 100, consumed, 0);
        layout.onNestedPreScroll(list, 0, 100, consumed, 0);
        assertEquals("150 150 150", layout.getScrollY() + " " + fix[0] + " " + fix[1]);
        // A 40 px scroll back opens the head to 110, and isTop turns false.
        layout.onNestedPreScroll(list, 0, -40, consumed, 0);
        assertTrue(layout.getScrollY() == 110 && !layout.isTop());
        // A 500 px scroll back stops at 0 rather than going negative, and isTop is true again.
        layout.onNestedPreScroll(list, 0, -500, consumed, 0);
        assertTrue(layout.getScrollY() == 0 && layout.isTop());
    }

    @Test
    public void shapeRadiusAndBadgeViewsPaintTheirAttributes() throws Exception {
        for (Class<? extends View> type : Arrays.asList(ShapeView.class, ShapeTextView.class, ShapeRelativeLayout.class, ShapeFrameLayout.class)) {
            Bitmap shape = draw(show(inflate(type, R.attr.background_color, "#0000FF", R.attr.radius, "20px",
                    R.attr.shape_stroke_width, "4px", R.attr.shape_stroke_color, "#FF0000"), 100, 60));
            // Centre pixel ff0000ff is the blue fill, x 1 lies inside the 4 px red stroke, and (0,
            // 0) is transparent because the 20 px radius cuts that corner.
            assertEquals(type + ": fill, stroke, round corner", "ff0000ff ffff0000 0",
                    Integer.toHexString(shape.getPixel(50, 30)) + " " + Integer.toHexString(shape.getPixel(1, 30)) + " " + shape.getPixel(0, 0));
        }

        // These attributes are shared by RadiusView and AutoRadiusLinearLayout, so both get the
        // same radius, fill and head_tail_mode.
        Object[] rounded = {R.attr.radius, "20px", R.attr.background_color, "#00FF00", R.attr.head_tail_mode, "2"};
        Bitmap radius = draw(show(inflate(RadiusView.class, rounded), 100, 60));
        assertTrue(radius.getPixel(50, 30) == Color.GREEN && radius.getPixel(0, 0) == 0);

        ViewGroup row = (ViewGroup) show(inflate(AutoRadiusLinearLayout.class, rounded), 100, 60);
        row.addView(new View(activity), 20, 20);
        row.addView(new View(activity), 20, 20);
        idle();
        // Two 20 px children in a 100 px row leave 60 px free. Split into three gaps of 20, that
        // puts the lefts at 20 and 60.
        assertEquals("head_tail_mode 2 spreads the free space", "20 60", row.getChildAt(0).getLeft() + " " + row.getChildAt(1).getLeft());
        assertTrue(draw(row).getPixel(50, 40) == Color.GREEN && draw(row).getPixel(0, 0) == 0);

        // With wrap_content, a 20 px text plus 6 px padding must make the badge taller than 12 and
        // at least as wide as it is tall. The top-centre pixel is the red panel.
        View badge = show(inflate(BadgeView.class, R.attr.text, "9", R.attr.text_size, "20px", R.attr.panel_color, "#FF0000", R.attr.all_padding, "6px"), -2, -2);
        assertTrue(badge.getHeight() > 12 && badge.getWidth() >= badge.getHeight() && draw(badge).getPixel(badge.getWidth() / 2, 1) == Color.RED);
    }

    @Test
    public void badgeSitsOnItsTargetFollowsItsTextAndIsDraggedOffTheScreen() throws Exception {
        BadgeView xml = (BadgeView) show(inflate(BadgeView.class, R.attr.text, "9"), -2, -2);
        int narrow = xml.getWidth();
        xml.setText("9999");
        idle();
        // The badge is measured from its text, so "9999" must lay it out wider than "9".
        assertTrue("longer text widens the laid-out badge", xml.getWidth() > narrow);

        LinearLayout row = (LinearLayout) show(new LinearLayout(activity), -1, 200);
        TextView target = new TextView(activity);
        target.setText("Tom");
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(-2, -2);
        // The target's top and right margins of 20 px have to be kept by the wrapper that bindView
        // is expected to put around it.
        margins.setMargins(0, 20, 20, 0);
        row.addView(target, margins);
        row.addView(new View(activity), 50, 50);
        idle();
        int width = target.getWidth();
        BadgeView badge = new BadgeView(activity);
        badge.bindView(target, "1");
        idle();
        View wrapper = (View) target.getParent();
        // The wrapper is expected to wrap_content: the target's width plus its 20 px right margin.
        assertEquals("a wrap_content wrapper holds the target and its margins", width + 20, wrapper.getWidth());
        badge.setText("12");
        idle();
        // The target's top-right corner, in the wrapper's coordinates, must show the badge's panel
        // colour once the new text is laid out.
        assertEquals("the badge stays on the target's top right", badge.getPanelColor(), draw(wrapper).getPixel(target.getRight(), target.getTop()));

        List<String> cancelled = new ArrayList<>();
        badge.setOnBadgeCancleListener(() -> cancelled.add("cancel"));
        float x = target.getRight(), y = target.getTop();
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 400 px drag to the left takes the badge past the screen's left edge before it is
        // released.
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        badge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 400, y, 0));
        idle();
        assertEquals("dropped past the left edge, it is dismissed", "[cancel]", cancelled.toString());
    }

    @Test
    public void scaleAndStatusBarViewsSizeThemselves() throws Exception {
        for (Class<? extends View> type : Arrays.asList(ScaleImageView.class, ScaleFrameLayout.class, ScaleLinearLayout.class, ScaleRelativeLayout.class)) {
            // scale_type width with scale_radio 0.5 derives the height from the width, so a 200 px
            // width gives a height of 100.
            assertEquals(type.getName(), 100, show(inflate(type, R.attr.scale_type, "width", R.attr.scale_radio, "0.5"), 200, -2).getHeight());
        }
        // The system's status_bar_height dimen is the height StatusBarView is expected to take.
        int statusBar = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0 && statusBar == show(new StatusBarView(activity), 100, -2).getHeight());
    }

    @Test
    public void textViewsDrawWithTheirAttributes() throws Exception {
        TextView gradient = (TextView) inflate(GradientColorTextView.class, R.attr.start_color, "#FF0000", R.attr.end_color, "#0000FF");
        gradient.setText("gradient");
        draw(show(gradient, 300, 60));
        // start_color and end_color are expected to become a LinearGradient on the text paint once
        // the view is drawn.
        assertTrue("drawn with the colours' gradient", gradient.getPaint().getShader() instanceof LinearGradient);

        IconView icon = new IconView(activity);
        // IconView is expected to centre its text and load a typeface other than the default.
        assertTrue("centred, in the assets' icon font", icon.getGravity() == Gravity.CENTER && icon.getTypeface() != null && !Typeface.DEFAULT.equals(icon.getTypeface()));

        RiseNumberTextView rise = (RiseNumberTextView) show(inflate(RiseNumberTextView.class, R.attr.rise_time, "200"), -2, -2);
        List<Integer> values = new ArrayList<>();
        long[] times = new long[2];
        // The listener formats each step's int value as a percentage and stamps the time of the
        // first step and of each later one, so times[1] ends up holding the last step's time.
        rise.setOnRiseVarietyListener((type, i, f, d) -> {
            times[values.isEmpty() ? 0 : 1] = SystemClock.uptimeMillis();
            values.add(i);
            return i + "%";
        });
        rise.startAnim(0, 100);
        idle();
        assertEquals("100%", rise.getText().toString());
        assertTrue("counts up from 0", values.size() > 3 && values.get(0) == 0);
        // The gap between the first and last steps shows that rise_time 200 was used and not the
        // 800 ms default.
        assertTrue("rise_time 200 ms, not the 800 ms default", times[1] - times[0] >= 190 && times[1] - times[0] < 400);

        LengthEditText edit = (LengthEditText) show(inflate(LengthEditText.class, android.R.attr.maxLength, "4"), 200, -2);
        edit.setText("ab中");
        edit.setSelection(edit.length());
        edit.getText().append("c");
        // "ab中" counts 1 + 1 + 2 = 4, the maxLength, so the appended "c" is refused and the text
        // stays as it was.
        assertEquals("a CJK character counts 2 towards maxLength", "ab中 4", edit.getText() + " " + edit.getRealLength());
    }

    @Test
    public void gradientTextWithOneColourDraws() throws Exception {
        TextView one = (TextView) inflate(GradientColorTextView.class, R.attr.start_color, "#FF0000");
        one.setText("one");
        draw(show(one, 300, 60));
        // A single colour must still give a LinearGradient, so drawing does not depend on
        // end_color being set.
        assertTrue(one.getPaint().getShader() instanceof LinearGradient);
    }

    @Test
    public void lengthEditTextCutsTextSetFromCode() throws Exception {
        LengthEditText edit = (LengthEditText) show(inflate(LengthEditText.class, android.R.attr.maxLength, "4"), 200, -2);
        edit.setText("中中中");
        // "中中中" would count 6. Text set from code is cut to "中中", which counts 4.
        assertEquals("中中 4", edit.getText() + " " + edit.getRealLength());
    }

    @Test
    public void viewsBuiltInCodeShowTheirChildrenAndTakeTouchesAndScrolls() {
        // Built with the one-argument constructor and no attributes, to check that the defaults
        // still lay out, draw and pass on touches.
        AutoRadiusLinearLayout row = new AutoRadiusLinearLayout(activity);
        View child = new View(activity);
        child.setBackgroundColor(Color.BLUE);
        boolean[] clicked = {false};
        child.setOnClickListener(v -> clicked[0] = true);
        row.addView(child, 50, 50);
        show(row, 100, 60);
        assertEquals(Color.BLUE, draw(row).getPixel(20, 20));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        idle();
        // DOWN and UP at (20, 20) fall on the blue child, so the row has to pass them to the child
        // as a click.
        assertTrue(clicked[0]);

        ScrollLayout layout = new ScrollLayout(activity);
        View list = new View(activity);
        layout.addView(list);
        show(layout, 300, 400);
        assertTrue(layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL, 0));
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL, 0);
        // Accepting a vertical nested scroll must record the vertical axis even without head or
        // scroll view attributes.
        assertEquals(View.SCROLL_AXIS_VERTICAL, layout.getNestedScrollAxes());
    }
}
