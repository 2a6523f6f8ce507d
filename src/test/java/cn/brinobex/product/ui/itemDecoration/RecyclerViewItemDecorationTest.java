package cn.brinobex.product.ui.itemDecoration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecyclerViewItemDecorationTest {

    /** As the health history list uses it: white separators between rows, none above the first or after the last. */
    @Test
    public void historyListGetsWhiteDividersBetweenRowsOnly() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setBackgroundColor(Color.BLACK);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
                row.setBackgroundColor(Color.BLUE);
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 3; }
        });
        list.addItemDecoration(new RecyclerViewItemDecoration(4, Color.WHITE));
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);

        assertEquals(3, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(24, list.getChildAt(1).getTop());
        assertEquals(48, list.getChildAt(2).getTop());
        assertEquals(0, list.getChildAt(0).getLeft());
        assertEquals(100, list.getChildAt(0).getRight());

        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 10));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 22));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 46));
        assertEquals("nothing after the last row", Color.BLACK, bitmap.getPixel(50, 70));
    }
}
