package cn.brinobex.product.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.brinobex.product.ui.badge.BadgeView;
import cn.brinobex.product.ui.shape.ShapeFrameLayout;
import cn.brinobex.product.ui.shape.ShapeRelativeLayout;
import cn.brinobex.product.ui.shape.ShapeTextView;
import cn.brinobex.product.ui.shape.ShapeView;
import com.selravan.kids.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest {

    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private <T extends View> T show(T view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        idle(0);
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private View inflate(Class<? extends View> type, AttributeSet attrs) throws Exception {
        return type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, attrs);
    }

    @Test
    public void shapeRadiusAndBadgeViewsPaintWhatTheirAttributesSet() throws Exception {
        for (Class<? extends View> type : new Class[]{ShapeView.class, ShapeTextView.class, ShapeRelativeLayout.class, ShapeFrameLayout.class}) {
            Bitmap shape = draw(show(inflate(type, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.background_color, "#0000FF").addAttribute(R.attr.radius, "20px")
                    .addAttribute(R.attr.shape_stroke_width, "4px").addAttribute(R.attr.shape_stroke_color, "#FF0000")
                    .build()), 100, 60));
            assertEquals(type.getSimpleName(), Color.BLUE, shape.getPixel(50, 30));
            assertEquals(type.getSimpleName(), Color.RED, shape.getPixel(1, 30));
            assertEquals(type.getSimpleName(), 0, Color.alpha(shape.getPixel(0, 0)));
        }

        AttributeSet rounded = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "20px")
                .addAttribute(R.attr.background_color, "#00FF00").addAttribute(R.attr.head_tail_mode, "2").build();
        View radius = show(inflate(RadiusView.class, rounded), 100, 60);
        Bitmap radiusBitmap = draw(radius);
        assertEquals(Color.GREEN, radiusBitmap.getPixel(50, 30));
        assertEquals(0, Color.alpha(radiusBitmap.getPixel(0, 0)));
        radius.setClickable(true);
        assertFalse("a touch on the cut corner is refused", radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0)));

        AutoRadiusLinearLayout row = (AutoRadiusLinearLayout) inflate(AutoRadiusLinearLayout.class, rounded);
        View first = new View(activity);
        View second = new View(activity);
        row.addView(first, 20, 20);
        row.addView(second, 20, 20);
        show(row, 100, 60);
        idle(0);
        assertEquals("head_tail_mode 2 spreads the free space evenly", 20, first.getLeft());
        assertEquals(60, second.getLeft());
        assertEquals(Color.GREEN, draw(row).getPixel(50, 40));
        assertEquals(0, Color.alpha(draw(row).getPixel(0, 0)));

        BadgeView badge = (BadgeView) show(inflate(BadgeView.class, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "9").addAttribute(R.attr.text_size, "20px")
                .addAttribute(R.attr.panel_color, "#FF0000").addAttribute(R.attr.all_padding, "6px").build()), WRAP, WRAP);
        assertTrue(badge.getHeight() > 12);
        assertTrue(badge.getWidth() >= badge.getHeight());
        assertEquals(Color.RED, draw(badge).getPixel(badge.getWidth() / 2, 1));

        View target = show(new View(activity), 40, 40);
        int index = root.indexOfChild(target);
        BadgeView bound = new BadgeView(activity);
        bound.bindView(target, "3");
        ViewGroup wrapper = (ViewGroup) target.getParent();
        assertSame(root, wrapper.getParent());
        assertEquals(index, root.indexOfChild(wrapper));
        assertSame(bound, wrapper.getChildAt(1));
    }

    @Test
    public void scaleAndStatusBarViewsSizeThemselvesFromTheirAttributes() throws Exception {
        for (Class<? extends View> type : new Class[]{ScaleImageView.class, ScaleFrameLayout.class, ScaleLinearLayout.class, ScaleRelativeLayout.class}) {
            View scaled = show(inflate(type, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.scale_type, "width").addAttribute(R.attr.scale_radio, "0.5").build()), 200, WRAP);
            assertEquals(type.getSimpleName(), 100, scaled.getHeight());
        }
        View byHeight = show(inflate(ScaleImageView.class, Robolectric.buildAttributeSet().addAttribute(R.attr.scale_type, "height")
                .addAttribute(R.attr.scale_fix_width, "16").addAttribute(R.attr.scale_fix_height, "9").build()), WRAP, 90);
        assertEquals(160, byHeight.getWidth());

        View statusBar = show(new StatusBarView(activity), 100, WRAP);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertTrue(statusBar.getHeight() > 0);
        assertEquals(activity.getResources().getDimensionPixelSize(id), statusBar.getHeight());
    }

    @Test
    public void textViewsDrawWithTheirAttributes() throws Exception {
        GradientColorTextView gradient = (GradientColorTextView) inflate(GradientColorTextView.class, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.start_color, "#FF0000").addAttribute(R.attr.end_color, "#0000FF").build());
        gradient.setText("MMMMMMMM");
        gradient.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        Bitmap text = draw(show(gradient, 300, 60));
        int left = -1, right = -1;
        for (int x = 0; x < 300; x++) {
            if (Color.alpha(text.getPixel(x, 30)) == 255) { if (left < 0) left = x; right = x; }
        }
        assertTrue("text is drawn", left >= 0 && right > left);
        assertTrue(Color.red(text.getPixel(left, 30)) > Color.blue(text.getPixel(left, 30)));
        assertTrue(Color.blue(text.getPixel(right, 30)) > Color.red(text.getPixel(right, 30)));

        IconView icon = new IconView(activity);
        assertNotNull(icon.getTypeface());
        assertNotEquals("the icon font comes from the assets", Typeface.DEFAULT, icon.getTypeface());
        assertEquals(Gravity.CENTER, icon.getGravity());

        RiseNumberTextView rise = (RiseNumberTextView) show(inflate(RiseNumberTextView.class,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rise_time, "200").build()), WRAP, WRAP);
        final List<Integer> values = new ArrayList<>();
        final long[] times = new long[2];
        rise.setOnRiseVarietyListener(new RiseNumberTextView.OnRiseVarietyListener() {
            @Override public String onVariety(int type, int i, float f, double d) {
                times[values.isEmpty() ? 0 : 1] = SystemClock.uptimeMillis();
                values.add(i);
                return i + "%";
            }
        });
        rise.startAnim(0, 100);
        idle(1000);
        assertEquals("100%", rise.getText().toString());
        assertEquals(0, (int) values.get(0));
        assertTrue("counts up through the values between", values.size() > 3);
        for (int i = 1; i < values.size(); i++) {
            assertTrue(values.get(i) > values.get(i - 1));
        }
        assertTrue("rise_time 200 ms, not the 800 ms default", times[1] - times[0] >= 190 && times[1] - times[0] < 400);

        LengthEditText edit = (LengthEditText) show(inflate(LengthEditText.class,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "4").build()), 200, WRAP);
        edit.setText("ab中");
        edit.setSelection(edit.length());
        edit.getText().append("c");
        assertEquals("a CJK character counts 2 towards maxLength", "ab中", edit.getText().toString());
        assertEquals(4, edit.getRealLength());
    }
}
